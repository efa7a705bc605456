/*
 * Holds one process-wide Protection with a single LockPatternUtils, built from the context passed
 * to the first getsharedInstance call; later calls ignore their context and return the same
 * instance.
 */
package com.valdenor.pro;

import android.content.Context;
import android.content.SharedPreferences;

import com.valdenor.widget.LockPatternUtils;

public class Protection 
{
	private static final String MyPREFERENCES = "iolo_Preferences";
	private SharedPreferences sharedpreferences 		= null;
	public static SharedPreferences sharedPreferences 	= null;
	private Context mContext							= null;
	/**
	 * Allocated eagerly but left empty; mIsInitialized decides when it receives a context and
	 * builds its LockPatternUtils.
	 */
	private static Protection protect					= new Protection();
	private boolean mIsInitialized						= false;
    private LockPatternUtils mLockPatternUtils;
	
	private Protection()
	{
	}
	
	public static Protection getsharedInstance(Context context)
	{
		if(!protect.mIsInitialized)
		{
			protect.mContext = context;
			protect.mIsInitialized = true;
			protect.Initialize();
		}
		return protect;
	}
	
	private void Initialize()
	{
		mLockPatternUtils = new LockPatternUtils(mContext);
	}
	
	 public LockPatternUtils getLockPatternUtils()
	 {
	     return mLockPatternUtils;
	 }


}

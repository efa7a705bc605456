/*
 * Builds a full-screen progress overlay from the cache_progressbar layout, shows one of three
 * panels (cleaning, sorting or scanning) and attaches it to a caller's content layout. The
 * constructor does all setup and attachment, updateProgressBarText then writes a "current/total"
 * counter, and RemoveCacheProgressBar detaches the overlay and drops its layout references, so one
 * instance is shown once and then discarded.
 */
package com.valdenor.utilities;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valdenor.pro.R;

public class CacheProgressBar {

	private Context mContext = null;
	private LayoutInflater inflater = null;
	private View mInflateView = null;
	
	private TextView mCacheProgressBarTextView = null;
	
	private RelativeLayout mCacheProgressBarParentLayout = null;
	/**
	 * Kept so RemoveCacheProgressBar can detach the overlay from the same layout it was added to;
	 * it is cleared on removal.
	 */
	private RelativeLayout mMainScreenContentLayout = null;
	
	private RelativeLayout mCleaningProgressBarLayout = null;
	private RelativeLayout mScanningProgressBarLayout = null;
	private RelativeLayout mSortingProgressBarLayout = null;
	
	public CacheProgressBar(Context context, RelativeLayout mainContentLayout, boolean isCleaning, boolean isSorting)
	{
		this.mContext = context;
		this.mMainScreenContentLayout = mainContentLayout;
		
		this.inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		this.mInflateView = inflater.inflate(R.layout.cache_progressbar, null);
		
		this.mCacheProgressBarParentLayout = (RelativeLayout) mInflateView.findViewById(R.id.CacheProgressBarParentLayout);
		
		this.mCacheProgressBarTextView = (TextView) mInflateView.findViewById(R.id.CacheProgressBarTextView);
		
		this.mCleaningProgressBarLayout = (RelativeLayout) mInflateView.findViewById(R.id.CleaningProgressBarLayout);
		this.mScanningProgressBarLayout = (RelativeLayout) mInflateView.findViewById(R.id.ScanningProgressBarLayout);
		this.mSortingProgressBarLayout = (RelativeLayout) mInflateView.findViewById(R.id.SortingProgressBarLayout);
		
		// Cleaning takes priority over sorting: with both flags true only the cleaning panel
		// shows, and with both false the scanning panel shows.
		if(isCleaning)
		{
			mSortingProgressBarLayout.setVisibility(View.GONE);
			mScanningProgressBarLayout.setVisibility(View.GONE);
			mCleaningProgressBarLayout.setVisibility(View.VISIBLE);
		}
		else if(isSorting)
		{
			mCleaningProgressBarLayout.setVisibility(View.GONE);
			mScanningProgressBarLayout.setVisibility(View.GONE);
			mSortingProgressBarLayout.setVisibility(View.VISIBLE);
		}
		else
		{
			mSortingProgressBarLayout.setVisibility(View.GONE);
			mCleaningProgressBarLayout.setVisibility(View.GONE);
			mScanningProgressBarLayout.setVisibility(View.VISIBLE);
		}
		
		// Without a host layout the overlay is inflated but never attached, so nothing appears on
		// screen.
		if(mainContentLayout != null && this.mCacheProgressBarParentLayout != null){
			// Size the parent layout to the screen width and height
			int width = (int) DeviceConfiguration.getsharedInstance(mContext).getScreenWidthinDP_notFull(mContext);
			int height = (int) DeviceConfiguration.getsharedInstance(mContext).getScreenHeightinDP_notFull(mContext);
			
			// The helpers report dp, so the values are converted back to pixels for LayoutParams;
			// inflating with a null root leaves the view without its XML layout params, hence
			// these explicit ones.
			width = (int) DeviceConfiguration.getsharedInstance(mContext).convertDpToPixel(width, mContext);
			height = (int) DeviceConfiguration.getsharedInstance(mContext).convertDpToPixel(height, mContext);
			
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
			this.mCacheProgressBarParentLayout.setLayoutParams(params);
			mainContentLayout.addView(this.mCacheProgressBarParentLayout);
		}
	}
	
	public void RemoveCacheProgressBar()
	{
		if(mMainScreenContentLayout != null && this.mCacheProgressBarParentLayout != null)
		{
			mMainScreenContentLayout.removeView(this.mCacheProgressBarParentLayout);
		}
		
		// Nulling both references makes a second call a no-op.
		this.mCacheProgressBarParentLayout = null;
		this.mMainScreenContentLayout = null;
	}
	
	public void updateProgressBarText(int current, int total)
	{
		// For example, current 3 and total 10 shows "3/10"; the text view stays reachable after
		// removal even though it is off screen.
		this.mCacheProgressBarTextView.setText(current + "/" + total);
	}
	
}

/*
 * Lists the apps that hold cache, lets the user clear it, and sorts the list by cache or data
 * size. On creation the screen binds to CleanerService, then either shows results already held in
 * SharedUtil or asks the service to scan. The service's callbacks drive a progress overlay. When a
 * scan completes, its results go into SharedUtil and then to afterResults, which fills the list,
 * removes the overlay and shows either the clean button or the no-data layout depending on the
 * total cache size. A completed clean starts a new scan. The service is unbound in onDestroy.
 */
package com.valdenor.pro;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valdenor.adapter.CacheListView_Adapter;
import com.valdenor.adapter.SortingListViewAdapter;
import com.valdenor.model.AppsListItem;
import com.valdenor.pro.MainActivity.SORTING;
import com.valdenor.service.CleanerService;
import com.valdenor.service.CleanerService.OnActionListener;
import com.valdenor.utilities.CacheProgressBar;

import java.util.List;

public class ClearCacheScreen extends Activity
{
	private TextView Heading = null;
	private RelativeLayout mClearCacheParentLayout = null;
	private RelativeLayout mMainScreenContentLayout = null;
	/**
	 * Overlay for a running scan or clean. It is null when none runs, so progress callbacks that
	 * arrive after afterResults do nothing.
	 */
	public CacheProgressBar mCacheProgressBar = null;
	/**
	 * Set in onServiceConnected and cleared in onServiceDisconnected. The click handlers and
	 * RefreshData check it for null before use.
	 */
	public CleanerService mCleanerService = null;
	private TextView mCacheTotalAppsTextview = null;
	private TextView mCacheSizeTextview = null;
	private ListView mCacheListView = null;
	public CacheListView_Adapter adapter = null;
	private Button mCacheCleanButton = null;
	/**
	 * Set by the first afterResults, so a later service connection shows the list without starting
	 * another scan.
	 */
	private boolean mAlreadyScanned = false;
	/**
	 * Set when a clean starts. The rescan that follows the clean then keeps the clean overlay
	 * instead of creating a second one.
	 */
	private boolean mIsCleaningStarted = false;
	private CacheProgressBar mSortingProgressBar = null;
	private RelativeLayout mSortingBackLayout = null;
	private ListView mSortingListView = null;
	private SortingListViewAdapter sortingAdapter = null;
	/**
	 * Tracks whether the sorting panel is open. It is flipped by the header button and cleared by
	 * SortingCompleted.
	 */
	private boolean mIsSortingListViewVisible = false;
	private ImageView mMainTopHeaderRightButtonSorting = null;
	private ImageView mBackButton = null;
	private RelativeLayout mMainContentLayout = null;
	private TextView mTopHeaderSortingInfoTextview = null;
	private RelativeLayout mNO_DATA_TEXTLayout = null;
	/**
	 * When true at resume, it is reset and a fresh scan is requested.
	 */
	public boolean mIsInfoButtonClicked = false;
	/**
	 * Request code for the storage permission, matched in onRequestPermissionsResult.
	 */
	public static final int REQUEST_STORAGE = 0;
	private static final String[] PERMISSIONS_STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE };
	private com.valdenor.utilities.Utils mutils;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.clear_cache);
		Heading=(TextView)findViewById(R.id.MainTopHeaderTextView);
		Heading.setText("Cache");
		
		mClearCacheParentLayout = (RelativeLayout) findViewById(R.id.ClearCacheParentLayout);
		mNO_DATA_TEXTLayout = (RelativeLayout) findViewById(R.id.NO_DATA_TEXTLayout);
		mCacheTotalAppsTextview = (TextView) findViewById(R.id.CacheTotalAppsTextview);
		mCacheSizeTextview = (TextView) findViewById(R.id.CacheSizeTextview);
		mCacheListView = (ListView) findViewById(R.id.CacheListView);
		mCacheCleanButton = (Button) findViewById(R.id.CacheCleanButton);
		mCacheCleanButton.setOnClickListener(CacheCleanButtonListener);
		mTopHeaderSortingInfoTextview=(TextView) findViewById(R.id.TopHeaderSortingInfoTextview);
		mutils=new com.valdenor.utilities.Utils(this);
		mMainContentLayout = (RelativeLayout) findViewById(R.id.mainContentLayout);
		mBackButton=(ImageView)findViewById(R.id.BackButton);
		mBackButton.setOnClickListener(BackButtonClickListener);
		mMainTopHeaderRightButtonSorting = (ImageView) findViewById(R.id.SortingButton);
		mMainTopHeaderRightButtonSorting.setOnClickListener(SortingOnClickListener);
		mSortingBackLayout = (RelativeLayout) findViewById(R.id.SortingBackLayout);
		mSortingListView = (ListView) findViewById(R.id.SortingListView);
		sortingAdapter = new SortingListViewAdapter(this, mSortingListView);
		mSortingListView.setAdapter(sortingAdapter);
		// The service is bound last, so every view and listener its callbacks touch already
		// exists.
		BindCleanerService();
	}
	@Override
	public void onBackPressed() {
		BacktoMainActivity();
		super.onBackPressed();
	}
	private OnClickListener BackButtonClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			BacktoMainActivity();
		}
	};
	private void BacktoMainActivity() {
		this.finish();
	}
	
	private OnClickListener SortingOnClickListener = new OnClickListener(){

		@Override
		public void onClick(View v) {
			// Each tap flips the sorting list and its backdrop together between shown and gone.
			if(mIsSortingListViewVisible)
			{
				mIsSortingListViewVisible = false;
				mSortingListView.setVisibility(View.GONE);
				mSortingBackLayout.setVisibility(View.GONE);
			}
			else
			{
				mIsSortingListViewVisible = true;
				mSortingListView.setVisibility(View.VISIBLE);
				mSortingBackLayout.setVisibility(View.VISIBLE);
			}
		}};
	
		public ServiceConnection mServiceConnection = new ServiceConnection() {
			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				mCleanerService = ((CleanerService.CleanerServiceBinder)service).getService();
				mCleanerService.setOnActionListener(CacheServiceActionListener);
				
				// Results held in SharedUtil are shown directly, with no new scan.
				if(SharedUtil.mIsScanResultsCacheAvailable)
				{
					afterResults(SharedUtil.CacheApps);
				}
				else		
				{
					// Skips scanning while the service is busy, or when this screen has already
					// shown results.
					if (!mCleanerService.isCleaning() && !mCleanerService.isScanning() && !mAlreadyScanned) {
						mCleanerService.scanCache();
					}
				}
				
			}

			@Override
			public void onServiceDisconnected(ComponentName name) {
				// Detaches the listener before the reference is dropped, so callbacks stop
				// reaching this screen.
				mCleanerService.setOnActionListener(null);
				mCleanerService = null;
			}
		};

		private OnActionListener CacheServiceActionListener = new OnActionListener() {

			@Override
			public void onScanStarted(Context context) {
				
				// Sorting stays off while the list is being rebuilt. afterResults or
				// onCleanCompleted turns it back on.
				DisableSortingButton();
				// A scan that directly follows a clean reuses the clean overlay. Clearing the flag
				// here lets the next standalone scan create its own overlay.
				if(mIsCleaningStarted)
				{
				  mIsCleaningStarted = false ;
				}
				else
				{
				  mCacheProgressBar = new CacheProgressBar(ClearCacheScreen.this, mMainContentLayout,false,false);
				
				  if(mCacheProgressBar != null)
				  {
					  // The new scan overlay starts at 0 of 0 until the first progress update.
					  mCacheProgressBar.updateProgressBarText(0, 0);
				  }
				}
				
			}

			@Override
			public void onScanProgressUpdated(Context context, int progress, int maxProgress) {
				if(mCacheProgressBar != null)
				{ 
				  mCacheProgressBar.updateProgressBarText(progress, maxProgress);
				}
			}

			@Override
			public void onScanCompleted(Context context, List<AppsListItem> results) {
				
				// Stores the total size and the result list in SharedUtil before afterResults
				// reads from them.
				SharedUtil.mTotalCacheSize = mCleanerService.getCacheSize();
				SharedUtil.CacheApps = results;
				afterResults(results);
			}

			@Override
			public void onCleanStarted(Context context) {
				// Clean overlay, created with its third argument true, unlike the scan overlay.
				mCacheProgressBar = new CacheProgressBar(ClearCacheScreen.this, mMainContentLayout, true,false);
				DisableSortingButton();
				mIsCleaningStarted = true;
			}

			@Override
			public void onCleanCompleted(Context context, boolean succeeded) {
				
				EnableSortingButton();
				// Rescans after cleaning so the list and total show what remains. The coming
				// onScanStarted sees mIsCleaningStarted and keeps this overlay.
				mCleanerService.scanCache();
			}
		};
		
		private OnClickListener CacheCleanButtonListener = new OnClickListener() {
			
			@Override
			public void onClick(View v) {

				// Taps are ignored until the service is connected and idle.
				if ((mCleanerService != null) && !mCleanerService.isScanning() && !mCleanerService.isCleaning()) {
					
					long CacheSize = 0;
					
					// Reads the size from the same source that afterResults uses. When the size is
					// zero, the tap does nothing.
					if(SharedUtil.mIsScanResultsCacheAvailable)
					{
						CacheSize = SharedUtil.mTotalCacheSize;
					}
					else
					{
						CacheSize = mCleanerService.getCacheSize();
					}
					
					if(CacheSize > 0){
					 	cleanCache();	
					}
				}
				
			}
		};
		
		/**
		 * Refreshes the count, the size, the list and the button state from one set of results.
		 * The item count uses the plural only above one, so 5 gives "5 items", while 1 and 0 give
		 * "1 item" and "0 item". A null list counts as 0.
		 */
		private void afterResults(List<AppsListItem> results) {
				
			if(mCacheTotalAppsTextview != null)
				{
					int totalApps = (results != null) ? results.size() : 0;
					
					if(totalApps > 1)
					{
					   mCacheTotalAppsTextview.setText(""+totalApps + " items");
					}
					else
					{
						mCacheTotalAppsTextview.setText(""+totalApps + " item");
					}
					
				}
				
				updateStorageUsage();
				
				// The adapter is created on the first results only. Later result lists go through
				// updateData on the same adapter.
				if(adapter == null)
				{
					adapter = new CacheListView_Adapter(this, results, mCacheListView);
				    
					if(mCacheListView != null)
					{
				      mCacheListView.setAdapter(adapter);
					}
				}
				else
				{
					adapter.updateData(results);
				}
				
				EnableSortingButton();
				
				if(mCacheProgressBar != null)
				{
				  mCacheProgressBar.RemoveCacheProgressBar();
				}
				
				// Cleared so that late progress callbacks do not update an overlay that has been
				// removed.
				mCacheProgressBar = null;
				
				mAlreadyScanned = true;
				
				long CacheSize = 0;
				
				// The size comes from SharedUtil when cached results are flagged available,
				// otherwise from the service. A positive size shows the enabled clean button; zero
				// hides it and shows the no-data layout.
				if(SharedUtil.mIsScanResultsCacheAvailable)
				{
					CacheSize = SharedUtil.mTotalCacheSize;
				}
				else
				{
					CacheSize = mCleanerService.getCacheSize();
				}

				if(CacheSize > 0)
				{ 
					mNO_DATA_TEXTLayout.setVisibility(View.GONE);
					
					// Before API 21 the one-argument getDrawable is used, because the overload
					// that takes a theme starts at Lollipop.
					if(android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP){
						mCacheCleanButton.setBackground(getResources().getDrawable(R.drawable.buttonstyle));
					}else{
						mCacheCleanButton.setBackground(getResources().getDrawable(R.drawable.buttonstyle,getTheme()));
					}
					
					mCacheCleanButton.setEnabled(true);
					mCacheCleanButton.setVisibility(View.VISIBLE);
				}
				else
				{
					mCacheCleanButton.setEnabled(false);
					mCacheCleanButton.setVisibility(View.GONE);
					
					if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP){
						mCacheCleanButton.setBackground(getResources().getDrawable(R.drawable.disablebuttonstyle));
					}else{
						mCacheCleanButton.setBackground(getResources().getDrawable(R.drawable.disablebuttonstyle,getTheme()));
						}
					  mNO_DATA_TEXTLayout.setVisibility(View.VISIBLE);
				}
				
	     }
		
		/**
		 * Writes the total cache size in parentheses, formatted by Utils.bytesToHuman_all. The
		 * size stays 0 when there are no cached results and no connected service.
		 */
		private void updateStorageUsage() {
							
			long CacheSize = 0;
			
			if(SharedUtil.mIsScanResultsCacheAvailable)
			{
				CacheSize = SharedUtil.mTotalCacheSize;
			}
			else if (mCleanerService != null) 
			{
				CacheSize = mCleanerService.getCacheSize();
			}
			
			mCacheSizeTextview.setText("("+com.valdenor.utilities.Utils.bytesToHuman_all(CacheSize)+")");
		}
		/**
		 * The OK button requests the storage permission with REQUEST_STORAGE, so the result
		 * arrives in onRequestPermissionsResult.
		 */
		private void showStorageRationale() {
			AlertDialog dialog = new AlertDialog.Builder(this).create();
			dialog.setTitle(R.string.rationale_title);
			dialog.setMessage(getString(R.string.rationale_storage));
			dialog.setButton(DialogInterface.BUTTON_POSITIVE,getString(android.R.string.ok),new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,int which) 
						{
							ActivityCompat.requestPermissions(ClearCacheScreen.this, PERMISSIONS_STORAGE, REQUEST_STORAGE);
						}
					});
		   dialog.show();
		}
		
		private void cleanCache() {
			
			// The rescan flag is set before the permission check, so it is set even when no clean
			// starts.
			SharedUtil.mIsNeedToRescan = true;
			if(!CleanerService.canCleanExternalCache(this)) 
			{
				// When a rationale is due, the explanation dialog is shown first and its OK
				// button asks for the permission.
				if (ActivityCompat . shouldShowRequestPermissionRationale( this,PERMISSIONS_STORAGE[0])) 
				{
					showStorageRationale();
				} 
				else 
				{
					ActivityCompat.requestPermissions(this, PERMISSIONS_STORAGE, REQUEST_STORAGE);
				}
			}
			else
			{
				// Cleaning only starts when the service reports that it can clean external cache.
				mCleanerService.cleanCache();
			}
	   }
	 /**
	  * Rescans only when the service is connected and idle, and silently skips otherwise.
	  */
	 public void RefreshData()
	 {
		if ((mCleanerService != null) && !mCleanerService.isScanning() && !mCleanerService.isCleaning())
		{
		    mCleanerService.scanCache();
		} 
	 }
	 /**
	  * Sorts, records the order on the adapter and redraws, all in one call. The sorting overlay
	  * is created and removed within this same call, and the panel is closed afterwards. Nothing
	  * happens before the first results have created the adapter.
	  */
	 public void doSortingBy(SORTING SortBy)
		{
			if(adapter != null)
			{
				if(mSortingProgressBar == null)
			    {
				   mSortingProgressBar = new CacheProgressBar(this, mMainContentLayout,false,true);
			    }
				
				adapter.Sort(SortBy);
				adapter.mCurrentSorting = SortBy;
				adapter.notifyDataSetChanged();
				removeSortingProgressBar();
				SortingCompleted();
			}
		}
		public void removeSortingProgressBar()
		{
			if(mSortingProgressBar != null)
			{	
			   mSortingProgressBar.RemoveCacheProgressBar();
			}
			
			mSortingProgressBar = null;
		}
		
		/**
		 * Maps a sorting panel position to an order: 0 is cache size and 1 is data size. Any other
		 * position changes nothing.
		 */
		public void SortCacheScreenListviewItems(int position)
		{
			if(position == 0)
			{
				mTopHeaderSortingInfoTextview.setText("Cache size");
				doSortingBy(SORTING.SORT_BY_CACHE_SIZE);
			}
			else if(position == 1)
			{
				mTopHeaderSortingInfoTextview.setText("Data size");
				doSortingBy(SORTING.SORT_BY_DATA_SIZE);
			}

		}
		/**
		 * Hides the panel and clears the flag, so the next header tap opens it again.
		 */
		public void SortingCompleted()
		{
			if(mSortingListView != null)
			{
			   sortingAdapter.notifyDataSetChanged();	
			   mSortingListView.setVisibility(View.GONE);
			   mSortingBackLayout.setVisibility(View.GONE);
			   mIsSortingListViewVisible = false;
			}
		}
		
		/**
		 * Dims the header button to 30% opacity while it is disabled.
		 */
		public void DisableSortingButton()
		{
			mMainTopHeaderRightButtonSorting.setEnabled(false);
			mMainTopHeaderRightButtonSorting.setAlpha(.3f);
		}
		public void EnableSortingButton()
		{
			mMainTopHeaderRightButtonSorting.setEnabled(true);
			mMainTopHeaderRightButtonSorting.setAlpha(1f);
		}
		@Override
		protected void onResume()
		{
			super.onResume();
			if(mIsInfoButtonClicked)
			{
				mIsInfoButtonClicked = false;
			    RefreshData();	
			}
		}
	/**
	 * A result counts as granted only when it holds exactly one granted entry. Either outcome is
	 * only printed to standard output.
	 */
	@Override
	public void onRequestPermissionsResult(
			int requestCode,
			@NonNull String[] permissions,
			@NonNull int[] grantResults) {

		if (requestCode == REQUEST_STORAGE) {

            if (grantResults.length == 1
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) 
            {
				System.out.println("onRequestPermissionsResult");
            } 
            else 
            {
				System.out.println("onRequestPermissionsResult 2");
            }
          } 
          else 
          {
			  super.onRequestPermissionsResult(requestCode, permissions, grantResults);
          }
      }
		@Override
		protected void onDestroy() 
		{
			super.onDestroy();
			// Unbinds so the connection held since onCreate is released.
			UnBindCleanerService();
		
		}
		public void BindCleanerService() 
		{
			// BIND_AUTO_CREATE creates the service if it is not running. The connection then
			// delivers it to onServiceConnected.
			Intent mIntent=new Intent(this, CleanerService.class);
			bindService(mIntent,  mServiceConnection,Context.BIND_AUTO_CREATE);	
		}	
		public void UnBindCleanerService() 
		{
			// Detaches the listener, so a scan or clean still running no longer calls back here.
			if (mCleanerService != null)
			{
				mCleanerService.setOnActionListener(null);
			}
			unbindService(mServiceConnection);
		}
		
	}

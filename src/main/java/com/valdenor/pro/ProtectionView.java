/*
 * Runs the Protect screen: it makes sure LockService is started, then fills a two-page ViewPager
 * whose adapter is built on a background AsyncTask while a progress layout is shown. Two tab
 * headers and a pair of indicator layouts are kept in step with the pager through the shared field
 * mSelectedTabposition. A toggled popup list offers a single Settings row that hands the current
 * page over to SettingsView. On Lollipop and later, an empty usage-stats query brings up an alert
 * that leads to the usage access settings, and the check repeats after each pause. A lock and
 * condition let another thread block until the storage permission result arrives.
 */
package com.valdenor.pro;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.appindexing.Action;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.appindexing.Thing;
import com.google.android.gms.common.api.GoogleApiClient;
import com.valdenor.service.LockService;

import java.util.Calendar;
import java.util.List;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class ProtectionView extends BaseActivity {
	private RelativeLayout mMainScreenContentLayout=null;
	// Heading
	private TextView mHeading=null;
	// Client variable
	private GoogleApiClient client=null;
	
	// Sort Button
	private ImageView mSortbutton=null;
	
	// Protection Page Parent Layout
	private RelativeLayout mProtectionParentLayout=null;
	
	// Protection View Pager
	private ProtectPageViewAdapter adapter=null;
	private ViewPager mProtectionPager=null;// Protection View Pager
	/**
	 * Written by PageChangeListener and read by both tab listeners, so a tap on the tab that is
	 * already selected does nothing.
	 */
	private int mSelectedTabposition=0;// Selected Tab Position
	/**
	 * Only one of these is made visible at a time by onPageSelected: layout 0 for page 0 and
	 * layout 1 for any other page.
	 */
	private LinearLayout mProtectionTabSelectionLayout1=null,mProtectionTabSelectionLayout0=null;// Protection Tab Selection Layout
	private RelativeLayout mProtectionAppsInstalledTabLayout=null,mProtectionEncryptionTabLayout=null;// Protection Tabs
	
	// Back Button
	private ImageView mBackButton=null;
	
	// More Option Button
	private ImageView mProtectionTopLayoutMoreOptionImageview=null;
	
	// More Option Back Layout
	private RelativeLayout mMoreOptionBackLayout=null;
	
	// More Option List View
	private ListView mMoreOptionListView=null;
	private MoreOptionListViewAdapter moreOptionadapter=null;
	/**
	 * Flipped by MoreOptionClickListener, which both the more-option button and the backdrop
	 * layout share, so a tap on either one opens or closes the popup.
	 */
	private boolean mIsMoreOptionMenuOpened=false;
	
	// AlertView instance
	private AlertView alertView=null;
	
	private RelativeLayout mProgressBarLayout=null;	// Progress Bar Layout
	/**
	 * Set in onPause so that onResume repeats the permission check only after a real pause, and
	 * not on the first resume after onCreate.
	 */
	private boolean mIsPaused=false;
	
	// Async Task to get Adapter from different class
	private AsyncAdapterMaking asyncAdapterMaking=null;
	
	//region Users Permission Requirement
	// Determines whether permission is granted by the user to access external storage
  	public volatile boolean mIsPermissionGranted=false;
  	
  	// Thread lock
 	private final Lock mPermissionLock=new ReentrantLock();
 	private final Condition mPermissionCondition=mPermissionLock.newCondition();
 	/**
 	 * True only while a thread sits in WaitForPermission's loop; clearing it under the lock is
 	 * what lets that thread leave.
 	 */
 	volatile boolean mIsPermissionWaiting=false;// Signalling flag
 	//endregion
	
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public static List<UsageStats> getUsageStatsList(final Context context) {
		UsageStatsManager usm=(UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
        Calendar calendar=Calendar.getInstance();
        long endTime=calendar.getTimeInMillis();
        // The query window reaches back one year from now, with daily buckets.
        calendar.add(Calendar.YEAR,-1);
        long startTime=calendar.getTimeInMillis();
        // With no usage access granted, this list comes back empty, and checkPermission treats
        // that as the missing permission.
        List<UsageStats> usageStatsList=usm.queryUsageStats(UsageStatsManager.INTERVAL_DAILY,startTime,endTime);
        return usageStatsList;
    }/* END-public static List<UsageStats> getUsageStatsList(final Context context) */
	
	//============================
	// Overridden Functions
	//============================
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.protection_view);
		
		// App Indexing API client
		client = new GoogleApiClient.Builder(this).addApi(AppIndex.API).build();
		
		// Heading
		mHeading=(TextView) findViewById(R.id.MainTopHeaderTextView);
		mHeading.setText("Protect");
		CreateFunction();
	}/* END-protected void onCreate(Bundle savedInstanceState) */
	
	private void CreateFunction(){
		mSortbutton=(ImageView) findViewById(R.id.SortingButton);
		
		mProtectionTopLayoutMoreOptionImageview=(ImageView) findViewById(R.id.ProtectionTopLayoutMoreOptionImageview);
		
		// Hides Sort Button
		mSortbutton.setVisibility(View.GONE);
		
		// Shows More Option Button
		mProtectionTopLayoutMoreOptionImageview.setVisibility(View.VISIBLE);
		
		mProtectionParentLayout=(RelativeLayout) findViewById(R.id.ProtectionParentLayout);

		// Progress Bar Layout
		mProgressBarLayout=(RelativeLayout) findViewById(R.id.ProgressBarLayout);
		mProgressBarLayout.setVisibility(View.VISIBLE);
		// setupView runs 100 ms later on the main thread, so onCreate returns with the progress
		// layout already showing before the heavier setup and the adapter task begin.
		new Handler().postDelayed(new Runnable(){
			@Override
			public void run(){
				setupView();
			}
		},100);
	}
	
	// Checks to see if the service is running or not
	public boolean isServiceRunning(String serviceClassName){
	    final ActivityManager activityManager=(ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
	    // Every running service the call reports is compared by its fully qualified class name,
	    // and an empty list gives false.
	    List<ActivityManager.RunningServiceInfo> services=activityManager.getRunningServices(Integer.MAX_VALUE);
	    
	    for(ActivityManager.RunningServiceInfo runningServiceInfo:services) {
	        if (runningServiceInfo.service.getClassName().equals(serviceClassName)){
	            return true;
	        }
	    }
	    return false;
	}/* END-public boolean isServiceRunning(String serviceClassName) */
	
	private void setupView(){
		SharedUtil.initLoadImage();
		// On the first entry the service is started and the flag is stored; on later entries it is
		// started only when no running service matches its class name.
		if(!SharedUtil.readEnterFlag()){
			startService(new Intent(this, LockService.class));
			SharedUtil.editEnterFlag(true);
		}else{
			// Matches on the class name of this app's LockService.
			boolean isRunning=isServiceRunning(LockService.class.getName());
			if(!isRunning){
				startService(new Intent(this, LockService.class));
			}
		}
		
		mProtectionPager=(ViewPager) findViewById(R.id.ProtectionViewPager);
		
		mProtectionTabSelectionLayout0=(LinearLayout) findViewById(R.id.ProtectionTabSelectionLayout0);
		mProtectionTabSelectionLayout1=(LinearLayout) findViewById(R.id.ProtectionTabSelectionLayout1);
		
		mProtectionEncryptionTabLayout=(RelativeLayout) findViewById(R.id.ProtectionEncryptionTabLayout);
		mProtectionAppsInstalledTabLayout=(RelativeLayout) findViewById(R.id.ProtectionAppsInstalledTabLayout);
		
		// More Option Layout and List View
		mMoreOptionBackLayout=(RelativeLayout) findViewById(R.id.MoreOptionBackLayout);
		mMoreOptionListView=(ListView) findViewById(R.id.MoreOptionListView);
		
		// More Option click listener
		mProtectionTopLayoutMoreOptionImageview.setOnClickListener(MoreOptionClickListener);
		mMoreOptionBackLayout.setOnClickListener(MoreOptionClickListener);
		moreOptionadapter=new MoreOptionListViewAdapter(ProtectionView.this,mMoreOptionListView);
		mMoreOptionListView.setAdapter(moreOptionadapter);
		
		// Tab Selection listener
		mProtectionEncryptionTabLayout.setOnClickListener(EncryptionTabClickListener);
		mProtectionAppsInstalledTabLayout.setOnClickListener(AppsInstalledTabClickListener);
		
		// Any earlier task is cancelled first, so only one build at a time can write the shared
		// adapter field.
		if(asyncAdapterMaking!=null){
	    	asyncAdapterMaking.cancel(true);
	    }
		asyncAdapterMaking=new AsyncAdapterMaking();
		// The pager has no adapter until onPostExecute sets it, and the progress layout covers the
		// screen until then.
		asyncAdapterMaking.execute();
		
		// Back Button
		mBackButton=(ImageView)findViewById(R.id.BackButton);
		mBackButton.setOnClickListener(BackButtonClickListener);
		
		// Page change listener
		mProtectionPager.addOnPageChangeListener(PageChangeListener);
		
		// This runs after the views are found, because the alert attaches itself to
		// mProtectionParentLayout.
		checkPermission();
	}
	
	/**
	 * Builds the pager adapter away from the main thread and hands it back through the activity's
	 * adapter field instead of a return value.
	 */
	private class AsyncAdapterMaking extends AsyncTask<Void, Void, Void>{
		@Override
	    protected void onPreExecute(){
	    	super.onPreExecute();
	    }
		 
		@Override
		protected Void doInBackground(Void... params){
			// The constructor runs on the background thread; the field is read only in
			// onPostExecute, which runs on the main thread.
			adapter=new ProtectPageViewAdapter(ProtectionView.this);
			return null;
		}/* END-protected Void doInBackground(Void... params) */
		 
		@Override
		protected void onPostExecute(Void result){
			mProtectionPager.setAdapter(adapter);
			// A true "Encryption" extra on the launching intent opens the second page. That makes
			// onPageSelected(1) fire, which shows indicator 1 and sets mSelectedTabposition to 1.
			boolean isEncryption=getIntent().getBooleanExtra("Encryption",false);
			if(isEncryption){
				mProtectionPager.setCurrentItem(1);
			}
			
			mProgressBarLayout.setVisibility(View.GONE);
			// Clearing the field marks the task as done, so neither onDestroy nor a later
			// setupView cancels a finished task.
			asyncAdapterMaking=null;
		}
	}
	
	@Override
	protected void onDestroy(){
		// A cancelled AsyncTask gets onCancelled instead of onPostExecute, so the pager and
		// progress layout are not touched after the activity is destroyed.
		if(asyncAdapterMaking!=null){
	    	asyncAdapterMaking.cancel(true);
	    }
		asyncAdapterMaking=null;
		
		super.onDestroy();
	}
	
    public Action getIndexApiAction(){
        Thing object=new Thing.Builder().setName("ProtectionView Page").setUrl(Uri.parse("http://[ENTER-YOUR-URL-HERE]")).build();
        return new Action.Builder(Action.TYPE_VIEW).setObject(object).setActionStatus(Action.STATUS_TYPE_COMPLETED).build();
    }/* END-public Action getIndexApiAction() */
    
    @Override
    public void onStart(){
        super.onStart();
        // The client connects before indexing starts, and onStop undoes this in reverse order: it
        // ends the action, then disconnects.
        client.connect();
        AppIndex.AppIndexApi.start(client,getIndexApiAction());
    }/* END-public void onStart() */
    
    @Override
    public void onStop(){
        super.onStop();
        AppIndex.AppIndexApi.end(client,getIndexApiAction());
        client.disconnect();
    }/* END-public void onStop() */
	
	@Override
	protected void onPause(){
		mIsPaused=true;
		super.onPause();
	}/* END-protected void onPause() */
	
	@Override
	protected void onResume(){
		if(mIsPaused){
			mIsPaused=false;
			// Returning from the usage access settings lands here, so the alert shows again until
			// the usage-stats list is no longer empty.
			checkPermission();
		}
		super.onResume();
	}/* END-protected void onResume() */
	
	/**
	 * Backs the popup list with one fixed "Settings" row whose click opens SettingsView.
	 */
	public class MoreOptionListViewAdapter extends BaseAdapter{
		private LayoutInflater inflater=null;
		private Context mContext=null;
		private ListView mListView=null;
		private ProtectionView activity=null;
		
		public MoreOptionListViewAdapter(Context context,ListView listView){
			mContext=context;
			// The cast requires the context to be a ProtectionView; any other context throws
			// ClassCastException here.
			activity=(ProtectionView)mContext;
			mListView=listView;
			inflater=(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}/* END-public MoreOptionListViewAdapter(Context context,ListView listView) */
	
		@Override
		public int getCount(){
			// A single row, and getItem returns "Settings" whatever position it is given.
			return 1;
		}/* END-public int getCount() */
	
		@Override
		public String getItem(int position){
			return "Settings";
		}/* END-public String getItem(int position) */
	
		@Override
		public long getItemId(int position){
			return 0;
		}/* END-public long getItemId(int position) */
		
		private View.OnClickListener ParentClickListener=new View.OnClickListener(){
			@Override
			public void onClick(View v){
				final Intent intent=new Intent(mContext,SettingsView.class);
				// The current page is turned into a boolean: page 0 sends Encryption=false and
				// page 1 sends true. This screen then finishes.
				int tabIndex=mProtectionPager.getCurrentItem();
				intent.putExtra("Encryption",tabIndex!=0);
				mContext.startActivity(intent);
				finish();
			}
		};
	
		@Override
		public View getView(int rowIndex,View rowView,ViewGroup parentView){
			try{
				String item=getItem(rowIndex);
				if(item!=null){
					ViewItemHolder itemHolder=null;
					// Holder pattern: the click listener and the hidden tick are set up only when
					// a row is inflated, and recycled rows get their holder back from the tag.
					if(rowView==null){
						rowView=inflater.inflate(R.layout.moreoption_listitem,null);
						itemHolder=new ViewItemHolder();
						itemHolder.parentLayout=(RelativeLayout) rowView.findViewById(R.id.MoreOptionListviewItemParentLayout);
						itemHolder.name=(TextView) rowView.findViewById(R.id.MoreOptionListviewItemTextView);
						itemHolder.tickImageview=(ImageView) rowView.findViewById(R.id.MoreOptionListViewItemTickImageView);

						itemHolder.tickImageview.setVisibility(View.GONE);
						itemHolder.parentLayout.setOnClickListener(ParentClickListener);
						
						rowView.setTag(itemHolder);
					}else{
						itemHolder=(ViewItemHolder) rowView.getTag();
					}
					if(itemHolder.name!=null){
						itemHolder.name.setText(item);
					}
				}
			}catch(Exception exception){
				// On any failure the row comes back as null rather than a half-built view.
				Log.e("MoreOption List View","Exception 0.");
				rowView=null;
			}
			return rowView;
		}/* END-public View getView(int rowIndex,View rowView,ViewGroup parentView) */
	
		private class ViewItemHolder{
			TextView name=null;
			RelativeLayout parentLayout=null;
			ImageView tickImageview=null;
		}/* END-private class ViewItemHolder */
	}/* END-public class MoreOptionListViewAdapter extends BaseAdapter */
	
	private View.OnClickListener MoreOptionClickListener=new View.OnClickListener(){
		public void onClick(View v){
			if(mIsMoreOptionMenuOpened){
				mIsMoreOptionMenuOpened=false;
				mMoreOptionBackLayout.setVisibility(View.GONE);
				mMoreOptionListView.setVisibility(View.GONE);
			}else{
				mIsMoreOptionMenuOpened=true;
				mMoreOptionBackLayout.setVisibility(View.VISIBLE);
				mMoreOptionListView.setVisibility(View.VISIBLE);
			}
		}
	};
	
	private View.OnClickListener BackButtonClickListener=new View.OnClickListener(){
		public void onClick(View v){
			BackToMainActivity();
		}
	};
	
	private View.OnClickListener AppsInstalledTabClickListener=new View.OnClickListener() {
		@Override
		public void onClick(View v){
			// Moving the pager is enough here; the tab state itself changes in
			// PageChangeListener.onPageSelected.
			if(mSelectedTabposition!=0){
				if(mProtectionPager!=null){
					mProtectionPager.setCurrentItem(0);
				}
			}
		}
	};
	
	private View.OnClickListener EncryptionTabClickListener=new View.OnClickListener() {
		@Override
		public void onClick(View v){
			if(mSelectedTabposition==0){
				if(mProtectionPager!=null){
					mProtectionPager.setCurrentItem(1);
				}
			}
		}
	};
	
	private ViewPager.OnPageChangeListener PageChangeListener=new ViewPager.OnPageChangeListener() {
		@Override
		public void onPageSelected(int position) {
			// Any position other than 0 counts as the second page.
			if(position==0){
				// First Page Selected
				mProtectionTabSelectionLayout1.setVisibility(View.GONE);
				mProtectionTabSelectionLayout0.setVisibility(View.VISIBLE);
			}else{
				// Second Page Selected
				mProtectionTabSelectionLayout0.setVisibility(View.GONE);
				mProtectionTabSelectionLayout1.setVisibility(View.VISIBLE);
			}
			mSelectedTabposition=position;
		}
		
		@Override
		public void onPageScrolled(int position,float positionOffset,int positionOffsetPixels){
			
		}
		@Override
		public void onPageScrollStateChanged(int state){
			
		}
	};
	
	/**
	 * Only runs on API 21 and up, and shows the alert only when the usage-stats query comes back
	 * empty. Cancel closes the alert and finishes this screen; OK closes it and opens the system
	 * usage access settings.
	 */
	private void checkPermission(){
		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP){
			if(getUsageStatsList(ProtectionView.this).isEmpty()){
				alertView=new AlertView(this,mProtectionParentLayout,"Attention","Please grant essential permissions on Android 5.0+ system to make sure the APP work properly.",false);
				alertView.alertCancelButton.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View view){
						// Closes the AlertView
						alertView.cancelButtonClickListener();
						BackToMainActivity();
					}
				});
				alertView.alertOKButton.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View view){
						alertView.cancelButtonClickListener();
						final Intent intent=new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
						startActivity(intent);
					}
				});
			}
		}
	}
	
	private void BackToMainActivity(){
		finish();
	}/* END-private void BackToMainActivity() */
	
	@Override
	public void onBackPressed(){
		super.onBackPressed();
		BackToMainActivity();
	}/* END-public void onBackPressed() */
	
	//region User Permission Requirement
  	public void WaitForPermission(){
  		// Blocks the calling thread until SignalForPermission clears the flag. Because
  		// onRequestPermissionsResult arrives on the main thread, calling this there would keep the
  		// result from ever being delivered. Exceptions, including interruption, are swallowed.
  		try{
  			mPermissionLock.lock();
  			// The flag is set while the lock is held, before the loop checks it.
  			mIsPermissionWaiting=true;
  			while(mIsPermissionWaiting){
  	  			// Each wait lasts at most 10,000,000 ns (0.01 s) before the flag is checked again,
  	  			// so the thread leaves within about 10 ms of the flag being cleared, even without
  	  			// a wakeup.
  	  			mPermissionCondition.awaitNanos(10000000);//Timeout of 0.01 sec
  			}//while (mIsPermissionWaiting)
  			mPermissionLock.unlock();
  		}catch (Exception e){
  			
  		}
  	}/* END-public void WaitForPermission() */

  	// Signals that the user's requirement has been decided
  	public void SignalForPermission(){
  		try{
  			// The signal only takes effect after WaitForPermission has set the flag; a call made
  			// before that changes nothing.
  			if(mIsPermissionWaiting){
  		  		mPermissionLock.lock();
  		  		mIsPermissionWaiting=false;
  		  		// The signal just wakes the waiter sooner than its timeout; clearing the flag is
  		  		// what actually ends its loop.
  		  		mPermissionCondition.signal();
  		  		mPermissionLock.unlock();
  			}
  		}catch (Exception e){
  			
  		}
  	}/* END-public void SignalForPermission() */
  	
    @Override
    public void onRequestPermissionsResult(int requestCode,@NonNull String[] permissions,@NonNull int[] grantResults){
    	if(requestCode == Homescreen.REQUEST_CODE_ASK_EXTERNAL_STORAGE_PERMISSIONS){
    		// If request is canceled, the result arrays are empty.
    		if(grantResults.length>0 && grantResults[0]==PackageManager.PERMISSION_GRANTED){
    			// The result is stored in the volatile field before the signal, so the waiting
    			// thread sees it once it wakes. Only the first grant result is checked.
    			mIsPermissionGranted=true;
    		}else{
    			//Permission not granted
    			mIsPermissionGranted=false;
    		}
    		SignalForPermission();
    	}else{
    		// Other requests are handled by the base class
    		super.onRequestPermissionsResult(requestCode,permissions,grantResults);
    	}    	
    }/* END-public void onRequestPermissionsResult(...)*/
}/* END-public class ProtectionView extends BaseActivity */

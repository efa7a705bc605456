/*
 * Drives a device-scan dashboard that shows app-cache size, call-log count, installed apps,
 * running processes, downloads, empty folders and RAM and internal-storage gauges, and clears
 * caches and call logs on request. A delayed StartJob binds every view and opens a ScanningPopup
 * that is handed this fragment. The public update methods take the scan's numbers, set the
 * matching mGot...Data flag and show or hide each row; updateStorageAndRAMData then rates the
 * device and calls finalizeAfterResults, which enables Clean and stores the summary in SharedUtil.
 * Row taps open a detail screen only once that row's flag is set. Clean runs TaskClean off the UI
 * thread, and it reports back through onProgressUpdate to refresh the cache and call-log rows.
 */
package com.valdenor.pro;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.IPackageDataObserver;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.database.Cursor;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.RemoteException;
import android.os.StatFs;
import android.provider.CallLog;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valdenor.DatabaseHandler.DatabaseHelper;
import com.valdenor.model.AppsListItem;
import com.valdenor.model.CallHistory;
import com.valdenor.model.DeviceData;
import com.valdenor.service.CleanerService;
import com.valdenor.utilities.Utils;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Holds every view reference as a field, so StartJob must run before any Reset or update method,
 * because those touch the views without null checks.
 */
public class ScanResultsFragment extends Fragment
{
	private RelativeLayout mParentLayout = null,mProgressBarLayout = null,mDevicesLayout =null;
	private Button mCleanButton = null, mAnalyseButton = null;
	private TextView mStatusValueTextView = null;
	private TextView mScanCancelledTextView = null;
	private TextView mRunningProcessTextView = null;
	private TextView mRunningProcessValueTextView = null;
	private RelativeLayout mCacheLayout = null,mCacheInfoLayout = null;;
	private TextView mCacheSizeTextView = null;
	private TextView mCacheItemsCountTextView = null;
	private Button mCacheCheckBox = null;
	private RelativeLayout mCallLogsLayout = null,mCallLogsInfoLayout = null;
	private TextView mCallLogsCountTextView = null;
	private Button mCallLogsCheckBox = null;
	private TextView mAppsTitleContentTextView = null;
	private RelativeLayout mAppsLayout = null, mProcessesLayout = null;
	private TextView mAppsInfoTextView = null, mUserProcessesInfoTextView = null, mSystemProcessesInfoTextView = null;
	private TextView mFilesTitleContentTextView = null;
	private RelativeLayout mDownloadsLayout = null, mEmptyFoldersLayout = null,mAppProcessParentLayout = null,mFileFoldersParentLayout = null;
	private TextView mDownloadsInfoTextView = null, mEmptyFoldersInfoTextView = null;
	private ScanningPopup scanningpopup = null;
	private EditText mEmailaddress;
	/**
	 * Selection state of the two pseudo-checkboxes; TaskClean reads them to decide which of its
	 * two phases run, and checkCleanButtonCondition reads them to enable Clean.
	 */
	private boolean mIsCacheCheckBoxSelected = false;
	private boolean  mIsCallLogsCheckBoxSelected = false;
	private boolean mIsCleanButtonDisabled = true;
	/**
	 * Last health rating: -1 after a reset, then 3 Good, 2 Fair, 1 Poor or 0 Critical as set by
	 * updateStorageAndRAMData, and saved by finalizeAfterResults.
	 */
	private int mAnalyzedState = 0;
	/**
	 * Each flag turns true once its row has results, and the matching row click listener opens the
	 * detail screen only when it is true.
	 */
	private boolean mGotCacheData = false, mGotCallLogsData = false,  mGotAppData = false, mGotProcessData = false,mGotDownloadData = false,mGotEmptyFolderData = false;

	/**
	 * The clean task currently in flight, or null; finalizeTask compares against it so that only
	 * the current task hides the progress overlay.
	 */
	private TaskClean mTaskClean = null;
	/**
	 * Lock and condition used only by WaitForPermission and SignalForPermission to park one thread
	 * until another releases it.
	 */
	private final Lock mPermissionLock = new ReentrantLock();
	private final Condition mPermissionCondition = mPermissionLock.newCondition();
	private ProgressBar progressBar_ram,progressBar_internal;
	private TextView ram_used, total_ram, internal_storage_used,total_internal_storage_used,mRam_percentage;
	private DatabaseHelper databaseHelper;
	private ImageView mMeter_img;
	private DeviceData deviceData;
	private Utils mutils;
	private String total, used;
	private long totalMemory, freeMemory;
	/**
	 * Volatile because SignalForPermission reads it before taking the lock, from a thread other
	 * than the waiter's.
	 */
	private volatile boolean mIsPermissionWaiting = false;
	private int result = -1;
	/**
	 * App count from the latest updateAppsCount; updateProcessCount checks it before changing the
	 * parent layout that apps and processes share.
	 */
	private int AppCount = 0;
	/**
	 * Both default to true and are public and volatile so another thread can flip them; the Reset
	 * and update methods and the row listeners switch to "Permission Denied" text when one is
	 * false.
	 */
	public volatile boolean mIsCallLogsPermissionGranted = true;
	public volatile boolean mIsStorageReadPermissionGranted = true;
	private String mDeviceId;
	/**
	 * At most one alert is kept; each listener cancels the previous one before building a new one.
	 */
	private AlertView_AppManager alertView = null;

	/**
	 * Looks up this device's record by its ANDROID_ID; getIdForString returning -1 means no
	 * record, so the registration dialog is shown instead of the devices screen.
	 */
	private OnClickListener MyDevicesClickListener = new OnClickListener() {
		public void onClick(View v)
		{
			result = databaseHelper.getIdForString(mDeviceId);
			if(result == -1)
			{
				alert_popup();
			}
			else
			{
				Intent intent = new Intent(getActivity(),MyDevices_Fragment.class);
				intent.putExtra("product_purchased", 0);
				startActivity(intent);
			}
		}
	};
	private ArrayList<String> storageList = null;
	private int i = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState)
	{
		View rootView = inflater.inflate(R.layout.scanresults, container, false);

		// getView() only returns the inflated layout after onCreateView has returned, so StartJob
		// is posted 200 ms later on the main thread rather than called here.
		new Handler().postDelayed(new Runnable() {
			public void run() {
				StartJob();
			}
		}, 200);

		return rootView;
	}

	private void StartJob() {

		// Relies on onCreateView having returned; if the fragment's view were already gone, every
		// findViewById below would fail.
		View view = getView();
		//get instance of database handler class
		databaseHelper = DatabaseHelper.getInstance(getActivity());

		//get device ID it is unique for device
		mDeviceId = Settings.Secure.getString(getActivity().getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);

		mParentLayout = (RelativeLayout)view.findViewById(R.id.ParentLayout);
		mProgressBarLayout = (RelativeLayout)view.findViewById(R.id.ProgressBarLayout);
		mDevicesLayout = (RelativeLayout)view.findViewById(R.id.DevicesLayout);
		// The devices row stays clickable from the start, but finalizeAfterResults is what makes
		// it visible.
		mDevicesLayout.setOnClickListener(MyDevicesClickListener);

		//analyze and clean main dashboard stuff
		progressBar_ram = (ProgressBar)view.findViewById(R.id.progressBar_ram);
		progressBar_internal = (ProgressBar)view.findViewById(R.id.progressBar_internal);
		ram_used = (TextView) view.findViewById(R.id.textView_ram_used);
		total_ram = (TextView) view.findViewById(R.id.textView_total_ram);
		internal_storage_used = (TextView) view.findViewById(R.id.textView_internal_used_storage);
		total_internal_storage_used = (TextView) view.findViewById(R.id.textView_total_internal_storage);
		mMeter_img = (ImageView)view.findViewById(R.id.analyze_meter);
		mRam_percentage = (TextView)view.findViewById(R.id.ram_percent_txtview);
		mutils = new Utils(getActivity());

		mCleanButton = (Button)view.findViewById(R.id.CleanButton);
		mCleanButton.setOnClickListener(CleanButtonClickListener);
		mAnalyseButton = (Button)view.findViewById(R.id.AnalyzeButton);
		mAnalyseButton.setOnClickListener(AnalyseButtonClickListener);
		mStatusValueTextView = (TextView)view.findViewById(R.id.StatusValueTextView);
		mScanCancelledTextView = (TextView)view.findViewById(R.id.ScanCancelledTextView);
		mRunningProcessTextView = (TextView)view.findViewById(R.id.RunningProcessTextView);
		mRunningProcessValueTextView = (TextView)view.findViewById(R.id.RunningProcessValueTextView);

		mCacheLayout = (RelativeLayout)view.findViewById(R.id.CacheLayout);
		mCacheInfoLayout = (RelativeLayout)view.findViewById(R.id.CacheInfoLayout);
		mCacheInfoLayout.setOnClickListener(CacheInfoLayoutClickListener);
		mCacheSizeTextView = (TextView)view.findViewById(R.id.CacheSizeTextView);
		mCacheItemsCountTextView = (TextView)view.findViewById(R.id.CacheItemsCountTextView);
		mCacheCheckBox = (Button)view.findViewById(R.id.CacheCheckBox);
		mCacheCheckBox.setOnClickListener(CacheCheckBoxClickListener);
		mCallLogsLayout = (RelativeLayout)view.findViewById(R.id.CallLogsLayout);
		mCallLogsInfoLayout = (RelativeLayout)view.findViewById(R.id.CallLogsInfoLayout);
		mCallLogsInfoLayout.setOnClickListener(CallLogsInfoLayoutClickListener);
		mCallLogsCountTextView = (TextView)view.findViewById(R.id.CallLogsCountTextView);
		mCallLogsCheckBox = (Button)view.findViewById(R.id.CallLogsCheckBox);
		mCallLogsCheckBox.setOnClickListener(CallLogsCheckBoxClickListener);
		mAppProcessParentLayout = (RelativeLayout)view.findViewById(R.id.AppProcessParentLayout);
		mFileFoldersParentLayout = (RelativeLayout)view.findViewById(R.id.FileFoldersParentLayout);

		mAppsTitleContentTextView = (TextView)view.findViewById(R.id.AppsTitleContentTextView);
		mAppsLayout = (RelativeLayout)view.findViewById(R.id.AppsLayout);
		mAppsLayout.setOnClickListener(AppsLayoutClickListener);
		mAppsInfoTextView = (TextView)view.findViewById(R.id.AppsInfoTextView);
		mProcessesLayout = (RelativeLayout)view.findViewById(R.id.ProcessesLayout);
		mProcessesLayout.setOnClickListener(ProcessesLayoutClickListener);
		mUserProcessesInfoTextView = (TextView)view.findViewById(R.id.UserProcessesInfoTextView);
		mSystemProcessesInfoTextView = (TextView)view.findViewById(R.id.SystemProcessesInfoTextView);

		mFilesTitleContentTextView = (TextView)view.findViewById(R.id.FilesTitleContentTextView);
		mDownloadsLayout = (RelativeLayout)view.findViewById(R.id.DownloadsLayout);
		mDownloadsLayout.setOnClickListener(DownloadsLayoutClickListener);
		mDownloadsInfoTextView = (TextView)view.findViewById(R.id.DownloadsInfoTextView);
		mEmptyFoldersLayout = (RelativeLayout)view.findViewById(R.id.EmptyFoldersLayout);
		mEmptyFoldersLayout.setOnClickListener(EmptyFoldersLayoutClickListener);
		mEmptyFoldersInfoTextView = (TextView)view.findViewById(R.id.EmptyFoldersInfoTextView);

		// Runs last because its Reset calls write to the views bound above.
		Scanningpopup();
	}

	/**
	 * Only starts a scan when no popup is active; finishPopupTask clears the field, so Analyze
	 * taps during a scan do nothing.
	 */
	private void Scanningpopup(){
		if(scanningpopup==null)
		{
			//reset everything
			ResetCacheInfo();
			ResetCallLogsInfo();
			ResetAppsCount();
			ResetProcessCount();

			ResetDownloadData();
			ResetDownloadANDEmptyFolderData();
			ResetStorageAndRAMData();
			disableButtons();

			// Clears the shared result flags and lists so other screens do not read stale data
			// from the previous scan.
			SharedUtil.mIsScanResultsAvailable = false;
			SharedUtil.mIsScanResultsCacheAvailable = false;
			SharedUtil.mIsScanResultsAppAvailable = false;
			SharedUtil.mIsScanResultsDownloadAvailable = false;
			SharedUtil.APKFragmentFilelist = null;
			SharedUtil.appInfo = null;
			SharedUtil.DownloadDataList = null;
			// The popup gets this fragment and the parent layout; the field stays non-null until
			// finishPopupTask.
			scanningpopup = new ScanningPopup(getActivity(), mParentLayout,this);
		}
	}

	/**
	 * function to validate email address user has just entered
	 */
    public boolean isEmailValid(String s)
    {
        // Empty input is rejected before compiling the pattern; a null argument would throw here,
        // so callers pass text from an EditText.
        if(!s.equals("") )
        {

            Pattern pattern;
            Matcher matcher;

            // Requires one or more letters, digits, underscores, hyphens or plus signs, optional
            // dot-separated segments, an @, a domain of dot-separated labels, and a final label of
            // at least two letters; matches() makes the whole string fit, not just a part of it.
            final String EMAIL_PATTERN = "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";
            pattern = Pattern.compile(EMAIL_PATTERN, Pattern.CASE_INSENSITIVE);
            matcher = pattern.matcher(s);
            return matcher.matches();
        }else
        {
            return false;
        }
    }

	/**
	 * custom alert asking for an email address to register this device
	 */
	public void alert_popup()
	{
		// Full-screen translucent dialog without a title; it can only be left through the activate
		// button, since outside taps are disabled after show.
		final Dialog dialog1 = new Dialog(getActivity(),android.R.style.Theme_Translucent_NoTitleBar);
		dialog1.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog1.setContentView(R.layout.custom_alert1);
		Button activate = (Button)dialog1.findViewById(R.id.activate_btn);
		mEmailaddress = (EditText)dialog1.findViewById(R.id.email_address);
		activate.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The empty check uses the raw text, while validation below trims it first, so
				// text that is only spaces passes this check and then fails validation.
				if(mEmailaddress.getText().toString().equalsIgnoreCase(""))
				{
					Toast.makeText(getActivity().getApplicationContext(),"Please Enter Email address",Toast.LENGTH_LONG).show();
				}
				else
				{
					if(isEmailValid(mEmailaddress.getText().toString().trim()))
					{
						// On valid input the dialog closes first, then a DeviceData for this
						// device's ANDROID_ID and model is written with the entered email, and
						// addTime5 gets the trimmed email.
						dialog1.dismiss();
						deviceData = new DeviceData();
						//get device ID it is unique for device
						deviceData.setDeviceId(Settings.Secure.getString(getActivity().getApplicationContext().getContentResolver(),Settings.Secure.ANDROID_ID));
						//get device name
						deviceData.setDeviceName(android.os.Build.MODEL);
						//set email address of user
						deviceData.setEmailid(mEmailaddress.getText().toString());
						//insert all the values in database
						databaseHelper.addOrUpdateUser(deviceData);
						//insert current time in database
						databaseHelper.addTime5(mEmailaddress.getText().toString().trim());
					}
					else
					{
						Toast.makeText(getActivity().getApplicationContext(),"Please Enter Valid Email address",Toast.LENGTH_LONG).show();
					}
				}
			}
		});
		dialog1.show();
		dialog1.setCanceledOnTouchOutside(false);
	}

	private OnClickListener AnalyseButtonClickListener = new OnClickListener()
	{
		public void onClick(View v)
		{
			// Posts the scan start 50 ms later on the main thread; Scanningpopup ignores the tap
			// if a popup is still active.
			new Handler().postDelayed(new Runnable() {
				public void run() {
					Scanningpopup();
				}
			}, 50);
		}
	};

	private OnClickListener CleanButtonClickListener = new OnClickListener()
	{
		public void onClick(View v)
		{
			// The flag, not the view's enabled state, gates Clean; disableButtons and
			// checkCleanButtonCondition only swap its background.
			if(!mIsCleanButtonDisabled)
			{
				if(mTaskClean!=null)
				{
					// cancel(true) interrupts the old task; its onCancelled runs later on the main
					// thread, when mTaskClean already points at the new task, so it leaves the new
					// overlay visible.
					mTaskClean.cancel(true);
				}

				mTaskClean = null;
				mTaskClean = new TaskClean();
				mTaskClean.execute();
			}
		}
	};

	private OnClickListener HistoryInfoLayoutClickListener = new OnClickListener()
	{
		public void onClick(View v)
		{

		}
	};

	private OnClickListener CacheInfoLayoutClickListener = new OnClickListener()
	{
		public void onClick(View v)
		{
			// Without cache results an alert asks the user to analyze; once updateCacheInfo has
			// run, the tap opens the cache screen.
			if(!mGotCacheData)
			{
				if(alertView!=null)
					alertView.cancelButtonClickListener();

				alertView = new AlertView_AppManager(getActivity(), mParentLayout, "Alert", "Analysis required. Please tap Analyze.", true,  false);
				alertView.alertCancelButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						alertView.cancelButtonClickListener();
					}
				});
			}
			else
			{
				Intent intent = new Intent(getActivity(), ClearCacheScreen.class);
				startActivity(intent);
			}
		}
	};

	private OnClickListener CallLogsInfoLayoutClickListener = new OnClickListener()
	{
		public void onClick(View v)
		{
			// Picks the alert text by permission: denied call-log access gives "Permission is
			// denied.", otherwise the analyze prompt.
			if(!mGotCallLogsData)
			{
				if(alertView!=null)
					alertView.cancelButtonClickListener();

				String message = "Analysis required. Please tap Analyze.";
				if(!mIsCallLogsPermissionGranted)
					message = "Permission is denied.";

				alertView = new AlertView_AppManager(getActivity(), mParentLayout, "Alert", message, true,  false);
				alertView.alertCancelButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						alertView.cancelButtonClickListener();
					}
				});
			}
			else
			{
				Intent intent = new Intent(getActivity(), CallLogsView.class);
				startActivity(intent);
			}
		}
	};

	private OnClickListener AppsLayoutClickListener = new OnClickListener()
	{
		public void onClick(View v)
		{
			// Opens the app manager only after updateAppsCount has run; the alert here has an
			// empty title, unlike the cache and call-log ones.
			if(!mGotAppData)
			{
				if(alertView!=null)
					alertView.cancelButtonClickListener();

				alertView = new AlertView_AppManager(getActivity(), mParentLayout, "", "Analysis required. Please tap Analyze.", true,  false);
				alertView.alertCancelButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						alertView.cancelButtonClickListener();
					}
				});
			}
			else
			{
				Intent intent = new Intent(getActivity(), AppManager_Activity.class);
				startActivity(intent);
			}
		}
	};

	private OnClickListener ProcessesLayoutClickListener = new OnClickListener()
	{
		public void onClick(View v)
		{
			// Opens the process view only after updateProcessCount has set mGotProcessData.
			if(!mGotProcessData)
			{
				if(alertView!=null)
					alertView.cancelButtonClickListener();

				alertView = new AlertView_AppManager(getActivity(), mParentLayout, "", "Analysis required. Please tap Analyze.", true,  false);
				alertView.alertCancelButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						alertView.cancelButtonClickListener();
					}
				});
			}
			else
			{
				Intent intent = new Intent(getActivity(), ProcessView.class);
				startActivity(intent);
			}
		}
	};

	private OnClickListener DownloadsLayoutClickListener = new OnClickListener()
	{
		public void onClick(View v)
		{
			// Same gate as the other rows, but the denied message depends on the storage-read
			// permission flag.
			if(!mGotDownloadData)
			{
				if(alertView!=null)
					alertView.cancelButtonClickListener();

				String message = "Analysis required. Please tap Analyze.";
				if(!mIsStorageReadPermissionGranted)
					message = "Permission is denied.";

				alertView = new AlertView_AppManager(getActivity(), mParentLayout, "", message, true,  false);
				alertView.alertCancelButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						alertView.cancelButtonClickListener();
					}
				});
			}
			else
			{
				Intent intent = new Intent(getActivity(), DownloadFolder.class);
				startActivity(intent);
			}
		}
	};

	private OnClickListener EmptyFoldersLayoutClickListener = new OnClickListener()
	{
		public void onClick(View v)
		{
			// Gated by mGotEmptyFolderData, which only updateDownloadANDEmptyFolderData sets, and
			// only while storage read is granted.
			if(!mGotEmptyFolderData)
			{
				if(alertView!=null)
					alertView.cancelButtonClickListener();

				String message = "Analysis required. Please tap Analyze.";
				if(!mIsStorageReadPermissionGranted)
					message = "Permission is denied.";

				alertView = new AlertView_AppManager(getActivity(), mParentLayout, "", message, true,  false);
				alertView.alertCancelButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						alertView.cancelButtonClickListener();
					}
				});
			}
			else
			{
				Intent intent = new Intent(getActivity(), EmptyFolder.class);
				startActivity(intent);
			}
		}
	};

	private OnClickListener CacheCheckBoxClickListener = new OnClickListener()
	{
		public void onClick(View v)
		{
			// The Button acts as a checkbox through its selected state, which is kept in step with
			// the flag; Clean's enabled state is then recomputed.
			mIsCacheCheckBoxSelected = !mIsCacheCheckBoxSelected;
			if(mIsCacheCheckBoxSelected)
				mCacheCheckBox.setSelected(true);
			else
				mCacheCheckBox.setSelected(false);
			checkCleanButtonCondition();
		}
	};

	private OnClickListener CallLogsCheckBoxClickListener = new OnClickListener()
	{
		public void onClick(View v)
		{
			// Same toggle for call logs; a scan leaves this unselected, so call logs are only
			// deleted when the user opts in here.
			mIsCallLogsCheckBoxSelected = !mIsCallLogsCheckBoxSelected;
			if(mIsCallLogsCheckBoxSelected)
				mCallLogsCheckBox.setSelected(true);
			else
				mCallLogsCheckBox.setSelected(false);
			checkCleanButtonCondition();
		}
	};

	private OnClickListener HistoryCheckBoxClickListener = new OnClickListener()
	{
		public void onClick(View v)
		{

		}
	};

	/**
	 * Hides the cache row and clears its selection, so Clean cannot clear caches until new results
	 * arrive.
	 */
	private void ResetCacheInfo() {
		mIsCacheCheckBoxSelected = false;
		mCacheCheckBox.setSelected(false);
		mGotCacheData = false;
		mCacheLayout.setVisibility(View.GONE);
		mCacheItemsCountTextView.setText("0 items");
		mCacheSizeTextView.setText("0 KB");
	}

	public void updateCacheInfo(int appCount, long cacheSize)
	{
		Activity activity = getActivity();
		// Skips all view work once the fragment is detached, because getActivity() then returns
		// null.
		if (activity != null)
		{
			// Results preselect cache cleaning; with zero apps the row is hidden but mGotCacheData
			// still becomes true.
			mIsCacheCheckBoxSelected = true;
			mCacheCheckBox.setSelected(true);
			mGotCacheData = true;
			if(appCount>0)
			{
				mCacheItemsCountTextView.setText(appCount+" items");
				String size = mutils.bytesToHuman_all(cacheSize);
				mCacheSizeTextView.setText(size);
				mCacheLayout.setVisibility(View.VISIBLE);
				// Other screens read this flag to know cache results exist; it is only set when at
				// least one app has cache.
				SharedUtil.mIsScanResultsCacheAvailable = true;
			}
			else
				mCacheLayout.setVisibility(View.GONE);
		}
	}

	private void ResetCallLogsInfo() {
		mCallLogsLayout.setVisibility(View.GONE);
		// When permission is denied, the selection and mGotCallLogsData are left as they were and
		// only the label changes.
		if(mIsCallLogsPermissionGranted)
		{
			mIsCallLogsCheckBoxSelected = false;
			mCallLogsCheckBox.setSelected(false);
			mGotCallLogsData = false;
			mCallLogsCountTextView.setText("0 Calls");
		}
		else
			mCallLogsCountTextView.setText("Permission Denied");
	}

	public void updateCallLogs(int TotalCallCounts)
	{
		Activity activity = getActivity();
		if (activity != null)
		{
			// With permission, mGotCallLogsData is set and the row shows only for a positive
			// count; without it, the row is shown with "Permission Denied" and the flag is
			// untouched, so a tap gets the permission alert.
			if(mIsCallLogsPermissionGranted)
			{
				mIsCallLogsCheckBoxSelected = false;
				mCallLogsCheckBox.setSelected(false);
				mGotCallLogsData = true;
				if(TotalCallCounts>0)
				{
					mCallLogsCountTextView.setText(TotalCallCounts+" Calls");
					mCallLogsLayout.setVisibility(View.VISIBLE);
				}
				else
					mCallLogsLayout.setVisibility(View.GONE);
			}
			else
			{
				mCallLogsCountTextView.setText("Permission Denied");
				mCallLogsLayout.setVisibility(View.VISIBLE);
			}
		}
	}

	public void updateHistoryCount(int count)
	{
		Activity activity = getActivity();
	}

	private void ResetAppsCount() {
		mGotAppData = false;
		AppCount = 0;
		// Apps and processes share mAppProcessParentLayout, so both resets hide it.
		mAppProcessParentLayout.setVisibility(View.GONE);
		mAppsLayout.setVisibility(View.GONE);
		mAppsTitleContentTextView.setText("0 items, 0 KB");
		mAppsInfoTextView.setText("0 apps, 0 KB");
	}

	public void updateAppsCount(int count, long totalSize)
	{
		Activity activity = getActivity();
		// Stored before the activity check so updateProcessCount still sees the count even when
		// this call made no view changes.
		AppCount = count;
		if (activity != null)
		{
			mGotAppData = true;
			if(count>0)
			{
				// The shared parent is shown whenever apps exist; a zero count hides only the apps
				// row and leaves the parent to updateProcessCount.
				mAppProcessParentLayout.setVisibility(View.VISIBLE);
				mAppsTitleContentTextView.setText(count+" items, "+mutils.bytesToHuman_all(totalSize));
				mAppsInfoTextView.setText(count + " apps, " + mutils.bytesToHuman_all(totalSize));
				mAppsLayout.setVisibility(View.VISIBLE);
				SharedUtil.mIsScanResultsAppAvailable = true;
			}
			else
				mAppsLayout.setVisibility(View.GONE);
		}
	}

	private void ResetProcessCount() {
		mGotProcessData = false;
		mAppProcessParentLayout.setVisibility(View.GONE);
		mProcessesLayout.setVisibility(View.GONE);
		mUserProcessesInfoTextView.setText("User : 0");
		mSystemProcessesInfoTextView.setText("System : 0");
		mRunningProcessValueTextView.setText("0");
	}

	public void updateProcessCount(int usercount, int systemcount)
	{
		Activity activity = getActivity();
		if (activity != null)
		{
			mGotProcessData = true;
			int totalCount = usercount + systemcount;
			if(totalCount>0)
			{
				// The parent is changed here only when no apps were counted, so the apps row keeps
				// it visible; for example, AppCount 3 with 0 processes hides the processes row but
				// keeps the parent.
				if(AppCount<=0)
				mAppProcessParentLayout.setVisibility(View.VISIBLE);
				mProcessesLayout.setVisibility(View.VISIBLE);
				mUserProcessesInfoTextView.setText("User : "+usercount);
				mSystemProcessesInfoTextView.setText("System : "+systemcount);
				mRunningProcessValueTextView.setText(""+totalCount);
			}
			else
			{
				if(AppCount<=0)
				mAppProcessParentLayout.setVisibility(View.GONE);
				mProcessesLayout.setVisibility(View.GONE);
			}
		}
	}

	private void ResetDownloadData() {
		// Downloads and empty folders share mFileFoldersParentLayout; this reset hides it and the
		// other reset hides it again.
		mFileFoldersParentLayout.setVisibility(View.GONE);
		mDownloadsLayout.setVisibility(View.GONE);
		if(mIsStorageReadPermissionGranted)
		{
			mGotDownloadData = false;
			mDownloadsInfoTextView.setText("0 files, 0 KB");
		}
		else
			mDownloadsInfoTextView.setText("Permission Denied");
	}

	public void updateDownloadData(int totalFiles, long totalFileSize)
	{
		// With storage read denied, the row is shown with "Permission Denied" without the activity
		// check, and mGotDownloadData is not set.
		if(mIsStorageReadPermissionGranted)
		{
			Activity activity = getActivity();
			if(activity!=null)
			{
				mGotDownloadData = true;
				if(totalFiles>0)
				{
					// updateDownloadData and updateDownloadANDEmptyFolderData both set the shared
					// parent's visibility, so whichever runs last decides it.
					mFileFoldersParentLayout.setVisibility(View.VISIBLE);
					mDownloadsLayout.setVisibility(View.VISIBLE);
					SharedUtil.mIsScanResultsDownloadAvailable = true;
					mDownloadsInfoTextView.setText(totalFiles + " files, " + mutils.bytesToHuman_all(totalFileSize));
				}
				else
				{
					mFileFoldersParentLayout.setVisibility(View.GONE);
					mDownloadsLayout.setVisibility(View.GONE);
				}
			}
		} else {
			mFileFoldersParentLayout.setVisibility(View.VISIBLE);
			mDownloadsLayout.setVisibility(View.VISIBLE);
			mDownloadsInfoTextView.setText("Permission Denied");
		}
	}

	private void ResetDownloadANDEmptyFolderData() {
		mFileFoldersParentLayout.setVisibility(View.GONE);
		mEmptyFoldersLayout.setVisibility(View.GONE);
		// When permission is denied, the old flag and title stay and only the row text changes.
		if(mIsStorageReadPermissionGranted)
		{
			mGotEmptyFolderData = false;
			mEmptyFoldersInfoTextView.setText("0 folders");
			mFilesTitleContentTextView.setText("0 items, 0 KB");
		}
		else
		{
			mEmptyFoldersInfoTextView.setText("Permission Denied");
		}
	}

	public void updateDownloadANDEmptyFolderData(int totalDownloadFiles, long totalDownloadFileSize, int totalEmptyFolders) {
		if(mIsStorageReadPermissionGranted)
		{
			Activity activity = getActivity();
			if(activity!=null)
			{
				mGotEmptyFolderData = true;
				if(totalDownloadFiles>0 || totalEmptyFolders>0)
				{
					mFileFoldersParentLayout.setVisibility(View.VISIBLE);
					// The two ints are added before the string is joined, so 4 downloads and 2
					// empty folders read "6 items, " followed by the download size.
					mFilesTitleContentTextView.setText(totalDownloadFiles+ totalEmptyFolders + " items, " + mutils.bytesToHuman_all(totalDownloadFileSize));
				}
				// The empty-folder row depends only on its own count, while the parent above is
				// shown when either count is positive and never hidden here.
				if(totalEmptyFolders>0)
				{
					mEmptyFoldersInfoTextView.setText(totalEmptyFolders + " folders");
					mEmptyFoldersLayout.setVisibility(View.VISIBLE);
				}
				else
				{
					mEmptyFoldersLayout.setVisibility(View.GONE);
				}
			}
		}
		else
		{
			mFileFoldersParentLayout.setVisibility(View.VISIBLE);
			mEmptyFoldersLayout.setVisibility(View.VISIBLE);
			mEmptyFoldersInfoTextView.setText("Permission Denied");
		}
	}

	/**
	 * Returns the gauges and status to an unknown state and sets mAnalyzedState to -1, so a rating
	 * saved before a new scan finishes cannot be current.
	 */
	private void ResetStorageAndRAMData()
	{
		progressBar_ram.setProgress(0);
		progressBar_internal.setProgress(0);
		ram_used.setText("0 KB");
		total_ram.setText(" / 0 KB");
		internal_storage_used.setText("0 KB");
		total_internal_storage_used.setText(" / 0 KB");
		mRam_percentage.setText("0%");
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			mMeter_img.setBackgroundResource(R.mipmap.unknownstatus);
		}
		else
		{
			mMeter_img.setBackgroundResource(R.mipmap.unknownstatus);
		}
		mStatusValueTextView.setText("Unknown");
		mStatusValueTextView.setTextColor(Color.parseColor("#B7B7B7"));
		total = "0 KB";
		used = "0 KB";
		totalMemory = 0;
		freeMemory = 0;
		mAnalyzedState = -1;
	}

	public void updateStorageAndRAMData(String total, String used, double internalStoragePercentage, double ram_percentage, long totalMemory, long usedMemory, long freeMemory)
	{
		Activity activity = getActivity();
		if(activity!=null)
		{
			this.total = total;
			this.used = used;
			this.totalMemory = totalMemory;
			this.freeMemory = freeMemory;
			// Percentages are truncated to ints for the progress bars, while the RAM label prints
			// the double as it is, e.g. "62.5%".
			progressBar_ram.setProgress((int)ram_percentage);
			progressBar_internal.setProgress((int)internalStoragePercentage);
			ram_used.setText(mutils.bytesToHuman_all(usedMemory));
			total_ram.setText(" / "+ mutils.bytesToHuman_all(totalMemory));
			internal_storage_used.setText(used);
			total_internal_storage_used.setText(" / "+total);
			mRam_percentage.setText(ram_percentage + "%");
			// The cast applies to the sum and then integer division follows: RAM 62.5 and storage
			// 30.2 give 92.7, then 92, then 46, which falls in the Fair band.
			int finalpercentage = (int)(ram_percentage+internalStoragePercentage)/2;
			// Bands are below 25 Good (3), below 50 Fair (2), below 75 Poor (1), and Critical (0)
			// from 75 up, each with its own meter image and color.
			if(finalpercentage<25)
			{
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
					mMeter_img.setBackgroundResource(R.mipmap.goodstatus);
				}
				else
				{
					mMeter_img.setBackgroundResource(R.mipmap.goodstatus);
				}
				mStatusValueTextView.setText("Good");
				mStatusValueTextView.setTextColor(Color.parseColor("#5eff00"));
				mAnalyzedState = 3;
			}
			else if(finalpercentage<50)
			{
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
					mMeter_img.setBackgroundResource(R.mipmap.fairstatus);
				}
				else
				{
					mMeter_img.setBackgroundResource(R.mipmap.fairstatus);
				}
				mStatusValueTextView.setText("Fair");
				mStatusValueTextView.setTextColor(Color.parseColor("#ffff00"));
				mAnalyzedState = 2;
			}
			else if(finalpercentage<75)
			{
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
					mMeter_img.setBackgroundResource(R.mipmap.poorstatus);
				}
				else
				{
					mMeter_img.setBackgroundResource(R.mipmap.poorstatus);
				}
				mStatusValueTextView.setText("Poor");
				mStatusValueTextView.setTextColor(Color.parseColor("#ff9600"));
				mAnalyzedState = 1;
			}
			else
			{
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
					mMeter_img.setBackgroundResource(R.mipmap.criticalstatus);
				}
				else
				{
					mMeter_img.setBackgroundResource(R.mipmap.criticalstatus);
				}
				mStatusValueTextView.setText("Critical");
				mStatusValueTextView.setTextColor(Color.parseColor("#ff0000"));
				mAnalyzedState = 0;
			}
			// Runs after the rating is set so the saved analyzed state matches the meter just
			// drawn.
			finalizeAfterResults();
		}
	}

	/**
	 * Blocks the calling thread until SignalForPermission clears the flag, so it must run on a
	 * thread other than the one that will signal.
	 */
	public void WaitForPermission()
	{
		try
		{
			mPermissionLock.lock();
			mIsPermissionWaiting = true;
			// Rechecks the flag every 10 ms, so the loop ends even if a signal arrives between the
			// checks; an interrupt exits through the catch with the flag possibly still true.
			while(mIsPermissionWaiting)
				mPermissionCondition.awaitNanos(10000000);//wait for 10 millisecond
		}
		catch(Exception e){}
		finally
		{
			// Also released when a cancel interrupts the wait.
			mPermissionLock.unlock();
		}
	}

	public void SignalForPermission()
	{
		try
		{
			// Does nothing when no thread is waiting, so a signal sent before WaitForPermission
			// sets the flag is lost and that later wait keeps blocking.
			if(mIsPermissionWaiting)
			{
				mPermissionLock.lock();
				mIsPermissionWaiting = false;
				mPermissionCondition.signal();
				mPermissionLock.unlock();
			}
		}
		catch(Exception e){}
	}



	/**
	 * Clearing the field lets the next Analyze tap start a new popup.
	 */
	public void finishPopupTask()
	{
		scanningpopup = null;
	}

	@Override
	public void onDestroy()
	{
		// Stops the popup's task and any clean task so neither updates views after the fragment is
		// destroyed.
		if(scanningpopup!=null)
			scanningpopup.CancelTask();
		if(mTaskClean!=null)
			mTaskClean.cancel(true);
		mTaskClean = null;
		super.onDestroy();
	}

	/**
	 * Clears app caches and, if selected, the whole call log, then reports through
	 * publishProgress; it takes no input and its Boolean result is only passed to onPostExecute,
	 * which ignores it.
	 */
	private class TaskClean extends AsyncTask<Void, Integer, Boolean>
	{
		/**
		 * Written on the worker thread and in binder callbacks, then read on the main thread in
		 * onProgressUpdate.
		 */
		long mCacheSize = 0;
		int mAppCount = 0, totalCallLogs = 0;

		@Override
		protected void onPreExecute()
		{
			mProgressBarLayout.setVisibility(View.VISIBLE);
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			// The selection flags are read when each phase starts, so toggling a checkbox during a
			// run can change which phases run.
			if (mIsCacheCheckBoxSelected)
			{
				mCacheSize = 0;
				mAppCount = 0;
				final CountDownLatch countDownLatch = new CountDownLatch(1);
				final StatFs stat = new StatFs(Environment.getDataDirectory().getAbsolutePath());

				try
				{
					/*
					 * Request freeing as much as the whole data partition holds, so the system clears the app caches
					 */
					if (CleanerService.canCleanInternalCache(getActivity()))
					{
						// Looks up the package manager's freeStorageAndNotify by reflection; if it
						// is not found, the task ends with false before any sizing.
						final Method mFreeStorageAndNotifyMethod = getActivity().getPackageManager().getClass().getMethod("freeStorageAndNotify", long.class, IPackageDataObserver.class);

						// Both factors are widened to long before the multiply, since a partition
						// of 6,000,000 blocks of 4096 bytes is 24,576,000,000 bytes, beyond int
						// range; the observer's callback releases the latch.
						mFreeStorageAndNotifyMethod.invoke(getActivity().getPackageManager(), (long) stat.getBlockCount() * (long) stat.getBlockSize(), new IPackageDataObserver.Stub() {
							@Override
							public void onRemoveCompleted(final String packageName, final boolean succeeded) throws RemoteException {
								countDownLatch.countDown();
							}
						});
					} else
						countDownLatch.countDown();

					// Deletes the cache folder under each app's folder in Android/data; a folder
					// with no cache subfolder counts as success, but any failed deletion ends the
					// task with false.
					if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) && isExternalStorageWritable())
					{
						final File externalCacheDirGlobal = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data");
						final String externalCachePath = externalCacheDirGlobal.getAbsolutePath() + "/%s/cache";
						if (externalCacheDirGlobal.isDirectory())
						{
							final File[] files = externalCacheDirGlobal.listFiles();
							if (files != null)
							{
								for (final File current : files) {
									if (!deleteDirectory(new File(String.format(externalCachePath, current.getName())), true))
										return false;
								} // for
							} // if
						} // if
					} // if

					// Waits for the free-storage callback before measuring, so the sizes below
					// reflect what is left after freeing.
					countDownLatch.await();
				} catch (final InterruptedException e) {
					e.printStackTrace();
				} catch (final IllegalAccessException e) {
					e.printStackTrace();
				} catch (final InvocationTargetException e) {
					return false;
				} catch (final NoSuchMethodException e) {
					return false;
				}

				try
				{
					final List<ApplicationInfo> packages = getActivity().getPackageManager().getInstalledApplications(PackageManager.GET_META_DATA);
					// The latch counts one per installed package and each stats callback counts it
					// down once; with no packages it starts at zero and the await returns at once.
					final CountDownLatch countDownLatch1 = new CountDownLatch(packages.size());
					final List<AppsListItem> apps = new ArrayList<AppsListItem>();

					final Method mGetPackageSizeInfoMethod = getActivity().getPackageManager().getClass().getMethod("getPackageSizeInfo", String.class, IPackageStatsObserver.class);

					for (final ApplicationInfo current : packages) {
						mGetPackageSizeInfoMethod.invoke(getActivity().getPackageManager(), current.packageName, new IPackageStatsObserver.Stub() {
							@Override
							public void onGetStatsCompleted(final PackageStats pStats, final boolean succeeded) throws RemoteException {
								// Callbacks may arrive on binder threads, so the list and the
								// running cache total are updated under the list's lock.
								synchronized (apps)
								{
									mCacheSize += addPackage(apps, pStats, succeeded);
								}
								synchronized (countDownLatch1)
								{
									countDownLatch1.countDown();
								} // synchronized
							}
						});
					} // for

					countDownLatch1.await();
					mAppCount = apps.size();
					// Publishes only after every package has reported; if any step throws, the
					// exception is swallowed and no cache update is published.
					publishProgress(1);
				} catch (final Exception ignore) {
				}
			} // if
			// Checked between the phases so a cancelled task never touches the call log.
			if (isCancelled())
				return false;

			if (mIsCallLogsCheckBoxSelected)
			{
				try
				{
					if(getActivity().getContentResolver()!=null)
					{
						// Without write access the task ends with false before any row is deleted.
						if (ActivityCompat.checkSelfPermission(getActivity(), android.Manifest.permission.WRITE_CALL_LOG) != PackageManager.PERMISSION_GRANTED)
						{
							return false;
						}
						// A null selection deletes every call-log row; the recount below then
						// reports what remains.
						getActivity().getContentResolver().delete(CallLog.Calls.CONTENT_URI, null, null);

						getCallDetails();
						publishProgress(2);
					}
				}
				catch (final Exception e)
				{
					e.getMessage();
				}
			} // if
			return true;
		}

		@Override
		protected void onProgressUpdate(Integer... values)
		{
			// Code 1 refreshes the cache row and code 2 the call-log row; both run on the main
			// thread.
			int value = values[0];
			if(value==1)
				updateCacheInfo(mAppCount, mCacheSize);
			else if(value==2)
				updateCallLogs(totalCallLogs);
		}

		/**
		 * Rebuilds the three shared arrays from the whole call log, grouping rows by number within
		 * outgoing, incoming and missed; rows of any other type raise totalCallLogs but join no
		 * group.
		 */
		private void getCallDetails() {
			totalCallLogs = 0;
			SharedUtil.OUTGOING_ARRAY.clear();
			SharedUtil.INCOMING_ARRAY.clear();
			SharedUtil.MISSED_ARRAY.clear();


			if (ActivityCompat.checkSelfPermission(getActivity(), android.Manifest.permission.READ_CALL_LOG) != PackageManager.PERMISSION_GRANTED) {
			}
			Cursor managedCursor = getActivity().getContentResolver()
					.query(CallLog.Calls.CONTENT_URI, null, null, null, null);
			// Column indexes are looked up once and reused for every row.
			int number = managedCursor.getColumnIndex( CallLog.Calls.NUMBER );
			int name    = managedCursor.getColumnIndex( CallLog.Calls.CACHED_NAME);
			int type = managedCursor.getColumnIndex( CallLog.Calls.TYPE );
			int date = managedCursor.getColumnIndex( CallLog.Calls.DATE);
			int duration = managedCursor.getColumnIndex( CallLog.Calls.DURATION);
			while ( managedCursor.moveToNext())
			{
				totalCallLogs = totalCallLogs+1;
				String phNumber = managedCursor.getString( number );
				String callType = managedCursor.getString( type );
				String callDate = managedCursor.getString( date );
				String nameString = managedCursor.getString( name);
				String callDuration = managedCursor.getString( duration );
				// The type column is parsed to choose the group; a non-numeric value would throw
				// and end the scan of this cursor.
				int dircode = Integer.parseInt( callType );
				switch( dircode )
				{
					case CallLog.Calls.OUTGOING_TYPE:
						boolean gotOLDData = false;
						// A repeat number keeps the first row's name, type and duration, raises
						// the count and keeps the later date; outgoing calls at 100, 300 and 200
						// give one entry with count 3 and date 300.
						for(int k=0;k<SharedUtil.OUTGOING_ARRAY.size();k++){
							CallHistory oldCall = SharedUtil.OUTGOING_ARRAY.get(k);
							if(oldCall.phNumber.equalsIgnoreCase(phNumber)) {
								gotOLDData = true;
								int count = oldCall.count + 1;
								long calldate1 = Long.valueOf(oldCall.callDate);
								long calldate2 = Long.valueOf(callDate);
                                String tempdate = oldCall.callDate;
								if (calldate2 > calldate1) {
                                    tempdate = callDate;
                                }
								CallHistory newCall = new CallHistory(oldCall.phNumber, oldCall.callType, tempdate, oldCall.nameString, oldCall.callDuration, count);
								// Replacing by remove and add moves the updated entry to the end
								// of the list.
								SharedUtil.OUTGOING_ARRAY.remove(k);
								SharedUtil.OUTGOING_ARRAY.add(newCall);
								break;
							}
						}
						if(!gotOLDData){
							CallHistory newCall = new CallHistory(phNumber, callType, callDate, nameString, callDuration, 1);
							SharedUtil.OUTGOING_ARRAY.add(newCall);
						}
						break;

					case CallLog.Calls.INCOMING_TYPE:
						boolean gotOLDINData = false;
						for(int k=0;k<SharedUtil.INCOMING_ARRAY.size();k++)
						{
							CallHistory oldCall = SharedUtil.INCOMING_ARRAY.get(k);
							if(oldCall.phNumber.equalsIgnoreCase(phNumber)) {
								gotOLDINData = true;
								int count = oldCall.count+1;
								long calldate1 = Long.valueOf(oldCall.callDate);
								long calldate2 = Long.valueOf(callDate);
                                String tempdate = oldCall.callDate;
								if(calldate2>calldate1)
                                    tempdate = callDate;
								CallHistory newCall = new CallHistory(oldCall.phNumber, oldCall.callType, tempdate, oldCall.nameString, oldCall.callDuration, count);
								SharedUtil.INCOMING_ARRAY.remove(k);
								SharedUtil.INCOMING_ARRAY.add(newCall);
								break;
							}
						}

						if(!gotOLDINData)
						{
							CallHistory newCall = new CallHistory(phNumber, callType, callDate, nameString, callDuration, 1);
							SharedUtil.INCOMING_ARRAY.add(newCall);
						}
						break;

					case CallLog.Calls.MISSED_TYPE:
						boolean gotOLDMISSEDData = false;
						for(int k=0;k<SharedUtil.MISSED_ARRAY.size();k++){
							CallHistory oldCall = SharedUtil.MISSED_ARRAY.get(k);
							if(oldCall.phNumber.equalsIgnoreCase(phNumber)) {
								gotOLDMISSEDData = true;
								int count = oldCall.count+1;
								long calldate1 = Long.valueOf(oldCall.callDate);
								long calldate2 = Long.valueOf(callDate);
                                String tempdate = oldCall.callDate;
								if(calldate2>calldate1)
                                    tempdate = callDate;
								CallHistory newCall = new CallHistory(oldCall.phNumber, oldCall.callType, tempdate, oldCall.nameString, oldCall.callDuration, count);
								SharedUtil.MISSED_ARRAY.remove(k);
								SharedUtil.MISSED_ARRAY.add(newCall);
								break;
							}
						}
						if(!gotOLDMISSEDData)
						{
							CallHistory newCall = new CallHistory(phNumber, callType, callDate, nameString, callDuration,1);
							SharedUtil.MISSED_ARRAY.add(newCall);
						}
						break;
				}
			}
			managedCursor.close();

		}

		/**
		 * Below Android M the internal cacheSize is counted and from Honeycomb the external cache
		 * is added, so on M and later only external cache counts; 2 MB internal and 1 MB external
		 * on Android 5 give 3 MB.
		 */
		private long addPackage(final List<AppsListItem> apps, final PackageStats pStats, final boolean succeeded) {
			long cacheSize = 0;
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
				cacheSize += pStats.cacheSize;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
				cacheSize += pStats.externalCacheSize;
			// A failed or zero-cache result returns 0 so it adds nothing to the total; a package
			// whose info cannot be loaded is left out of the list but its size is still returned.
			if (succeeded && cacheSize > 0)
			{
				try {
					final PackageManager pm = getActivity().getPackageManager();
					final ApplicationInfo info = pm.getApplicationInfo(pStats.packageName, PackageManager.GET_META_DATA);
					apps.add(new AppsListItem(pStats.packageName, pm.getApplicationLabel(info).toString(), pm.getApplicationIcon(pStats.packageName),
							cacheSize, pStats.codeSize, pStats.dataSize, pStats.externalDataSize, pStats.externalDataSize));
				} catch (final PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}
			} // if
			else
				cacheSize = 0;

			return cacheSize;
		}

		/**
		 * Completion and cancellation both go through finalizeTask, which ignores the result
		 * value.
		 */
		@Override
		protected void onPostExecute(Boolean result)
		{
			finalizeTask();
		}

		@Override
		protected void onCancelled()
		{
			finalizeTask();
		}

		/**
		 * Runs after both normal completion and cancellation. The progress overlay is hidden only
		 * while this is still the current task, so a replaced task leaves its successor's alone.
		 */
		private void finalizeTask()
		{
			if (mTaskClean == this)
			{
				mProgressBarLayout.setVisibility(View.GONE);
				mTaskClean = null;
			}
		}

		/**
		 * Deletes depth-first, children before the folder, because a non-empty folder cannot be
		 * deleted; with directoryOnly a plain file at the path is left alone.
		 */
		private boolean deleteDirectory(final File file, final boolean directoryOnly)
		{
			boolean result = true;

			if (isExternalStorageWritable())
			{
				// A missing path counts as success, and the return value of delete() is not
				// checked, so false comes only from unmounted storage or a failing child.
				if (file != null && file.exists() && (!directoryOnly || file.isDirectory()))
				{
					if (file.isDirectory())
					{
						final File[] children = file.listFiles();
						if (children != null)
						{
							for (final File child : children) {
								if (!deleteDirectory(child, false))
									return false;
							} // for
						} // if
					} // if

					file.delete();
				} // if
			} // if
			else
				result = false;

			return result;
		}

		private boolean isExternalStorageWritable() {
			// MEDIA_MOUNTED means mounted with read and write access; a read-only mount gives a
			// different state and returns false.
			final String state = Environment.getExternalStorageState();
			if (Environment.MEDIA_MOUNTED.equals(state))
				return true;
			return false;
		}

	}

	private void disableButtons()
	{
		// Sets the Clean gate and swaps both backgrounds; the Analyze listener checks no flag, so
		// its background change is only visual.
		mIsCleanButtonDisabled = true;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			mCleanButton.setBackground(getResources().getDrawable(R.drawable.dashboard_disablebuttonstyle, getActivity().getTheme()));
			mAnalyseButton.setBackground(getResources().getDrawable(R.drawable.dashboard_disable_analyze_buttonstyle, getActivity().getTheme()));
		}
		else
		{
			mCleanButton.setBackground(getResources().getDrawable(R.drawable.dashboard_disablebuttonstyle));
			mAnalyseButton.setBackground(getResources().getDrawable(R.drawable.dashboard_disable_analyze_buttonstyle));
		}
	}

	private void finalizeAfterResults()
	{
		Activity activity = getActivity();
		if(activity!=null)
		{
			// Restores the post-scan defaults, cache selected and call logs not, and enables
			// Clean.
			mIsCallLogsCheckBoxSelected = false;
			mIsCacheCheckBoxSelected = true;
			mCacheCheckBox.setSelected(true);
			mCallLogsCheckBox.setSelected(false);
			mIsCleanButtonDisabled = false;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				mCleanButton.setBackground(getResources().getDrawable(R.drawable.dashboard_buttonstyle, getActivity().getTheme()));
				mAnalyseButton.setBackground(getResources().getDrawable(R.drawable.dashboard_analyse_buttonstyle, getActivity().getTheme()));
			} else {
				mCleanButton.setBackground(getResources().getDrawable(R.drawable.dashboard_buttonstyle));
				mAnalyseButton.setBackground(getResources().getDrawable(R.drawable.dashboard_analyse_buttonstyle));
			}
			mDevicesLayout.setVisibility(View.VISIBLE);
			// Persists the time, rating, memory and storage values; mAnalyzedState and the memory
			// fields were set by updateStorageAndRAMData just before.
			SharedUtil.setHomeScreenOpenedFirstTimeState(false);
			SharedUtil.putLastAnalyzedData(System.currentTimeMillis());
			SharedUtil.putLastAnalyzedDataState(mAnalyzedState);
			SharedUtil.setLastScannedFreeMemory(freeMemory);
			SharedUtil.setLastScannedTotalMemory(totalMemory);
			SharedUtil.setLastScannedTotalStorage(total);
			SharedUtil.setLastScannedUsedStorage(used);

			// Set last, after everything else is stored, so a reader that sees it also finds the
			// saved values.
			SharedUtil.mIsScanResultsAvailable = true;
		}
	}

	public void ScanCancelled() {
		Activity activity = getActivity();
		if(activity!=null)
		{
			// Replaces the running-process count with the cancelled note and restores the Analyze
			// button's look.
			mRunningProcessTextView.setVisibility(View.GONE);
			mRunningProcessValueTextView.setVisibility(View.GONE);
			mScanCancelledTextView.setVisibility(View.VISIBLE);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				mAnalyseButton.setBackground(getResources().getDrawable(R.drawable.dashboard_analyse_buttonstyle, getActivity().getTheme()));
			} else {
				mAnalyseButton.setBackground(getResources().getDrawable(R.drawable.dashboard_analyse_buttonstyle));
			}
			// After a cancel, Clean is enabled only if a checkbox is still selected; the scan's
			// reset cleared the cache selection.
			checkCleanButtonCondition();
		}
	}

	private void checkCleanButtonCondition() {
		// Clean is enabled when at least one of the two checkboxes is selected; this is the only
		// place besides disableButtons and finalizeAfterResults that changes the gate.
		if(mIsCacheCheckBoxSelected || mIsCallLogsCheckBoxSelected)
		{
			mIsCleanButtonDisabled = false;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				mCleanButton.setBackground(getResources().getDrawable(R.drawable.dashboard_buttonstyle, getActivity().getTheme()));
			} else {
				mCleanButton.setBackground(getResources().getDrawable(R.drawable.dashboard_buttonstyle));
			}
		}
		else
		{
			mIsCleanButtonDisabled = true;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				mCleanButton.setBackground(getResources().getDrawable(R.drawable.dashboard_disablebuttonstyle, getActivity().getTheme()));
			} else {
				mCleanButton.setBackground(getResources().getDrawable(R.drawable.dashboard_disablebuttonstyle));
			}
		}
	}
}

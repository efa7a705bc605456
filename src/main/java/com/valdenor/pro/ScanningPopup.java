/*
 * Shows a screen-sized scanning popup with an animated meter and runs a multi-phase device scan on
 * an AsyncTask, filling static lists in SharedUtil and passing totals to ScanResultsFragment. The
 * constructor shows the popup, and 10 ms later StartJob executes the task and starts a 200 ms
 * meter loop. doInBackground runs its phases in a fixed order: app caches, call log, installed
 * apps, running processes, downloads, empty folders, then storage and RAM. It checks isCancelled
 * between phases and publishes a code after each one, which onProgressUpdate turns into a fragment
 * update and a new status text. Whether the task is cancelled or ends normally, finishTask stops
 * the meter, dismisses the popup and notifies the fragment.
 */
package com.valdenor.pro;

import android.Manifest;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.RemoteException;
import android.provider.CallLog;
import android.support.v4.app.ActivityCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valdenor.entity.FileModelExt;
import com.valdenor.model.App_manager_model;
import com.valdenor.model.AppsListItem;
import com.valdenor.model.CallHistory;
import com.valdenor.model.FileModel;
import com.valdenor.service.FileService;
import com.valdenor.utilities.DeviceConfiguration;
import com.valdenor.utilities.GetAllApplicationIfo;
import com.valdenor.utilities.StorageUtils;
import com.valdenor.utilities.Utils;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

/**
 * Owns the popup and the scan task for one scan; a new instance is needed for each scan, because
 * the task is created once in the constructor and an AsyncTask can be executed only once.
 */
public class ScanningPopup {
    /*
    /   Instance variables to hold reference of data
    /
    */
    private Context mContext = null;

    /**
     * Root of the inflated scanningpopup layout; the views below are all looked up inside it.
     */
    private View messageAlertParentView = null;
    private PopupWindow popupMessage = null;
    private RelativeLayout alertViewParentLayout = null;
    /**
     * Image that the meter loop swaps between four status images every 200 ms.
     */
    private ImageView analyze_meter = null;
    /**
     * Status line that onPreExecute and onProgressUpdate rewrite as each phase starts.
     */
    private TextView mScanningTextView = null;

    private Button alertCancelButton = null;


    /**
     * Set to null by CancelTask and by finishTask, so a null here means the scan has ended or was
     * cancelled, and StartJob will not run it.
     */
    public ScanningAsyncClass asyncClassObj = null;
    /**
     * Index of the next meter image, kept in the range 0 to 3 by the meter runnable.
     */
    private int meterIndex = 0;

    /**
     * Once set by CancelTask it is never cleared here, so later cancel calls on the same popup do
     * nothing.
     */
    private volatile boolean mIsStopScanning = false;


    /**
     * Created in StartJob; finishTask uses it to stop the meter runnable.
     */
    private Handler meterHandler = null;

    /**
     * Receives every progress update, the permission waits and the end-of-scan calls.
     */
    private ScanResultsFragment scanFragment = null;

    private RelativeLayout parentLayout = null;

    /**
     * Set before each wait for a runtime permission answer.
     */
    private boolean mIsWaitingforPermissionPause = false;

    /*
    / Method to Initialize the components
    / Implemented the logic for displaying the Alert popup Window
    */
    public ScanningPopup(Context context, RelativeLayout parent, ScanResultsFragment scanFragment) {

        // Keep the context in local variable
        mContext = context;

        // setting layout for popup window
        final LayoutInflater layoutInflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with a null parent because the view is handed to a PopupWindow rather than
        // attached to a layout.
        messageAlertParentView = layoutInflater.inflate(R.layout.scanningpopup, null);

        this.parentLayout = parent;

        this.scanFragment = scanFragment;

        // adding references to layout
        alertViewParentLayout = (RelativeLayout) messageAlertParentView
                .findViewById(R.id.alertViewParentLayout);

        analyze_meter = (ImageView) messageAlertParentView.findViewById(R.id.analyze_meter);
        mScanningTextView = (TextView) messageAlertParentView.findViewById(R.id.ScanningTextView);

        alertCancelButton = (Button) messageAlertParentView.findViewById(R.id.alertCancelButton);

        alertCancelButton.setOnClickListener(alertCancelButtonClickListener);


        // setting layout size of Alert view
        int screenWidthDP = (int) DeviceConfiguration.getsharedInstance(mContext).getScreenWidthinDP_notFull(mContext);
        // Width uses the non-full screen measure and height the full one; both are in dp here and
        // are converted to pixels below.
        int screenHeightDP = (int) DeviceConfiguration.getsharedInstance(mContext).getScreenHeightinDP_Full(mContext);

        // PopupWindow sizes are in pixels, so each dp value is converted before use; for example,
        // 360 dp on a density-2 screen becomes 720 px.
        screenWidthDP = (int) DeviceConfiguration.getsharedInstance(mContext)
                .convertDpToPixel(screenWidthDP, mContext);
        screenHeightDP = (int) DeviceConfiguration.getsharedInstance(mContext)
                .convertDpToPixel(screenHeightDP, mContext);
        // The popup root is alertViewParentLayout, not the whole inflated view, so only that
        // subtree is shown.
        popupMessage = new PopupWindow(alertViewParentLayout, screenWidthDP,
                screenHeightDP);

        // setting content view of pop-up
        popupMessage.setContentView(alertViewParentLayout);
        popupMessage.setAnimationStyle(R.style.PopupWindowAnimation);
        // Not touchable outside and focusable, so taps outside do not dismiss it and the back key
        // and input go to the popup while the scan runs.
        popupMessage.setOutsideTouchable(false);
        popupMessage.setFocusable(true);
        // Centred over the parent layout with no offset.
        popupMessage.showAtLocation(parent, Gravity.CENTER, 0, 0);


        // Created here but not executed until StartJob runs.
        asyncClassObj = new ScanningAsyncClass();



        // The 10 ms delay lets the constructor return and the popup appear before the task starts;
        // the Handler uses the looper of the thread that runs the constructor.
        new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // By this time a cancel may already have cleared asyncClassObj, in which case
                    // StartJob does nothing.
                    StartJob();

                }
        }, 10);

    }

    /* cancel button listener, Its used to
     / close the alert view
    */
    public void cancelButtonClickListener() {
        // Dismisses only if still showing, so finishTask can call this even after the popup has
        // gone.
        if (popupMessage.isShowing())
            popupMessage.dismiss();
    }

    /**
     * The cancel button does not dismiss the popup itself; it cancels the task, and onCancelled
     * later runs finishTask, which dismisses it.
     */
    private View.OnClickListener alertCancelButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            CancelTask();

        }
    };

    /**
     * Cancels the scan at most once per popup. The volatile flag makes repeat calls do nothing,
     * and asyncClassObj is cleared so StartJob cannot start it afterwards.
     */
    public void CancelTask(){
        if (!mIsStopScanning ) {

            mIsStopScanning = true;

            if (asyncClassObj != null){
                // Passing true interrupts the worker thread, so a latch await in progress throws
                // InterruptedException and doInBackground stops; between phases the isCancelled
                // checks stop it instead.
                asyncClassObj.cancel(true);
                asyncClassObj = null;
            }

        }


    }

    /**
     * Starts the scan and the meter animation together; it does nothing if the task was cancelled
     * before the delayed call arrived.
     */
    private  void StartJob(){
        if ( asyncClassObj != null) {
            // execute runs onPreExecute on this thread before doInBackground starts, so the
            // reflective method and helpers are set up first.
            asyncClassObj.execute();
            meterHandler = new Handler();
            // The meter runnable shows image meterIndex, then advances it and reposts itself,
            // giving a cycle of critical, poor, fair and good every 800 ms.
            meterHandler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    // Each index picks one image; the SDK check chooses the same resource on both
                    // sides.
                    if (meterIndex == 0) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            analyze_meter.setBackgroundResource(R.mipmap.criticalstatus);
                        } else
                            analyze_meter.setBackgroundResource(R.mipmap.criticalstatus);
                    } else if (meterIndex == 1) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            analyze_meter.setBackgroundResource(R.mipmap.poorstatus);
                        } else
                            analyze_meter.setBackgroundResource(R.mipmap.poorstatus);
                    } else if (meterIndex == 2) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            analyze_meter.setBackgroundResource(R.mipmap.fairstatus);
                        } else
                            analyze_meter.setBackgroundResource(R.mipmap.fairstatus);
                    } else if (meterIndex == 3) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            analyze_meter.setBackgroundResource(R.mipmap.goodstatus);
                        } else
                            analyze_meter.setBackgroundResource(R.mipmap.goodstatus);
                    }

                    // Wraps 3 back to 0, so the sequence runs 0, 1, 2, 3, 0 and so on.
                    meterIndex++;

                    if (meterIndex > 3)
                        meterIndex = 0;

                    // Reposts itself until finishTask removes it when the scan ends or is
                    // cancelled.
                    meterHandler.postDelayed(this, 200);

                }
            }, 200);
        }
    }

     /**
      * Runs every scan phase off the UI thread and holds the totals that onProgressUpdate hands to
      * the fragment. Its counters are written on the worker thread and read on the UI thread after
      * each publishProgress.
      */
     private class ScanningAsyncClass  extends AsyncTask<Void,Integer,Void>{

        /**
         * Sum of the cache bytes of every app that addPackage listed; updated inside the CacheApps
         * lock because the stats callbacks can run on other threads.
         */
        private  long mCacheSize = 0;
        /**
         * Number of apps with a non-zero cache, taken from the size of CacheApps once all
         * callbacks are in.
         */
        private  int mAppCount = 0;
        private  int totalCallLogs = 0;
        private int totalHistoryCount = 0;
        private long allAppSizes = 0;
        private int totalApps = 0;
        private int totalDownloadFilesCount = 0;
        private long totalDownloadFileSize = 0;
        /**
         * Hidden PackageManager method found by reflection in onPreExecute; both the cache phase
         * and the process size phase call it through invoke.
         */
        private Method mGetPackageSizeInfoMethod;
        /**
         * Helper used only in the storage phase to read the total and used sizes of each storage
         * path.
         */
        private Utils mutils = null;

        private ActivityManager activityManager;



        /**
         * Used and total storage text from the last storage path read; both strings are passed to
         * the fragment as they are.
         */
        private String used;
        private String total;
        /**
         * Used storage as a percentage of total for the last storage path in the list.
         */
        private double internalStoragePercentage = 0;
        /**
         * Whole-number percentage of RAM in use, computed with long division in
         * getStorageandRAMData.
         */
        private double ram_percentage = 0;
        private long totalMemory = 0;
        private long usedMemory = 0;
        private long freeMemory = 0;

        /**
         * Runs on the UI thread before the background work. Any exception is swallowed, so a field
         * that fails to set stays null.
         */
        @Override
        protected void onPreExecute() {
            try {
                mutils = new Utils(mContext);
                // doInBackground later reads the app lists from this shared instance in
                // getAllApps.
                SharedUtil.appInfo = new GetAllApplicationIfo(mContext);
                mScanningTextView.setText("Collecting : Cache Information...");
                // Kept for the running-process phase, which asks it for running app processes.
                activityManager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
                // getPackageSizeInfo is found by reflection and called through
                // mGetPackageSizeInfoMethod. On a platform without it the exception is swallowed
                // and the field stays null, so the cache phase asks no package.
                mGetPackageSizeInfoMethod = mContext.getPackageManager().getClass().getMethod("getPackageSizeInfo", String.class, IPackageStatsObserver.class);
            }
            catch (Exception e){

            }
        }

        /**
         * Runs the phases in order on the worker thread. Each later phase runs only if the task is
         * not cancelled, and a progress code is published after each phase.
         */
        @Override
        protected Void doInBackground(Void... voids) {
            // Counters are reset so the totals reflect only this run.
            mCacheSize = 0;
            mAppCount = 0;
            totalCallLogs = 0;
            totalHistoryCount = 0;
            allAppSizes = 0;
            totalApps = 0;
            totalDownloadFilesCount = 0;
            totalDownloadFileSize = 0;
            // Without the reflective method the package list is empty, so the latch starts at
            // zero, await returns at once and the cache total stays 0.
            final List<ApplicationInfo> packages = mGetPackageSizeInfoMethod == null ? new ArrayList<ApplicationInfo>()
                    : mContext.getPackageManager().getInstalledApplications(PackageManager.GET_META_DATA);
            // One count per package; await below returns only after every package's callback has
            // counted down.
            final CountDownLatch countDownLatch = new CountDownLatch(packages.size());
            // Cleared before any callback can add to it, so the list holds only this scan's
            // results.
            SharedUtil.CacheApps.clear();

            try {

                for (final ApplicationInfo pkg : packages) {
                    // The call returns before the stats arrive; the observer callback adds the
                    // result later, which is why a latch is needed.
                    mGetPackageSizeInfoMethod.invoke(mContext.getPackageManager(), pkg.packageName, new IPackageStatsObserver.Stub() {
                        public void onGetStatsCompleted(PackageStats pStats, boolean succeeded) throws RemoteException {
                            // Callbacks can arrive on threads other than this loop, so the list
                            // and the running total are updated under one lock.
                            synchronized (SharedUtil.CacheApps) {
                                mCacheSize += addPackage(SharedUtil.CacheApps, pStats, succeeded);

                            }
                            // Counts down even when a package is not listed, so a failed or
                            // zero-cache package does not block the await.
                            synchronized (countDownLatch) {
                                countDownLatch.countDown();
                            }
                        }
                    });
                }


                // Blocks until every package has reported; a cancel interrupts this wait, and the
                // catch below then skips all later phases.
                countDownLatch.await();



                // Kept in SharedUtil so the total remains available after this task is gone.
                SharedUtil.mTotalCacheSize = mCacheSize;

                mAppCount = SharedUtil.CacheApps.size();

                // Code 1 makes onProgressUpdate send the app count and cache total to the
                // fragment.
                publishProgress(1);

                if ( !isCancelled()) {

                    // Can block the worker while a permission request is answered.
                    getCallDetails();

                    publishProgress(2);

                    if (!isCancelled()) {

                        getAllApps();

                        // Code 4 goes straight after code 2; no code 3 is published in this
                        // sequence.
                        publishProgress(4);

                        if ( !isCancelled()) {

                            getRunningProcess();

                            publishProgress(5);

                            if ( !isCancelled()) {
                                getDownloadData();
                                publishProgress(6);

                                if (!isCancelled()) {
                                    getEmptyFolderData();
                                    publishProgress(7);

                                    if (!isCancelled()){
                                        getStorageandRAMData();
                                        publishProgress(8);
                                    }
                                }
                            }
                        }
                    }
                }

            } catch (InvocationTargetException | InterruptedException | IllegalAccessException e) {
                // An invoke failure or an interrupt lands here and ends the work. onPostExecute
                // still runs if the task was not cancelled, so the popup still closes.
                e.printStackTrace();
            }
            return null;
        }


        /**
         * Works out one app's cache bytes and lists the app if it has any. It returns the amount
         * counted, so the caller's running sum covers only listed apps. For example, with
         * cacheSize 2048 and externalCacheSize 1024, the result is 3072 below API 23 and 1024 from
         * API 23 onward.
         */
        private long addPackage(List<AppsListItem> apps, PackageStats pStats, boolean succeeded) {
            long cacheSize = 0;


            // The internal cache size is added only below API 23; from API 23 only the external
            // cache is counted.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                cacheSize += pStats.cacheSize;
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                cacheSize += pStats.externalCacheSize;
            }

            // A failed query or an app with no cache adds nothing and is not listed.
            if (succeeded && cacheSize > 0) {
                try {
                    PackageManager packageManager = mContext.getPackageManager();
                    ApplicationInfo info = packageManager.getApplicationInfo(pStats.packageName, PackageManager.GET_META_DATA);
                    // The label and icon are looked up again by package name; if the package
                    // cannot be found, nothing is listed but the size is still returned.
                    apps.add(new AppsListItem(pStats.packageName, packageManager.getApplicationLabel(info).toString(), packageManager.getApplicationIcon(pStats.packageName), cacheSize, pStats.codeSize, pStats.dataSize, pStats.externalDataSize, pStats.externalDataSize));
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
            } else {
                // Returns 0 for an unlisted package, so mCacheSize matches the apps in the list.
                cacheSize = 0;
            }
            return cacheSize;
        }

        /**
         * Groups the device call log into outgoing, incoming and missed lists, with one entry per
         * phone number in each list. Each entry carries a call count and the newest call date,
         * while totalCallLogs counts every row read.
         */
        private void getCallDetails() {
            // The three lists are cleared first, so a repeated scan does not double the counts,
            // even if permission is refused below.
            SharedUtil.OUTGOING_ARRAY.clear();
            SharedUtil.INCOMING_ARRAY.clear();
            SharedUtil.MISSED_ARRAY.clear();

            if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.READ_CALL_LOG) != PackageManager.PERMISSION_GRANTED) {
                // The dialog needs the fragment's activity, so the fragment must still be attached
                // when this phase runs.
                ActivityCompat.requestPermissions(scanFragment.getActivity(),
                        new String[]{Manifest.permission.READ_CALL_LOG,Manifest.permission.WRITE_CALL_LOG},
                        Homescreen.REQUEST_CODE_ASK_PERMISSIONS);

                // wait for the user's answer to the permission request
                mIsWaitingforPermissionPause = true;

                // The scan continues only once this returns; if the fragment reports the
                // permission as refused, the phase ends with zero calls counted.
                scanFragment.WaitForPermission();

                if ( !scanFragment.mIsCallLogsPermissionGranted )
                    return;
            }

            // A null projection returns every column; only the five indexes below are read.
            Cursor managedCursor = mContext.getContentResolver().query(CallLog.Calls.CONTENT_URI,
                    null, null, null, null);

            int number = managedCursor.getColumnIndex(CallLog.Calls.NUMBER);
            int name = managedCursor.getColumnIndex(CallLog.Calls.CACHED_NAME);
            int type = managedCursor.getColumnIndex(CallLog.Calls.TYPE);
            int date = managedCursor.getColumnIndex(CallLog.Calls.DATE);
            int duration = managedCursor.getColumnIndex(CallLog.Calls.DURATION);


            // Each row counts toward the total even if its type is none of the three handled
            // below.
            while (managedCursor.moveToNext()) {
                totalCallLogs++;
                String phNumber = managedCursor.getString(number);
                String callType = managedCursor.getString(type);
                String callDate = managedCursor.getString(date);
                String nameString = managedCursor.getString(name);
                String callDuration = managedCursor.getString(duration);
                // The type column is parsed as an int; rows with other types fall through the
                // switch and are only counted.
                int dircode = Integer.parseInt(callType);
                // All three cases merge the same way. If the number already has an entry in the
                // list, its count grows by one and the later of the two dates is kept. Otherwise a
                // new entry with count 1 is added. For example, outgoing calls to one number at
                // times 1000 and 3000 give one entry with count 2 and date 3000.
                switch (dircode) {
                    case CallLog.Calls.OUTGOING_TYPE:


                         boolean gotOLDData = false;

                         // A linear search by number, matched without regard to case, so each
                         // number appears at most once per list.
                         for ( int k = 0; k < SharedUtil.OUTGOING_ARRAY.size(); k++){

                             CallHistory oldCall = SharedUtil.OUTGOING_ARRAY.get(k);

                             if ( oldCall.phNumber.equalsIgnoreCase(phNumber)) {
                                 gotOLDData = true;

                                 // The name, type and duration of the first-seen call are kept;
                                 // only the count and the date change.
                                 int count = oldCall.count +1;

                                 //check for greater date
                                 String tempdate = "";

                                 // Call dates are stored as text and parsed to longs to compare
                                 // them.
                                 long oldDate = Long.valueOf(oldCall.callDate);
                                 long newDate = Long.valueOf(callDate);

                                 if ( newDate > oldDate)
                                     tempdate = callDate;
                                 else
                                     tempdate = oldCall.callDate;

                                 CallHistory newCall = new CallHistory(oldCall.phNumber, oldCall.callType, tempdate, oldCall.nameString, oldCall.callDuration, count);

                                 // The old entry is removed and the updated one appended, so the
                                 // most recently merged number moves to the end of the list.
                                 SharedUtil.OUTGOING_ARRAY.remove(k);
                                 SharedUtil.OUTGOING_ARRAY.add(newCall);
                                 break;
                             }
                         }

                         // First call seen for this number in this direction.
                         if ( !gotOLDData) {
                             CallHistory newCall = new CallHistory(phNumber, callType, callDate, nameString, callDuration, 1);
                             SharedUtil.OUTGOING_ARRAY.add(newCall);
                         }

                        break;
                    // Same merge as the outgoing case, applied to the incoming list.
                    case CallLog.Calls.INCOMING_TYPE:

                        boolean gotOLDINData = false;

                        for ( int k = 0; k < SharedUtil.INCOMING_ARRAY.size(); k++){

                            CallHistory oldCall = SharedUtil.INCOMING_ARRAY.get(k);

                            if ( oldCall.phNumber.equalsIgnoreCase(phNumber)) {
                                gotOLDINData = true;

                                int count = oldCall.count +1;

                                //check for greater date
                                String tempdate = "";
                                long oldDate = Long.valueOf(oldCall.callDate);
                                long newDate = Long.valueOf(callDate);

                                if ( newDate > oldDate)
                                    tempdate = callDate;
                                else
                                    tempdate = oldCall.callDate;

                                CallHistory newCall = new CallHistory(oldCall.phNumber, oldCall.callType, tempdate, oldCall.nameString, oldCall.callDuration, count);

                                SharedUtil.INCOMING_ARRAY.remove(k);
                                SharedUtil.INCOMING_ARRAY.add(newCall);
                                break;
                            }
                        }

                        if ( !gotOLDINData) {
                            CallHistory newCall = new CallHistory(phNumber, callType, callDate, nameString, callDuration, 1);
                            SharedUtil.INCOMING_ARRAY.add(newCall);
                        }

                        break;
                    // Same merge again, applied to the missed-call list.
                    case CallLog.Calls.MISSED_TYPE:
                        boolean gotOLDMISSEDData = false;

                        for ( int k = 0; k < SharedUtil.MISSED_ARRAY.size(); k++){

                            CallHistory oldCall = SharedUtil.MISSED_ARRAY.get(k);

                            if ( oldCall.phNumber.equalsIgnoreCase(phNumber)) {
                                gotOLDMISSEDData = true;

                                int count = oldCall.count +1;

                                //check for greater date
                                String tempdate = "";
                                long oldDate = Long.valueOf(oldCall.callDate);
                                long newDate = Long.valueOf(callDate);

                                if ( newDate > oldDate)
                                    tempdate = callDate;
                                else
                                    tempdate = oldCall.callDate;

                                CallHistory newCall = new CallHistory(oldCall.phNumber, oldCall.callType, tempdate, oldCall.nameString, oldCall.callDuration, count);

                                SharedUtil.MISSED_ARRAY.remove(k);
                                SharedUtil.MISSED_ARRAY.add(newCall);
                                break;
                            }
                        }

                        if ( !gotOLDMISSEDData) {
                            CallHistory newCall = new CallHistory(phNumber, callType, callDate, nameString, callDuration, 1);
                            SharedUtil.MISSED_ARRAY.add(newCall);
                        }
                        break;
                }
            }
            // Closed after the loop; the early permission return happens before the cursor is
            // opened.
            managedCursor.close();

        }

        private void getHistory() {
            if ( Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            }
        }


        /**
         * Fills the installed and system app lists and their totals from the shared app-info
         * helper set up in onPreExecute.
         */
        private void getAllApps() {

            // Cleared first, so if appInfo is null the lists stay empty and the totals stay 0.
            SharedUtil.installApps.clear();
            SharedUtil.systemApps.clear();

                // getAllAppInfo must run before the getters below, because they read what it
                // gathered.
                if (SharedUtil.appInfo != null) {
                    SharedUtil.appInfo.getAllAppInfo(mContext);
                    SharedUtil.installApps.addAll(SharedUtil.appInfo.getAppsUser());
                    SharedUtil.systemApps.addAll(SharedUtil.appInfo.getSysApp());

                    // The count and size cover user and system apps together.
                    totalApps = SharedUtil.installApps.size() + SharedUtil.systemApps.size();
                    allAppSizes = SharedUtil.appInfo.getTotalInstallAppSizes() + SharedUtil.appInfo.getTotalSystemAppSizes();
                }

        }

        /**
         * Builds the running user and system process lists and then fills in each entry's sizes
         * through the reflective stats call. The app's own packages are left out of both lists.
         */
        private void getRunningProcess() {
            // Cleared first, so the lists hold only this run's processes.
            SharedUtil.RunningSystemProcess.clear();
            SharedUtil.RunningUserProcess.clear();
            final PackageManager pm = mContext.getPackageManager();
            PackageInfo pkgInfo;


            // Set when the process list reports nothing but this app, which makes the method use
            // ProcessManager instead.
            boolean advancedSearch = false;
            List<ActivityManager.RunningAppProcessInfo> tasks = activityManager.getRunningAppProcesses();

            // On API 21 and later, if only one process comes back and its first package starts
            // with this app's package name, the alternate ProcessManager listing is used.
            if (tasks != null && tasks.size() > 0)
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP &&
                        tasks.size() == 1) {
                    ActivityManager.RunningAppProcessInfo stats = tasks.get(0);
                    String[] process = stats.pkgList;
                    if (process != null && process.length > 0) {

                        String packageName = process[0];
                        if (packageName.startsWith(mContext.getPackageName()))
                            advancedSearch = true;
                    }
                }

            // Both branches sort each package into the system or user list by FLAG_SYSTEM and
            // record its icon, label, name, version and install time.
            if (advancedSearch) {


                List<ProcessManager.Process> processes = ProcessManager.getRunningApps();


                for (ProcessManager.Process process : processes) {
                    try {
                        // Packages that cannot be looked up are skipped.
                        pkgInfo = mContext.getPackageManager().getPackageInfo(process.getPackageName(), PackageManager.GET_ACTIVITIES);
                    } catch (Exception e) {

                        continue;
                    }
                    if (pkgInfo == null)
                        continue;

                    // Any package whose name starts with this app's package name is left out.
                    if (process.getPackageName().startsWith(mContext.getPackageName()))
                        continue;
                    if (isSystemPackage(pkgInfo)) {
                        App_manager_model appalication = new App_manager_model();
                        appalication.setIcon(pkgInfo.applicationInfo.loadIcon(pm));
                        appalication.setLable(pkgInfo.applicationInfo.loadLabel(pm).toString());
                        appalication.setPackagename(pkgInfo.packageName);
                        appalication.setVersionName(pkgInfo.versionName);
                        appalication.setFirstInstallTime(pkgInfo.firstInstallTime);
                        SharedUtil.RunningSystemProcess.add(appalication);
                    } else {
                        App_manager_model appalication = new App_manager_model();
                        appalication.setIcon(pkgInfo.applicationInfo.loadIcon(pm));
                        appalication.setLable(pkgInfo.applicationInfo.loadLabel(pm).toString());
                        appalication.setPackagename(pkgInfo.packageName);
                        appalication.setVersionName(pkgInfo.versionName);
                        appalication.setFirstInstallTime(pkgInfo.firstInstallTime);
                        SharedUtil.RunningUserProcess.add(appalication);
                    }
                }
            } else {
                // In this branch only the first package of each process is used.
                if (tasks != null && tasks.size() > 0) {
                    for (int i = 0; i < tasks.size(); i++) {
                        ActivityManager.RunningAppProcessInfo stats = tasks.get(i);
                        String[] process = stats.pkgList;
                        if (process != null && process.length > 0) {

                            String packageName = process[0];
                            if (packageName.startsWith(mContext.getPackageName()))
                                continue;

                            // Always true after the length check above.
                            if (stats.pkgList.length != 0) {
                                try {
                                    pkgInfo = pm.getPackageInfo(stats.pkgList[0], PackageManager.GET_ACTIVITIES);
                                } catch (PackageManager.NameNotFoundException e) {
                                    e.printStackTrace();
                                    continue;
                                }

                                if (isSystemPackage(pkgInfo)) {
                                    App_manager_model appalication = new App_manager_model();
                                    appalication.setIcon(pkgInfo.applicationInfo.loadIcon(pm));
                                    appalication.setLable(pkgInfo.applicationInfo.loadLabel(pm).toString());
                                    appalication.setPackagename(pkgInfo.packageName);
                                    appalication.setVersionName(pkgInfo.versionName);
                                    appalication.setFirstInstallTime(pkgInfo.firstInstallTime);
                                    SharedUtil.RunningSystemProcess.add(appalication);
                                } else {
                                    App_manager_model appalication = new App_manager_model();
                                    appalication.setIcon(pkgInfo.applicationInfo.loadIcon(pm));
                                    appalication.setLable(pkgInfo.applicationInfo.loadLabel(pm).toString());
                                    appalication.setPackagename(pkgInfo.packageName);
                                    appalication.setVersionName(pkgInfo.versionName);
                                    appalication.setFirstInstallTime(pkgInfo.firstInstallTime);
                                    SharedUtil.RunningUserProcess.add(appalication);
                                }
                            }
                        }
                    }
                }
            }

            // Sizes are filled in by async callbacks, so each list gets its own latch. The user
            // list is waited on fully before the system list's requests begin.
            try {
                // A list with no entries gives a zero count, and its await returns at once.
                final CountDownLatch countDownLatch = new CountDownLatch(SharedUtil.RunningUserProcess.size());
                 for (final App_manager_model model : SharedUtil.RunningUserProcess) {
                    // The model is captured by the callback, which writes the sizes straight into
                    // that list entry.
                    mGetPackageSizeInfoMethod.invoke(pm, model.getPackagename(), new IPackageStatsObserver.Stub() {
                        public void onGetStatsCompleted(PackageStats pStats, boolean succeeded) {
                            addPackage(pStats, succeeded, model);

                            synchronized (countDownLatch) {
                                countDownLatch.countDown();
                            }
                        }
                    });
                }

                // Blocks until each user process has reported; any exception in this block,
                // including an interrupt from a cancel, is swallowed, and the phase ends without
                // the remaining sizes.
                countDownLatch.await();

                final CountDownLatch SystemcountDownLatch = new CountDownLatch(SharedUtil.RunningSystemProcess.size());
                for (final App_manager_model model : SharedUtil.RunningSystemProcess) {
                    mGetPackageSizeInfoMethod.invoke(pm, model.getPackagename(), new IPackageStatsObserver.Stub() {
                        public void onGetStatsCompleted(PackageStats pStats, boolean succeeded) {
                            addPackage(pStats, succeeded, model);

                            synchronized (SystemcountDownLatch) {
                                SystemcountDownLatch.countDown();
                            }
                        }
                    });
                }

                SystemcountDownLatch.await();


            }
            catch (Exception e){

            }


        }

        /**
         * True when the package carries the system flag; the running-process phase uses it to
         * choose a list.
         */
        private boolean isSystemPackage(PackageInfo pkgInfo) {
            return (pkgInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
        }


        /**
         * Writes one running package's sizes into its list entry. The total is code plus cache
         * plus data plus external data; for example, code 10, cache 3, data 5 and external 2 give
         * 20.
         */
        private void addPackage(PackageStats pStats, boolean succeeded, App_manager_model model) {
            long cacheSize = 0;


            // The cache rule is the same as in the other addPackage: internal cache only below API
            // 23, plus external cache from API 11.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                cacheSize += pStats.cacheSize;
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                cacheSize += pStats.externalCacheSize;
            }

            // On a failed query the entry keeps whatever sizes it already had.
            if (succeeded) {
                try {
                    PackageManager packageManager = mContext.getPackageManager();
                    // Used only as a check that the package still exists; if it does not, the
                    // exception skips all the setters.
                    packageManager.getApplicationInfo(pStats.packageName, PackageManager.GET_META_DATA);

                    model.setSize(pStats.codeSize + cacheSize + pStats.dataSize + pStats.externalDataSize);
                    model.setCacheSize(cacheSize);
                    model.setAppSize(pStats.codeSize);
                    model.setDataSize(pStats.dataSize);
                    model.setExtDataSize(pStats.externalDataSize);
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
            }

        }


        /**
         * Counts every file under the public Downloads folder, at any depth, and then asks
         * FileService for its saved records of that folder. The records go into
         * SharedUtil.DownloadDataList.
         */
        private void getDownloadData() {
            // Reset to null, which stays as the result when permission is refused, when the folder
            // cannot be listed, or when FileService returns nothing.
            SharedUtil.DownloadDataList = null;
            // Same permission wait as the call-log phase, for external storage read and write.
            if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(scanFragment.getActivity(),
                        new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        Homescreen.REQUEST_CODE_ASK_EXTERNAL_STORAGE_PERMISSIONS);

                // wait for the user's answer to the permission request
                mIsWaitingforPermissionPause = true;

                scanFragment.WaitForPermission();

                if ( !scanFragment.mIsStorageReadPermissionGranted )
                    return;
            }

            File DownloadDirectory = Environment
                    .getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);

           if (DownloadDirectory != null) {
               if ( DownloadDirectory.exists()){
                   File[] files = DownloadDirectory.listFiles();

                   // A folder that cannot be listed ends the phase with zero files and skips the
                   // FileService lookup.
                   if ( files == null)
                       return;

                   // Top-level files are counted here and each subfolder is walked recursively;
                   // the count and size keep adding up across both.
                   for ( int i = 0;  i < files.length; i++){
                       File file = files[i];

                       if ( file.isFile()){
                           totalDownloadFilesCount++;
                           totalDownloadFileSize = totalDownloadFileSize + file.length();
                       }
                       else
                           listFilesAndFilesSubDirectories(file.getPath());
                   }
               }
           }


            // look up the saved files under the download directory
            if ( DownloadDirectory != null ) {
                // A new FileService is made per scan; its file records for the folder and its
                // subfolders are converted with FileModelExt.transList.
                FileService mFilesService =  new FileService(mContext);
                List<FileModel> list = mFilesService.getAllFilesByDirAndSubDir(DownloadDirectory.getPath());

                if ( list != null && list.size() > 0)
                    SharedUtil.DownloadDataList = FileModelExt.transList(list);
            }
        }


        /**
         * Walks one folder tree, adding each file to the download count and size; folders that
         * cannot be listed are skipped.
         */
        private void listFilesAndFilesSubDirectories(String directoryName) {
            File directory = new File(directoryName);

            if (directory != null) {
                // get all the files from a directory
                File[] fList = directory.listFiles();
                if (fList != null) {
                    for (File file : fList) {
                        if (file.isFile()) {
                            totalDownloadFilesCount++;
                            totalDownloadFileSize = totalDownloadFileSize + file.length();
                        } else if (file.isDirectory()) {
                            listFilesAndFilesSubDirectories(file.getAbsolutePath());
                        }
                    }
                }
            }
        }

         /**
          * Records empty folders found under the first internal storage location into
          * SharedUtil.EmptyFolderArray. The list is cleared first, so a permission refusal leaves
          * it empty.
          */
         private void getEmptyFolderData(){

             SharedUtil.EmptyFolderArray.clear();

             if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                 ActivityCompat.requestPermissions(scanFragment.getActivity(),
                         new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.WRITE_EXTERNAL_STORAGE},
                         Homescreen.REQUEST_CODE_ASK_EXTERNAL_STORAGE_PERMISSIONS);

                 // wait for the user's answer to the permission request
                 mIsWaitingforPermissionPause = true;

                 scanFragment.WaitForPermission();

                 if ( !scanFragment.mIsStorageReadPermissionGranted )
                     return;
             }


             // Only the first location returned is scanned in this phase.
             ArrayList<String> storages = StorageUtils.getInternalStorageLocation();

             if ( storages != null) {
                 if ( storages.size() > 0){
                     String storage = storages.get(0);

                     File directory = new File(storage);
                     File[] files = directory.listFiles();

                     if ( files!= null && files.length > 0){

                         for ( int i = 0;  i < files.length; i++){
                             File file = files[i];

                             // Plain files at the top level are ignored; only folders are checked.
                             if ( file.isDirectory()){
                                 File[] subcontent = file.listFiles();

                                 // A folder that lists as null or empty is recorded. A folder that
                                 // holds only empty folders is not recorded itself, though its
                                 // children are: for A containing only an empty B, only A/B is
                                 // added.
                                 if ( subcontent == null || subcontent.length == 0)
                                     SharedUtil.EmptyFolderArray.add(file.getPath());
                                 else {
                                     getRecursiveEmptyFolder(file.getPath());
                                 }
                             }
                         }
                     }


                 }
             }
         }

         /**
          * Recursive step of the empty-folder search, applying the same rule one level down. It
          * records empty subfolders and descends into non-empty ones.
          */
         private void getRecursiveEmptyFolder(String directoryName){

             File directory = new File(directoryName);

             if (directory != null) {
                 // get all the files from a directory
                 File[] fList = directory.listFiles();
                 if (fList != null) {
                     for (File file : fList) {
                         if (file.isDirectory()) {

                             File[] subcontent = file.listFiles();

                             // A listing that fails, as well as one with no entries, counts as
                             // empty, so unreadable folders are recorded too.
                             if (subcontent == null || subcontent.length == 0)
                                 SharedUtil.EmptyFolderArray.add(file.getPath());
                             else {
                                 getRecursiveEmptyFolder(file.getPath());
                             }
                         }
                     }
                 }
             }
         }

         /**
          * Reads storage use for each internal storage path and the device RAM figures, storing
          * them in fields for code 8.
          */
         private void getStorageandRAMData(){

             //Storage and RAM
             ArrayList<String> storageList = StorageUtils.getInternalStorageLocation();

             if ( storageList != null) {

                 // Each pass overwrites total, used and the percentage, so after the loop they
                 // describe the last path in the list.
                 for ( int i = 0; i < storageList.size(); i++){

                      String storage = storageList.get(i);
                      total = mutils.getTotalInternalMemorySize(storage);
                      used = mutils.getusedInternalMemorySize(storage);

                     // Only the text before the first space of each size string is parsed as the
                     // number.
                     String [] usedarrayInfo = used.split(" ");
                     String [] totalarrayInfo = total.split(" ");

                      // For example, used 12.5 and total 50 give 12.5 × 100 / 50 = 25 percent.
                      internalStoragePercentage = (Double.parseDouble(usedarrayInfo[0]) * 100) / Double.parseDouble(totalarrayInfo[0]);



                 }
             }

             ActivityManager actManager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
             ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
             actManager.getMemoryInfo(memInfo);

             // availMem is taken as free memory, and used is the rest of the total.
             totalMemory = memInfo.totalMem;
             freeMemory = memInfo.availMem;
             usedMemory = totalMemory - freeMemory;
             // The division is on longs, so the fraction is dropped before the result is stored as
             // a double; for example, 2999 used of 4000 gives 74, not 74.975.
             ram_percentage = (usedMemory * 100) / totalMemory;
         }


         /**
          * Runs on the UI thread for each published code. It sends that phase's totals to the
          * fragment and shows the status text for the next phase.
          */
         @Override
        protected void onProgressUpdate(Integer... values) {
            // Code 1 follows the cache phase. The fragment receives the values of mAppCount and
            // mCacheSize, which the worker set before publishing.
            if ( values[0] == 1){
                scanFragment.updateCacheInfo(mAppCount, mCacheSize);
                mScanningTextView.setText("Collecting : Call logs Information...");
            }
            else if ( values[0] == 2) {
                scanFragment.updateCallLogs(totalCallLogs);
                mScanningTextView.setText("Collecting : Apps Information...");
            }
            else if ( values[0] == 3) {
                scanFragment.updateHistoryCount(totalHistoryCount);
                mScanningTextView.setText("Collecting : Apps Information...");
            }

            else if (values[0] == 4){
                scanFragment.updateAppsCount(totalApps, allAppSizes);
                mScanningTextView.setText("Collecting : Process Information...");
            }
            else if ( values[0] == 5){
                scanFragment.updateProcessCount(SharedUtil.RunningUserProcess.size(),SharedUtil.RunningSystemProcess.size());
                mScanningTextView.setText("Collecting : Downloads Information...");
            }
            else if ( values[0] == 6){
                scanFragment.updateDownloadData(totalDownloadFilesCount,totalDownloadFileSize);
                mScanningTextView.setText("Collecting : Empty Folder Information...");
            }
            else if ( values[0] == 7){
                scanFragment.updateDownloadANDEmptyFolderData(totalDownloadFilesCount,totalDownloadFileSize,SharedUtil.EmptyFolderArray.size());
                mScanningTextView.setText("Analysing Collected Data..");
            }
            else if ( values[0] == 8){
                // Code 8 passes the storage strings, the storage percentage and the RAM figures;
                // no status text follows because it is the last phase.
                scanFragment.updateStorageAndRAMData(total,used,internalStoragePercentage,ram_percentage,totalMemory,usedMemory,freeMemory);
            }

        }

        /**
         * Runs only if the task was not cancelled, including when the worker ended early after an
         * exception.
         */
        @Override
        protected void onPostExecute(Void aVoid) {
            finishTask();
        }

        /**
         * Runs instead of onPostExecute after cancel; the fragment is told about the cancel before
         * the shared cleanup.
         */
        @Override
        protected void onCancelled(Void aVoid) {
            scanFragment.ScanCancelled();
            finishTask();
        }

        /**
         * Cleanup shared by both end paths: it clears the task reference, stops the meter,
         * dismisses the popup and tells the fragment.
         */
        private void finishTask(){
            // With the reference cleared, a later StartJob or CancelTask does nothing with this
            // finished task.
            asyncClassObj = null;
            // removeMessages(0) also removes the meter's runnable, since postDelayed posts it as a
            // message with what 0.
            if ( meterHandler != null)
                meterHandler.removeMessages(0);

            // The popup is dismissed before the fragment is told, so the fragment's handling runs
            // with the popup already closed.
            cancelButtonClickListener();
            scanFragment.finishPopupTask();
        }
    }


}

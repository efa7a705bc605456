/*
 * Runs an app-manager screen with three tabs (installed apps, system apps, APK files), each shown
 * as a fragment in one shared container, plus a sort popup list and a usage-access gate. onCreate
 * wires the views, re-selects a tab whose fragment the fragment manager restored, and posts
 * checkPermission, which either shows a permission alert or adds the fragment for the current tab.
 * A tab click removes the current fragment, switches mCurrentFragment and adds the new one. A sort
 * choice stores the matching enum value and calls doSorting on the current tab's fragment.
 * mCurrentFragment decides the popup's rows, ticks and height, and which fragment is removed or
 * sorted.
 */
package com.valdenor.pro;

import android.annotation.TargetApi;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valdenor.utilities.DeviceConfiguration;

import java.util.Calendar;
import java.util.List;

public class AppManager_Activity extends AppCompatActivity {
    private TextView heading;
    private ImageView mBackButton = null;
    private ImageView mSortingButton = null;
    private RelativeLayout mSortingBackLayout = null;
    private ListView mSortingListView = null;
    private RelativeLayout mTabLayout = null;
    private SortingListViewAdapter sortingadapter = null;
    private RelativeLayout mProgressBarLayout = null;
    private RelativeLayout mMainTopBarRelLayout = null;
    private RelativeLayout mfragmentContainer = null;

    private RelativeLayout mInstalledAppTabLayout = null;
    private LinearLayout mInstalledTabSelectionLayout = null;
    private RelativeLayout mSystemAppTabLayout = null;
    private LinearLayout mSystemTabSelectionLayout = null;
    private RelativeLayout mAPKFileTabLayout = null;
    private LinearLayout mAPKTabSelectionLayout = null;

    /**
     * True while the sort popup and its backdrop are shown; every path that shows or hides them
     * sets this flag together with their visibility.
     */
    private boolean mIsSortingViewVisible = false;
    /**
     * Both sort fields are public and keep their values across tab switches. The installed and
     * system tabs share mCurrentAppsFragmentSorting, so a choice made on one tab is also ticked on
     * the other.
     */
    public APPS_FRAGMENTS_SORTING mCurrentAppsFragmentSorting = APPS_FRAGMENTS_SORTING.A_Z;
    public APK_FRAGMENT_SORTING mCurrentApkFragmentSorting = APK_FRAGMENT_SORTING.A_Z;
    /**
     * Each constant is tied to a popup row by explicit checks in getItem, getView and
     * ParentClickListener, from A_Z at row 0 to LAST_USED_DATE at row 5. Adding a constant needs a
     * row in all three places and a larger count in getCount.
     */
    public enum APPS_FRAGMENTS_SORTING {
        A_Z,
        Z_A,
        INSTALLATION_DATE,
        TOTAL_SIZE,
        CACHE_SIZE,
        LAST_USED_DATE
    }

    /**
     * Rows for the APK tab: A_Z is row 0, Z_A row 1 and SIZE row 2, matching the count of 3 that
     * getCount returns for that tab.
     */
    public enum APK_FRAGMENT_SORTING {
        A_Z,
        Z_A,
        SIZE
    }

    /**
     * mCurrentFragment always holds one of these constants. It chooses the adapter's rows, the
     * popup height, the fragment detachPreviousFragment removes and the fragment that receives a
     * sort choice.
     */
    public enum APP_MANAGER_FRAGMENTS {
        INSTALLED_APP_FRAGMENT,
        SYSTEM_APP_FRAGMENT,
        APKFILE_FRAGMENT
    }
    private APP_MANAGER_FRAGMENTS mCurrentFragment = APP_MANAGER_FRAGMENTS.INSTALLED_APP_FRAGMENT;

    /**
     * Obtained during construction, before onCreate. All fragment transactions in this class go
     * through it.
     */
    private FragmentManager fragmentManager = getSupportFragmentManager();

    /**
     * These start as dp values. onCreate overwrites them with convertDpToPixel results, cast to
     * int so any fraction is dropped. The sort popup is sized from the converted values, so
     * onCreate must run before the popup is opened.
     */
    private int mSortingListViewWidth = 180;
    private int mSortingListViewHeight_APPFragment = 161;
    private int mSortingListViewHeight_APKFragment = 123;

    /**
     * The Add methods create each fragment on first use. The reference is kept after the fragment
     * is removed, so returning to a tab reuses the same instance.
     */
    private InstalledAppFragment installedFragment = null;
    private SystemAppFragment mSystemFragment = null;
    private APKFilesFragment mAPKFileFragment = null;

    /**
     * Built only when checkPermission finds no usage data.
     */
    private AlertView_AppManager mPermissionAlertView = null;

    /**
     * Public, false until onRequestPermissionsResult receives the storage permission result.
     */
    public boolean mIsStorageReadPermissionGranted = false;

    private  RelativeLayout mParentLayout = null;
    /**
     * True from the moment the usage-access alert is shown until the next onResume, which clears
     * it and runs the check again.
     */
    private boolean mCheckingPermission = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.appmanager);
        heading = (TextView)findViewById(R.id.MainTopHeaderTextView);
        mParentLayout = (RelativeLayout)findViewById(R.id.ParentLayout);
        heading.setText("App Manager");
        // Each size is replaced in place, so onCreate must run only once per instance, or the
        // already converted values would be converted again.
        mSortingListViewWidth = (int) DeviceConfiguration.getsharedInstance(this).convertDpToPixel(mSortingListViewWidth,this);
        mSortingListViewHeight_APKFragment = (int) DeviceConfiguration.getsharedInstance(this).convertDpToPixel(mSortingListViewHeight_APKFragment,this);
        mSortingListViewHeight_APPFragment = (int) DeviceConfiguration.getsharedInstance(this).convertDpToPixel(mSortingListViewHeight_APPFragment,this);
        mMainTopBarRelLayout = (RelativeLayout)findViewById(R.id.appHeader);
        mfragmentContainer = (RelativeLayout)findViewById(R.id.fragmentContainer);

        mInstalledAppTabLayout = (RelativeLayout)findViewById(R.id.InstalledAppTabLayout);
        mInstalledAppTabLayout.setOnClickListener(InstalledAppTabLayoutClickListener);
        mInstalledTabSelectionLayout = (LinearLayout)findViewById(R.id.InstalledTabSelectionLayout);

        mSystemAppTabLayout = (RelativeLayout)findViewById(R.id.SystemAppTabLayout);
        mSystemAppTabLayout.setOnClickListener(SystemAppTabLayoutClickListener);
        mSystemTabSelectionLayout = (LinearLayout)findViewById(R.id.SystemTabSelectionLayout);

        mAPKFileTabLayout = (RelativeLayout)findViewById(R.id.APKFileTabLayout);
        mAPKFileTabLayout.setOnClickListener(APKFileTabLayoutClickListener);
        mAPKTabSelectionLayout = (LinearLayout)findViewById(R.id.APKTabSelectionLayout);

        mBackButton = (ImageView)findViewById(R.id.BackButton);
        mBackButton.setOnClickListener(BackButtonClickListener);
        mProgressBarLayout = (RelativeLayout)findViewById(R.id.ProgressBarLayout);
        mSortingButton = (ImageView)findViewById(R.id.SortingButton);
        mSortingButton.setOnClickListener(SortingButtonClickListener);
        mSortingListView = (ListView)findViewById(R.id.SortingListView);
        mSortingBackLayout = (RelativeLayout)findViewById(R.id.SortingBackLayout);
        mSortingBackLayout.setOnClickListener(SortingBackClickListener);
        // The adapter is an inner class that reads the activity's fields directly, so it holds no
        // list data of its own.
        sortingadapter = new SortingListViewAdapter(AppManager_Activity.this);
        mSortingListView.setAdapter(sortingadapter);
        mTabLayout = (RelativeLayout)findViewById(R.id.TabLayout);
        // A recreated activity gets back the tab that was showing from the fragment manager; its
        // tab is selected again and the shown fragment is not added a second time.
        installedFragment = (InstalledAppFragment) fragmentManager.findFragmentByTag("Installed");
        mSystemFragment = (SystemAppFragment) fragmentManager.findFragmentByTag("System");
        mAPKFileFragment = (APKFilesFragment) fragmentManager.findFragmentByTag("Setup Files");
        // Calling the listener, not just setting the field, hides the installed tab's marker and
        // shows the restored tab's marker. Because the restored fragment is already added, the Add
        // call inside the listener adds nothing new.
        if (mSystemFragment != null) SystemAppTabLayoutClickListener.onClick(mSystemAppTabLayout);
        else if (mAPKFileFragment != null) APKFileTabLayoutClickListener.onClick(mAPKFileTabLayout);

        // The Handler binds to the main thread's looper. The 50 ms post makes the check, and any
        // alert or fragment add, run after onCreate has returned rather than inside it.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                checkPermission();
            }
        },50);

    }

    /**
     * Marked for API 21. Its only caller here, checkPermission, calls it behind an SDK_INT check.
     * The list is returned exactly as UsageStatsManager gives it, with no filtering.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public  List<UsageStats> getUsageStatsList(Context context){
        // The query covers the last year
        // in daily buckets, ending now.
        UsageStatsManager usm = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.YEAR, -1);
        List<UsageStats> usageStatsList = usm.queryUsageStats(UsageStatsManager.INTERVAL_DAILY,  cal.getTimeInMillis(), System.currentTimeMillis());
        return usageStatsList;
    }

    /**
     * Gates the fragment display. On API 21 and later, an empty usage list adds no fragment;
     * instead an alert offers Cancel, which finishes the activity, or OK, which opens the
     * usage-access settings. With usage data, or below API 21, the fragment for mCurrentFragment
     * is added. The Add methods skip a fragment that is already added, so a repeat call from
     * onResume does not add it twice.
     */
    public void checkPermission()
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            // An empty usage list means usage access has not been granted
            if(getUsageStatsList(AppManager_Activity.this).isEmpty()){
                // Set before the alert appears, so that coming back from the settings screen
                // triggers onResume's recheck.
                mCheckingPermission = true;
                mPermissionAlertView =     new AlertView_AppManager(AppManager_Activity.this,mParentLayout, "Attention", "Please grant essential permissions on Android 5.0+ system to make sure the APP work properly.", false, false);
                mPermissionAlertView.alertCancelButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Dismisses the alert through its own handler, then closes the activity,
                        // since no fragment can be shown without usage access.
                        mPermissionAlertView.cancelButtonClickListener();
                        BacktoMainActivity();
                    }
                });

                mPermissionAlertView.alertOKButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Dismisses the alert before opening settings. The activity stays open,
                        // and mCheckingPermission makes onResume check again when the user
                        // returns.
                        mPermissionAlertView.cancelButtonClickListener();
                        Intent intent = new Intent(android.provider.Settings.ACTION_USAGE_ACCESS_SETTINGS );
                        AppManager_Activity.this.startActivity(intent);
                    }
                });

            }
            else{
                // mCurrentFragment may already point to a tab restored in onCreate, so the
                // matching fragment is used rather than always the installed one.
                if(mCurrentFragment == APP_MANAGER_FRAGMENTS.INSTALLED_APP_FRAGMENT){
                    AddInstalledAppFragment();
                }else if(mCurrentFragment == APP_MANAGER_FRAGMENTS.SYSTEM_APP_FRAGMENT){
                    AddSystemAppFragment();
                }else if(mCurrentFragment == APP_MANAGER_FRAGMENTS.APKFILE_FRAGMENT){
                    AddAPKFragment();
                }

            }

        } else{
            if(mCurrentFragment == APP_MANAGER_FRAGMENTS.INSTALLED_APP_FRAGMENT){
                AddInstalledAppFragment();
            }else if(mCurrentFragment == APP_MANAGER_FRAGMENTS.SYSTEM_APP_FRAGMENT){
                AddSystemAppFragment();
            }else if(mCurrentFragment == APP_MANAGER_FRAGMENTS.APKFILE_FRAGMENT){
                AddAPKFragment();
            }
        }
    }

    protected void onPause() {
        super.onPause();
    }

    protected void onResume() {
        super.onResume();
        // The flag is cleared before posting, so each alert leads to only one recheck. If access
        // is still missing, checkPermission sets the flag again and shows a new alert.
        if(mCheckingPermission) {
            mCheckingPermission = false;
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    checkPermission();
                }
            }, 50);
        }
    }
    /**
     * Clicking the tab already shown does nothing. Otherwise the order matters: hide the old
     * marker, remove the old fragment while mCurrentFragment still names it, then switch the
     * field, show the new marker and add the fragment. Coming from the System tab, for example,
     * this hides the system marker, removes mSystemFragment, sets INSTALLED_APP_FRAGMENT and adds
     * installedFragment.
     */
    private View.OnClickListener InstalledAppTabLayoutClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (mCurrentFragment != APP_MANAGER_FRAGMENTS.INSTALLED_APP_FRAGMENT) {
                // Because the current tab is not INSTALLED here, the else branch covers the APK
                // tab.
                if (mCurrentFragment == APP_MANAGER_FRAGMENTS.SYSTEM_APP_FRAGMENT) {
                    mSystemTabSelectionLayout.setVisibility(View.GONE);
                } else {
                    mAPKTabSelectionLayout.setVisibility(View.GONE);
                }

                detachPreviousFragment();
                mCurrentFragment = APP_MANAGER_FRAGMENTS.INSTALLED_APP_FRAGMENT;
                mInstalledTabSelectionLayout.setVisibility(View.VISIBLE);
                AddInstalledAppFragment();
            }
        }
    };

    /**
     * Same pattern as the installed tab. Coming from the APK tab, the else branch hides the APK
     * marker.
     */
    private View.OnClickListener SystemAppTabLayoutClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (mCurrentFragment != APP_MANAGER_FRAGMENTS.SYSTEM_APP_FRAGMENT) {
                if (mCurrentFragment == APP_MANAGER_FRAGMENTS.INSTALLED_APP_FRAGMENT) {
                    mInstalledTabSelectionLayout.setVisibility(View.GONE);
                } else {
                    mAPKTabSelectionLayout.setVisibility(View.GONE);
                }

                detachPreviousFragment();
                mCurrentFragment = APP_MANAGER_FRAGMENTS.SYSTEM_APP_FRAGMENT;

                mSystemTabSelectionLayout.setVisibility(View.VISIBLE);
                AddSystemAppFragment();
            }
        }
    };

    /**
     * Same pattern. Coming from the System tab, the else branch hides the system marker.
     */
    private View.OnClickListener APKFileTabLayoutClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (mCurrentFragment != APP_MANAGER_FRAGMENTS.APKFILE_FRAGMENT) {
                if (mCurrentFragment == APP_MANAGER_FRAGMENTS.INSTALLED_APP_FRAGMENT) {
                    mInstalledTabSelectionLayout.setVisibility(View.GONE);
                } else {
                    mSystemTabSelectionLayout.setVisibility(View.GONE);
                }

                detachPreviousFragment();
                mCurrentFragment = APP_MANAGER_FRAGMENTS.APKFILE_FRAGMENT;

                mAPKTabSelectionLayout.setVisibility(View.VISIBLE);
                AddAPKFragment();
            }
        }
    };

    /**
     * Chooses the fragment to remove from mCurrentFragment, so it must run before a tab listener
     * changes that field. If that tab's fragment was never created, nothing is removed, but the
     * empty transaction is still committed.
     */
    private void detachPreviousFragment(){
        FragmentTransaction ft = fragmentManager.beginTransaction();
        if(mCurrentFragment ==  APP_MANAGER_FRAGMENTS.INSTALLED_APP_FRAGMENT ){
            if(installedFragment != null) {
                ft.remove(installedFragment);
            }
        }else if(mCurrentFragment ==  APP_MANAGER_FRAGMENTS.SYSTEM_APP_FRAGMENT ){
            if(mSystemFragment != null){
                ft.remove(mSystemFragment);
            }
        }else if(mCurrentFragment ==  APP_MANAGER_FRAGMENTS.APKFILE_FRAGMENT ){
            if(mAPKFileFragment != null){
                ft.remove(mAPKFileFragment);
            }
        }
        // Commit schedules the transaction. The following Add call commits a separate transaction
        // after this one, and the fragment manager runs them in that order, so the removal happens
        // before the add.
        ft.commit();
    }

    /**
     * Adds with ft.add, not replace, so the container only ever holds one fragment as long as the
     * previous one was removed first. The instance is created once and reused on later visits
     * under the tag "Installed"; one the fragment manager already shows is not added again.
     */
    private void AddInstalledAppFragment(){
        FragmentTransaction ft = fragmentManager.beginTransaction();
        if(installedFragment == null) {
            installedFragment = new InstalledAppFragment();
        }
        if(!installedFragment.isAdded()) {
            ft.add(R.id.fragmentContainer, installedFragment,"Installed");
        }
        ft.commit();
    }
    /**
     * Works like AddInstalledAppFragment, using the tag "System" that onCreate looks up.
     */
    private void AddSystemAppFragment(){
        FragmentTransaction ft = fragmentManager.beginTransaction();
        if(mSystemFragment == null) {
            mSystemFragment = new SystemAppFragment();
        }
        if(!mSystemFragment.isAdded()) {
            ft.add(R.id.fragmentContainer, mSystemFragment,"System");
        }
        ft.commit();

    }
    /**
     * Works like AddInstalledAppFragment, using the tag "Setup Files" that onCreate looks up.
     */
    private void AddAPKFragment(){
        FragmentTransaction ft = fragmentManager.beginTransaction();
        if(mAPKFileFragment == null) {
            mAPKFileFragment = new APKFilesFragment();
        }
        if(!mAPKFileFragment.isAdded()) {
            ft.add(R.id.fragmentContainer, mAPKFileFragment,"Setup Files");
        }
        ft.commit();
    }

    @Override
    public void onBackPressed() {
        BacktoMainActivity();
        super.onBackPressed();
    }

    private void BacktoMainActivity(){
        finish();
    }

    /**
     * Supplies the popup's rows from mCurrentFragment alone: six app sort labels for the installed
     * and system tabs, three for the APK tab.
     */
    private class SortingListViewAdapter extends BaseAdapter {
        private Context mContext = null;
        private LayoutInflater inflater = null;

        public SortingListViewAdapter(Context context) {
            mContext = context;
            inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        public int getCount() {
            if(mCurrentFragment == APP_MANAGER_FRAGMENTS.INSTALLED_APP_FRAGMENT || mCurrentFragment == APP_MANAGER_FRAGMENTS.SYSTEM_APP_FRAGMENT) {
                return 6;
            }
            else if(mCurrentFragment == APP_MANAGER_FRAGMENTS.APKFILE_FRAGMENT){
                return 3;
            }
            // Not reached with the values this class assigns, since mCurrentFragment only ever
            // holds one of the three constants.
            return 0;
        }

        /**
         * Row i's label matches the sort constant that getView and ParentClickListener tie to row
         * i. An index outside the current tab's range returns null, which getView treats as a row
         * to leave unchanged.
         */
        public String getItem(int i) {
            if(mCurrentFragment == APP_MANAGER_FRAGMENTS.INSTALLED_APP_FRAGMENT || mCurrentFragment == APP_MANAGER_FRAGMENTS.SYSTEM_APP_FRAGMENT) {
                if (i == 0) {
                    return "A-Z";
                } else if (i == 1) {
                    return "Z-A";
                }
                else if (i == 2) {
                    return "Installation Date";
                } else if (i == 3) {
                    return "App Total Size";
                }
                else if (i == 4) {
                    return "Cache Size";
                }
                else if (i == 5) {
                    return "Last Used Date";
                }
            }
            else if(mCurrentFragment == APP_MANAGER_FRAGMENTS.APKFILE_FRAGMENT){
                if (i == 0) {
                    return "A-Z";
                } else if (i == 1) {
                    return "Z-A";
                } else if (i == 2) {
                    return "Size";
                }
            }
            return null;
        }

        /**
         * Every row reports id 0. Rows are identified by position, not by id.
         */
        public long getItemId(int i) {
            return 0;
        }

        /**
         * Uses the holder pattern: a new row is inflated, its views are looked up once and its
         * click listener is attached, while a recycled row reuses the holder stored in its tag.
         * Any exception during binding makes this return null.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            try {
                View row = convertView;
                String data = getItem(position);
                if (data != null) {
                    ItemHolder holder;
                    if(convertView == null){
                        row=inflater.inflate(R.layout.moreoption_listitem, null);
                        holder = new ItemHolder();
                        try {
                            holder.parentLayout = (RelativeLayout) row.findViewById(R.id.MoreOptionListviewItemParentLayout);
                            holder.name = (TextView) row.findViewById(R.id.MoreOptionListviewItemTextView);
                            holder.tickImageview = (ImageView) row.findViewById(R.id.MoreOptionListViewItemTickImageView);
                            // Clicks are taken on the row's own layout rather than through a
                            // ListView item listener. ParentClickListener works out the row's
                            // position from the view.
                            holder.parentLayout.setOnClickListener(ParentClickListener);
                            row.setTag(holder);
                        } catch (Exception e) {
                            return null;
                        }
                    } else { holder = (ItemHolder) row.getTag(); }

                    if ( holder.name != null) {
                        holder.name.setText(data);
                    }
                    // Cleared first because a recycled row may still carry a tick from another
                    // position. Only the row that matches the current sort is ticked again; with
                    // Z_A, for example, row 1 shows the tick and rows 0 and 2 to 5 do not.
                    holder.tickImageview.setVisibility(View.GONE);
                    if(mCurrentFragment == APP_MANAGER_FRAGMENTS.INSTALLED_APP_FRAGMENT || mCurrentFragment == APP_MANAGER_FRAGMENTS.SYSTEM_APP_FRAGMENT)
                    {
                        if(mCurrentAppsFragmentSorting == APPS_FRAGMENTS_SORTING.A_Z){
                            if(position == 0) {
                                holder.tickImageview.setVisibility(View.VISIBLE);
                            }
                        }
                        else if(mCurrentAppsFragmentSorting == APPS_FRAGMENTS_SORTING.Z_A){
                            if(position == 1) {
                                holder.tickImageview.setVisibility(View.VISIBLE);
                            }
                        }
                        else if(mCurrentAppsFragmentSorting == APPS_FRAGMENTS_SORTING.INSTALLATION_DATE){
                            if(position == 2) {
                                holder.tickImageview.setVisibility(View.VISIBLE);
                            }
                        }
                        else if(mCurrentAppsFragmentSorting == APPS_FRAGMENTS_SORTING.TOTAL_SIZE){
                            if(position == 3) {
                                holder.tickImageview.setVisibility(View.VISIBLE);
                            }
                        }
                        else if(mCurrentAppsFragmentSorting == APPS_FRAGMENTS_SORTING.CACHE_SIZE){
                            if(position == 4) {
                                holder.tickImageview.setVisibility(View.VISIBLE);
                            }
                        }
                        else if(mCurrentAppsFragmentSorting == APPS_FRAGMENTS_SORTING.LAST_USED_DATE){
                            if(position == 5) {
                                holder.tickImageview.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                    else if(mCurrentFragment == APP_MANAGER_FRAGMENTS.APKFILE_FRAGMENT){
                        if(mCurrentApkFragmentSorting == APK_FRAGMENT_SORTING.A_Z){
                            if(position == 0) {
                                holder.tickImageview.setVisibility(View.VISIBLE);
                            }
                        }
                        else if(mCurrentApkFragmentSorting == APK_FRAGMENT_SORTING.Z_A){
                            if(position == 1) {
                                holder.tickImageview.setVisibility(View.VISIBLE);
                            }
                        }
                        else if(mCurrentApkFragmentSorting == APK_FRAGMENT_SORTING.SIZE){
                            if(position == 2) {
                                holder.tickImageview.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                }
                // When getItem returns null, the incoming convertView is returned unchanged, which
                // may be null.
                return row;
            }
            catch (Exception e){
                return null;
            }
        }
        View.OnClickListener ParentClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The clicked row layout's position in the popup list, used below to pick the sort
                // constant.
                final int position = mSortingListView.getPositionForView(v);
                // The popup closes before the sort is applied.
                hidesortingpopup();
                // The installed and system branches set the same shared field and differ only in
                // which fragment's doSorting is called. If that fragment was never created, the
                // choice is still stored.
                if(mCurrentFragment == APP_MANAGER_FRAGMENTS.INSTALLED_APP_FRAGMENT ){

                    if (position == 0) {
                        mCurrentAppsFragmentSorting = APPS_FRAGMENTS_SORTING.A_Z;
                    }
                    else if (position == 1) {
                        mCurrentAppsFragmentSorting = APPS_FRAGMENTS_SORTING.Z_A;
                    }
                    else if (position == 2) {
                        mCurrentAppsFragmentSorting = APPS_FRAGMENTS_SORTING.INSTALLATION_DATE;
                    }
                    else if (position == 3) {
                        mCurrentAppsFragmentSorting = APPS_FRAGMENTS_SORTING.TOTAL_SIZE;
                    }
                    else if (position == 4) {
                        mCurrentAppsFragmentSorting = APPS_FRAGMENTS_SORTING.CACHE_SIZE;
                    }
                    else if (position == 5) {
                        mCurrentAppsFragmentSorting = APPS_FRAGMENTS_SORTING.LAST_USED_DATE;
                    }
                    if(installedFragment != null) {
                        installedFragment.doSorting();
                    }
                }
                else if(mCurrentFragment == APP_MANAGER_FRAGMENTS.SYSTEM_APP_FRAGMENT){

                    if (position == 0) {
                        mCurrentAppsFragmentSorting = APPS_FRAGMENTS_SORTING.A_Z;
                    }
                    else if (position == 1) {
                        mCurrentAppsFragmentSorting = APPS_FRAGMENTS_SORTING.Z_A;
                    }
                    else if (position == 2) {
                        mCurrentAppsFragmentSorting = APPS_FRAGMENTS_SORTING.INSTALLATION_DATE;
                    }
                    else if (position == 3) {
                        mCurrentAppsFragmentSorting = APPS_FRAGMENTS_SORTING.TOTAL_SIZE;
                    }
                    else if (position == 4) {
                        mCurrentAppsFragmentSorting = APPS_FRAGMENTS_SORTING.CACHE_SIZE;
                    }
                    else if (position == 5) {
                        mCurrentAppsFragmentSorting = APPS_FRAGMENTS_SORTING.LAST_USED_DATE;
                    }
                    if(mSystemFragment != null) {
                        mSystemFragment.doSorting();
                    }
                }
                else if(mCurrentFragment == APP_MANAGER_FRAGMENTS.APKFILE_FRAGMENT){
                    if (position == 0) {
                        mCurrentApkFragmentSorting = APK_FRAGMENT_SORTING.A_Z;
                    }
                    else if (position == 1) {
                        mCurrentApkFragmentSorting = APK_FRAGMENT_SORTING.Z_A;
                    }
                    else if (position == 2) {
                        mCurrentApkFragmentSorting = APK_FRAGMENT_SORTING.SIZE;
                    }
                    if(mAPKFileFragment != null) {
                        mAPKFileFragment.doSorting();
                    }
                }
                // Rebinds the rows so the tick moves to the new choice the next time the popup is
                // shown.
                notifyDataSetChanged();
            }
        };
        private class ItemHolder {
            TextView name;
            RelativeLayout parentLayout;
            ImageView tickImageview;
        }
    }

    /**
     * Static SharedUtil data is kept only while mIsScanResultsAppAvailable is true; otherwise the
     * APK file list and app info are cleared before the activity is destroyed.
     */
    @Override
    public void onDestroy() {
        if(!SharedUtil.mIsScanResultsAppAvailable) {
            SharedUtil.APKFragmentFilelist = null;
            SharedUtil.appInfo = null;
        }
        super.onDestroy();
    }

    private View.OnClickListener BackButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            BacktoMainActivity();
        }
    };

    private View.OnClickListener SortingBackClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            hidesortingpopup();
        }
    };

    /**
     * The button toggles the popup. Each time it opens, new layout params are built with the fixed
     * width and a height for the current tab: the APK value for its three rows, the app value for
     * six. Switching tabs between openings therefore gets the right height.
     */
    private View.OnClickListener SortingButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if(mIsSortingViewVisible){
                mIsSortingViewVisible = false;
                mSortingBackLayout.setVisibility(View.GONE);
                mSortingListView.setVisibility(View.GONE);
            }
            else{
                int height = mSortingListViewHeight_APPFragment;
                if(mCurrentFragment==APP_MANAGER_FRAGMENTS.APKFILE_FRAGMENT) {
                    height = mSortingListViewHeight_APKFragment;
                }
                    RelativeLayout.LayoutParams layoutParams =
                            new RelativeLayout.LayoutParams(
                                    mSortingListViewWidth, height
                            );
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
                    // Pins the popup to the right edge, directly under the header bar, using the
                    // id the header has from the layout.
                    layoutParams.addRule(RelativeLayout.BELOW, mMainTopBarRelLayout.getId());
                    mSortingListView.setLayoutParams(layoutParams);
                    mIsSortingViewVisible = true;
                    mSortingBackLayout.setVisibility(View.VISIBLE);
                    mSortingListView.setVisibility(View.VISIBLE);
            }
        }
    };

    /**
     * Does nothing when the popup is already hidden, so the backdrop click and a sort choice can
     * both call it safely.
     */
    private void hidesortingpopup(){
        if(mIsSortingViewVisible){
            mIsSortingViewVisible = false;
            mSortingBackLayout.setVisibility(View.GONE);
            mSortingListView.setVisibility(View.GONE);
        }
    }

    /**
     * Only the first grant result is read, and an empty result array counts as denied. The flag is
     * always updated, but the APK fragment is told only when its tab is current and the fragment
     * exists.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String permissions[], @NonNull int[] grantResults) {
        if (requestCode == Homescreen.REQUEST_CODE_ASK_EXTERNAL_STORAGE_PERMISSIONS) {
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                mIsStorageReadPermissionGranted = true;
            } else {
                mIsStorageReadPermissionGranted = false;
            }
            if(mCurrentFragment == APP_MANAGER_FRAGMENTS.APKFILE_FRAGMENT)
            {
                if(mAPKFileFragment != null) {
                    mAPKFileFragment.SignalForPermission();
                }
            }
        } else {
            // Any other request code goes to the default handling.
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}

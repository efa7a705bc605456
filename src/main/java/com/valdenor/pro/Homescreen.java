/*
 * Runs the app's home screen: a two-tab pager for scan results and more tools, a slide-in side
 * menu, and an activation dialog that opens whenever the device's Android ID has no match in the
 * database. Menu rows depend on a "register" flag in shared preferences. A row tap first slides
 * the menu out, and the row is highlighted and its screen launched only when that animation ends.
 * Opening storage from the menu asks for runtime permissions and starts a background task that
 * blocks on a lock and condition until onRequestPermissionsResult signals it, then opens the
 * storage screen on the main thread if read access was granted. The same callback passes call-log
 * and storage answers to the scan fragment held by the first tab.
 */
package com.valdenor.pro;

import android.Manifest;
import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.design.widget.TabLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valdenor.DatabaseHandler.DatabaseHelper;
import com.valdenor.adapter.MenuBarListView_Adapter;
import com.valdenor.model.AddTime;
import com.valdenor.model.DeviceData;
import com.valdenor.model.MenuBarListView_RowViewItem;
import com.valdenor.utilities.DeviceConfiguration;
import com.valdenor.utilities.SwipeTouchListener;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Homescreen extends AppCompatActivity {

    /**
     * These request codes are matched in onRequestPermissionsResult: 123 and 150 go to the first
     * tab's scan fragment, and 151 sets this activity's storage flag and wakes the waiting task.
     * They are public, static and not final.
     */
    public static int REQUEST_CODE_ASK_PERMISSIONS = 123;
    public static int REQUEST_CODE_ASK_EXTERNAL_STORAGE_PERMISSIONS = 150;
    public static int REQUEST_CODE_ASK_EXTERNAL_STORAGE_PERMISSIONS_Storage = 151;
    private ImageView back_btn;
    private ImageView logo_img;
    private ViewPagerAdapter adapter = null;
    private FragmentManager mFragmentManager = null;
    /**
     * Backing list for ViewPagerAdapter. The activity owns it, addFragment appends to it, and a
     * pager index is a position in it.
     */
    private final List<Fragment> mFragmentList = new ArrayList<>();
    public ViewPager viewPager;
    private TabLayout tabLayout;
    public FirstScreenFragment firstScreenFragment = null;
    /**
     * Holds the last getIdForString lookup for mDeviceId. A value of -1 means no matching row, and
     * every check opens the activation dialog in that case.
     */
    private int result = -1;
    private TextView mEmailaddress = null;
    /**
     * Written on the main thread in onRequestPermissionsResult before SignalForPermission runs,
     * then read by PermissionCheck.onPostExecute to decide whether to open the storage screen.
     */
    public volatile boolean mIsStorageReadPermissionGranted = false;

    private RelativeLayout mDummyLayout = null;
    private RelativeLayout mParentLayout = null;
    private RelativeLayout mMenuBarLayout = null;
    private RelativeLayout mMainBackgroundOverlay = null;
    private RelativeLayout mMainAnalyzeViewLayout = null;
    private RelativeLayout mMainChildLayout = null;
    private Button mMenuBarButton = null;
    private ListView mMenuBarListview = null;
    private TextView mHeading;
    private ImageView mSlider;
    private ImageView mBackarrow;
    private boolean mIsMenuVisible = false;
    private Context mContext = null;
    /**
     * Starts as 220 in dp and is turned into pixels once in onCreate. Both menu animations use it
     * as the off-screen translationX.
     */
    private int mMenuBarWidth = 220;
    private MenuBarListView_Adapter mMenuBarDefaultListViewAdapter = null;
    private AlertView_AppManager alertview_success = null;
    /**
     * Request code for the storage permission prompt started from the menu row.
     * onRequestPermissionsResult treats it like the 151 code.
     */
    private int REQUEST_CODE_ASK_PERMISSIONS_MENU = 130;
    /**
     * The lock and condition pair the PermissionCheck background thread with the main-thread
     * permission callback. mIsPermissionWaiting is the predicate they guard.
     */
    private final Lock mPermissionLock = new ReentrantLock();
    private final Condition mPermissionCondition = mPermissionLock.newCondition();
    volatile boolean mIsPermissionWaiting = false;

    /**
     * The PermissionCheck task now waiting for a permission answer, or null when none is pending.
     * It is cleared in onPostExecute.
     */
    private PermissionCheck mPermissionCheck = null;


    // Blocks the calling thread until SignalForPermission() is called. The waiting flag is set on
    // the main thread when the permission check starts, so an answer that comes first is kept.
    public void WaitForPermission() {
        try {
            mPermissionLock.lock();
            while (mIsPermissionWaiting) {
                // Waits at most 10 ms per round (10,000,000 ns), then checks the flag again. The
                // loop therefore ends soon after the flag is cleared, even if a signal is missed.
                mPermissionCondition.awaitNanos(10000000);
            }
            mPermissionLock.unlock();
        } catch (Exception e) {
        }
    }

    /**
     * Does nothing unless a wait is pending. Otherwise it clears the flag under the lock and wakes
     * one waiting thread, which ends the loop in WaitForPermission.
     */
    public void SignalForPermission() {
        try {
            if (mIsPermissionWaiting) {
                mPermissionLock.lock();
                mIsPermissionWaiting = false;
                mPermissionCondition.signal();
                mPermissionLock.unlock();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Menu rows in display order: six when unregistered, seven when registered, with the add-time
     * row inserted at index 4. MenuBarItemClicked relies on this order to map a position to a
     * screen.
     */
    public ArrayList<MenuBarListView_RowViewItem> menuBarListViewitems = new ArrayList<MenuBarListView_RowViewItem>();
    private boolean mIsopenMoreOption = false;
    public boolean mIsScanResultOpened = false;

    private DeviceData deviceData;
    private DatabaseHelper databaseHelper;
    private String email, mDeviceId;
    /**
     * Preferences file that holds the "register" boolean, read here and again each time the menu
     * opens.
     */
    private String MY_PREFS_NAME = "Device_register";
    private SharedPreferences prefs;
    private boolean mIsDeviceRegistered = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.homescreen);
        mContext = this;
        // When the launching intent sets openMoreOption, setupViewPager opens on the second tab.
        mIsopenMoreOption = getIntent().getBooleanExtra("openMoreOption", false);
        // Resets the static scan state held in SharedUtil, so the scan tab does not see scan
        // availability, app info or an APK file list from before this activity was created.
        SharedUtil.mIsScanResultsAvailable = false;
        SharedUtil.appInfo = null;
        SharedUtil.APKFragmentFilelist = null;
        prefs = getSharedPreferences(MY_PREFS_NAME, MODE_PRIVATE);
        // Snapshot of the registration flag. ShowMenuBarLayout compares it with the stored value
        // and rebuilds the rows only when they differ.
        mIsDeviceRegistered = prefs.getBoolean("register", false);
        // Must run before any menu animation, because both show and hide use this pixel width.
        mMenuBarWidth = (int) DeviceConfiguration.getsharedInstance(mContext).convertDpToPixel(mMenuBarWidth, mContext);
        mMenuBarLayout = (RelativeLayout) findViewById(R.id.menubar_layout);
        mMainBackgroundOverlay = (RelativeLayout) findViewById(R.id.main_overlay_layout);
        mMenuBarListview = (ListView) findViewById(R.id.menubar_listview);
        mMainChildLayout = (RelativeLayout) findViewById(R.id.main_child_rel_layout);
        mMainAnalyzeViewLayout = (RelativeLayout) findViewById(R.id.main_analyze_view_layout);

        mHeading = (TextView) findViewById(R.id.heading);
        mBackarrow = (ImageView) findViewById(R.id.backbtn);
        mSlider = (ImageView) findViewById(R.id.sliderimage);
        mBackarrow.setVisibility(View.GONE);
        mSlider.setVisibility(View.VISIBLE);
        mMainBackgroundOverlay.setOnClickListener(MainBackgroundOverlayClickListener);
        mSlider.setOnClickListener(MenuBarButtonOnClickListener);

        // The two lists differ only in the add-time row. Keep them in the same order as the
        // ShowMenuBarLayout copies, or positions will launch the wrong screen.
        if (!mIsDeviceRegistered) {


            menuBarListViewitems.add(new MenuBarListView_RowViewItem(getResources().getString(R.string.MenuBar_Storage)));
            menuBarListViewitems.add(new MenuBarListView_RowViewItem(getResources().getString(R.string.MenuBarRow_AppManager)));
            menuBarListViewitems.add(new MenuBarListView_RowViewItem(getResources().getString(R.string.MenuBarRow_ClearCache)));
            menuBarListViewitems.add(new MenuBarListView_RowViewItem(getResources().getString(R.string.MenuBar_Protect)));
            menuBarListViewitems.add(new MenuBarListView_RowViewItem(getResources().getString(R.string.MenuBar_MyDevice)));
            menuBarListViewitems.add(new MenuBarListView_RowViewItem(getResources().getString(R.string.MenuBar_Help)));
        } else {

            menuBarListViewitems.add(new MenuBarListView_RowViewItem(getResources().getString(R.string.MenuBar_Storage)));
            menuBarListViewitems.add(new MenuBarListView_RowViewItem(getResources().getString(R.string.MenuBarRow_AppManager)));
            menuBarListViewitems.add(new MenuBarListView_RowViewItem(getResources().getString(R.string.MenuBarRow_ClearCache)));
            menuBarListViewitems.add(new MenuBarListView_RowViewItem(getResources().getString(R.string.MenuBar_Protect)));
            menuBarListViewitems.add(new MenuBarListView_RowViewItem(getResources().getString(R.string.MenuBar_AddTime)));
            menuBarListViewitems.add(new MenuBarListView_RowViewItem(getResources().getString(R.string.MenuBar_MyDevice)));
            menuBarListViewitems.add(new MenuBarListView_RowViewItem(getResources().getString(R.string.MenuBar_Help)));
        }
        mMenuBarDefaultListViewAdapter = new MenuBarListView_Adapter(this);
        mMenuBarListview.setAdapter(mMenuBarDefaultListViewAdapter);
        mMenuBarListview.setOnItemClickListener(MenuBarListViewItemClickListener);
        // A left swipe on the menu or its list closes the menu; a right swipe on the main content
        // opens it.
        mMenuBarLayout.setOnTouchListener(MenuBarLayoutSwipeTouchListener);
        mMenuBarListview.setOnTouchListener(MenuBarLayoutSwipeTouchListener);
        mMainChildLayout.setOnTouchListener(MainChildLayoutSwipeTouchListener);
        mMainAnalyzeViewLayout.setOnTouchListener(MainChildLayoutSwipeTouchListener);
        mHeading.setText(" Pro Cleaner");
        FragmentManager fm = getSupportFragmentManager();
        // popBackStack is asynchronous, so the entry count does not drop during the loop, and one
        // pop is queued for each entry present at the start.
        for (int i = 0; i < fm.getBackStackEntryCount(); ++i) {
            fm.popBackStack();
        }
        // The field starts as null, so each new activity instance builds its own first tab.
        // setupViewPager and onRequestPermissionsResult both use this same instance.
        if (firstScreenFragment == null) {
            firstScreenFragment = new FirstScreenFragment();
        }
        logo_img = (ImageView) findViewById(R.id.logo_img);
        back_btn = (ImageView) findViewById(R.id.backbtn);
        logo_img.setOnClickListener(myclicklistener);
        back_btn.setOnClickListener(myclicklistener);
        // These database calls run on every creation, before the device lookup below.
        databaseHelper = DatabaseHelper.getInstance(Homescreen.this);
        databaseHelper.addTime1();
        databaseHelper.addTime2();
        databaseHelper.addTime3();
        databaseHelper.addTime4();
        databaseHelper.addRegisterDevice1();
        databaseHelper.addRegisterDevice2();
        databaseHelper.addRegisterDevice3();
        databaseHelper.addRegisterDevice4();
        // The Android ID is the key for activation. An unknown ID returns -1, which opens the
        // activation dialog straight away.
        mDeviceId = Settings.Secure.getString(getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        result = databaseHelper.getIdForString(mDeviceId);
        if (result == -1) {

            alert_popup();
        }
        // setupViewPager must fill the adapter before setupWithViewPager, because the tabs take
        // their titles from getPageTitle.
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        setupViewPager(viewPager);
        tabLayout = (TabLayout) findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);


    }


    /**
     * Tapping the logo or the back arrow does nothing except repeat the activation check, and it
     * reopens the dialog when the ID is still unknown.
     */
    private android.view.View.OnClickListener myclicklistener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.logo_img:
                    result = databaseHelper.getIdForString(mDeviceId);
                    if (result == -1) {
                        alert_popup();
                    }
                    break;
                case R.id.backbtn:
                    result = databaseHelper.getIdForString(mDeviceId);
                    if (result == -1) {
                        alert_popup();
                    }
                    break;
            }
        }
    };

    /**
     * Tapping the dummy layout hides the soft keyboard for the email field. mEmailaddress stays
     * null until alert_popup has run, so the null check covers taps before that.
     */
    private android.view.View.OnClickListener DummyClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (mEmailaddress != null) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(mEmailaddress.getWindowToken(), 0);
            }
        }
    };


    //Menu bar//
    private android.view.View.OnClickListener MenuBarButtonOnClickListener = new View.OnClickListener() {

        // The menu opens only for a device ID that is found. Otherwise the activation dialog
        // appears instead of the menu.
        @Override
        public void onClick(View v) {
            result = databaseHelper.getIdForString(mDeviceId);
            if (result == -1) {

                alert_popup();
            } else {

                MenuBarButtonClicked();
            }


        }
    };
    /**
     * Tapping the dimmed overlay closes the menu. It passes -1, so no row is selected.
     */
    private android.view.View.OnClickListener MainBackgroundOverlayClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (mIsMenuVisible) {
                HideMenuBarLayout(-1);
            }
        }
    };

    public void MenuBarButtonClicked() {
        if (mIsMenuVisible) {
            HideMenuBarLayout(-1);
        } else {
            ShowMenuBarLayout();
        }
    }


    /**
     * The tapped position is handed to HideMenuBarLayout, so the screen opens only after the menu
     * has slid away.
     */
    private AdapterView.OnItemClickListener MenuBarListViewItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
            HideMenuBarLayout(position);
        }
    };

    private SwipeTouchListener MenuBarLayoutSwipeTouchListener = new SwipeTouchListener(mContext) {
        public void onSwipeLeft() {
            if (mIsMenuVisible) {
                HideMenuBarLayout(-1);
            }
        }
    };

    private SwipeTouchListener MainChildLayoutSwipeTouchListener = new SwipeTouchListener(mContext) {

        public void onSwipeRight() {
            if (!mIsMenuVisible) {
                ShowMenuBarLayout();
            }
        }
    };

    /**
     * Re-reads the registration flag because it may have changed since onCreate. For example, it
     * goes from false to true and the list grows from six rows to seven. Then the method raises
     * the overlay above the content and slides the menu in.
     */
    private void ShowMenuBarLayout() {
        boolean register = prefs.getBoolean("register", false);
        if (mIsDeviceRegistered != register) {
            mIsDeviceRegistered = register;
            menuBarListViewitems.clear();
            if (!mIsDeviceRegistered) {
                menuBarListViewitems.add(new MenuBarListView_RowViewItem(getResources().getString(R.string.MenuBar_Storage)));
                menuBarListViewitems.add(new MenuBarListView_RowViewItem(getResources().getString(R.string.MenuBarRow_AppManager)));
                menuBarListViewitems.add(new MenuBarListView_RowViewItem(getResources().getString(R.string.MenuBarRow_ClearCache)));
                menuBarListViewitems.add(new MenuBarListView_RowViewItem(getResources().getString(R.string.MenuBar_Protect)));
                menuBarListViewitems.add(new MenuBarListView_RowViewItem(getResources().getString(R.string.MenuBar_MyDevice)));
                menuBarListViewitems.add(new MenuBarListView_RowViewItem(getResources().getString(R.string.MenuBar_Help)));
            } else {
                menuBarListViewitems.add(new MenuBarListView_RowViewItem(getResources().getString(R.string.MenuBar_Storage)));
                menuBarListViewitems.add(new MenuBarListView_RowViewItem(getResources().getString(R.string.MenuBarRow_AppManager)));
                menuBarListViewitems.add(new MenuBarListView_RowViewItem(getResources().getString(R.string.MenuBarRow_ClearCache)));
                menuBarListViewitems.add(new MenuBarListView_RowViewItem(getResources().getString(R.string.MenuBar_Protect)));
                menuBarListViewitems.add(new MenuBarListView_RowViewItem(getResources().getString(R.string.MenuBar_AddTime)));
                menuBarListViewitems.add(new MenuBarListView_RowViewItem(getResources().getString(R.string.MenuBar_MyDevice)));
                menuBarListViewitems.add(new MenuBarListView_RowViewItem(getResources().getString(R.string.MenuBar_Help)));
            }
            mMenuBarDefaultListViewAdapter.notifyDataSetChanged();
        }

        mIsMenuVisible = true;
        mMainBackgroundOverlay.setVisibility(View.VISIBLE);
        mMainBackgroundOverlay.bringToFront();
        mMenuBarLayout.setVisibility(View.VISIBLE);

        // With a pixel width of W, the menu moves from -W, fully off the left edge, to 0 over 500
        // ms.
        ObjectAnimator animation = ObjectAnimator.ofFloat(mMenuBarLayout, "translationX", -mMenuBarWidth, 0);
        animation.setDuration(500);
        animation.start();
    }

    /**
     * A position of -1 only closes the menu; a value of 0 or more selects that row once the slide
     * ends. The visible flag is cleared at once, so a toggle during the 500 ms slide treats the
     * menu as already hidden.
     */
    private void HideMenuBarLayout(final int position) {
        mIsMenuVisible = false;
        ObjectAnimator animation = ObjectAnimator.ofFloat(mMenuBarLayout, "translationX", 0, -mMenuBarWidth);
        animation.setDuration(500);
        animation.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The views are hidden only at the end, so the slide-out stays visible while it
                // runs.
                mMenuBarLayout.setVisibility(View.GONE);
                mMainBackgroundOverlay.setVisibility(View.GONE);
                if (position >= 0) {
                    SelectMenuBarListviewItem(position);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animation.start();
    }

    private void SelectMenuBarListviewItem(int position) {
        // getChildAt counts only on-screen rows. For position 5 with first visible position 2 this
        // reads child 3. A row scrolled out of view gives null, and nothing is launched.
        View childView = mMenuBarListview.getChildAt(position - mMenuBarListview.getFirstVisiblePosition());
        if (childView != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                childView.setBackgroundColor(mContext.getColor(R.color.MenuBarListViewSelection));
            } else {
                childView.setBackgroundColor(mContext.getResources().getColor(R.color.MenuBarListViewSelection));
            }
            MenuBarItemClicked(position);
        }
    }

    /**
     * Positions 4 and 5 depend on registration because the add-time row sits at 4. Registered: 4
     * opens add time, 5 opens my device, 6 opens help. Unregistered: 4 opens my device, 5 opens
     * help, and no row 6 exists.
     */
    private void MenuBarItemClicked(int position) {
        if (position == 0) { // storage
            CreateStorageViewLayout();
        } else if (position == 1) {
            CreateAppManagerScreenView();
        } else if (position == 2) {

            CreateClearCacheScreenView();
        } else if (position == 3) {
            CreateProtectScreenView();
        } else if (position == 4) {
            if (mIsDeviceRegistered) {
                CreateAddtimeScreenView();
            } else {
                CreateMyDeviceScreenView();
            }

        } else if (position == 5) {
            if (mIsDeviceRegistered) {
                CreateMyDeviceScreenView();
            } else {
                CreateHelpScreenView();
            }

        } else if (position == 6) {

            CreateHelpScreenView();
        }
    }

    private void CreateClearCacheScreenView() {

        // The SharedUtil flag is set before startActivity, so the started screen can tell it was
        // opened from this menu. The app manager and storage paths do the same.
        Intent intent = new Intent(this, ClearCacheScreen.class);
        SharedUtil.mIsCallingModulesFromMenu = true;
        startActivity(intent);
    }

    private void CreateAppManagerScreenView() {

        Intent intent = new Intent(this, AppManager_Activity.class);
        SharedUtil.mIsCallingModulesFromMenu = true;
        startActivity(intent);
    }

    private void CreateProtectScreenView() {
        CreateProtectionView();
    }

    private void CreateAddtimeScreenView() {
        gotoaddtimescreen();
    }

    private void CreateMyDeviceScreenView() {

        // Starts the my-device screen as an activity and passes product_purchased as 0.
        Intent mydevice_intent = new Intent(mContext, MyDevices_Fragment.class);
        mydevice_intent.putExtra("product_purchased", 0);
        startActivity(mydevice_intent);
    }

    private void CreateHelpScreenView() {
        Intent help_intent = new Intent(mContext, HelpScreen_ForAll.class);
        startActivity(help_intent);
    }

    private void removeStorageViewLayout() {

    }

    /**
     * onPreExecute runs on the main thread and sets the waiting flag before the background wait
     * starts, so an answer that arrives first is not lost. doInBackground blocks, and
     * onPostExecute runs back on the main thread to drop the reference and open storage if read
     * access was granted.
     */
    private class PermissionCheck extends AsyncTask<Void, Void, Void> {

        public PermissionCheck() {
        }

        @Override
        protected void onPreExecute() {
            mIsPermissionWaiting = true;
        }

        @Override
        protected Void doInBackground(Void... params) {
            WaitForPermission();
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            mPermissionCheck = null;
            if (mIsStorageReadPermissionGranted) {
                Intent intent = new Intent(mContext, Main_Storage_Activity.class);
                SharedUtil.mIsCallingModulesFromMenu = true;
                startActivity(intent);
            }
        }
    }

    private void CreateStorageViewLayout() {


        // requestPermissions returns at once, so the task below starts waiting before the user
        // answers. Only the read result at index 0 decides the outcome in
        // onRequestPermissionsResult.
        if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    REQUEST_CODE_ASK_PERMISSIONS_MENU);
            // A task still waiting from an earlier tap is woken first. It then finishes with
            // whatever the storage flag holds at that moment before the new task takes over.
            if (mPermissionCheck != null) {
                SignalForPermission();
            }
            mPermissionCheck = null;
            mPermissionCheck = new PermissionCheck();
            mPermissionCheck.execute();
        } else {
            Intent intent = new Intent(mContext, Main_Storage_Activity.class);
            SharedUtil.mIsCallingModulesFromMenu = true;
            startActivity(intent);
        }


    }

    /**
     * On first use, LockScreen opens with Resetting and CalledFromSettings both false. After that,
     * the stored model picks the numeric check screen or the gesture check screen.
     */
    private void CreateProtectionView() {

        if (SharedUtil.readIsFirst()) {
            SharedUtil.mIsCallingModulesFromMenu = true;
            Intent intent = new Intent(mContext, LockScreen.class);
            intent.putExtra("Resetting", false);
            intent.putExtra("CalledFromSettings", false);
            startActivity(intent);
        } else {
            if (SharedUtil.readIsNumModel()) {
                SharedUtil.mIsCallingModulesFromMenu = true;
                Intent intent = new Intent(mContext, NumberCheckActivity.class);
                startActivity(intent);
            } else {
                SharedUtil.mIsCallingModulesFromMenu = true;
                Intent intent = new Intent(mContext, GestureCheckActivity.class);
                startActivity(intent);
            }
        }


    }

    private void gotoaddtimescreen() {
        String ak =null;
        List<AddTime> addtimelist = new ArrayList<AddTime>();
        addtimelist = databaseHelper.getLowesttime();
        // Strips every non-digit before parsing, so "12 Days" gives 12. An empty list makes get(0)
        // throw IndexOutOfBoundsException, and a time with no digits makes parseInt throw
        // NumberFormatException.
        int temp = Integer.parseInt(addtimelist.get(0).getTime().replaceAll("[\\D]", ""));
        ak = addtimelist.get(0).getAuthenticationKey();


        // Keeps the smallest number and the key of its entry. Only a strictly smaller value
        // replaces it, so on a tie the earliest entry wins. Re-checking index 0 changes nothing.
        for (int i = 0; i < addtimelist.size(); i++) {
            int num = Integer.parseInt(addtimelist.get(i).getTime().replaceAll("[\\D]", ""));
            if (temp > num) {
                temp = num;
                ak = addtimelist.get(i).getAuthenticationKey();
            }
        }
        // Adds five to the smallest value. For example, a lowest value of 12 becomes the text "17
        // Days Left", sent with that entry's key.
        temp +=5;
        String time = temp+" Days Left";
        Intent intent = new Intent(mContext, addtime_activity.class);
        intent.putExtra("KEY", ak);
        intent.putExtra("TIME", time);
        startActivity(intent);

    }

    /**
     * The dummy layout is shown only while the keyboard is up, so a tap outside the email field
     * can close the keyboard. Both methods need alert_popup to have set mDummyLayout first.
     */
    private void onHideKeyboard() {
        mDummyLayout.setVisibility(View.GONE);
        mDummyLayout.setEnabled(false);
    }

    private void onShowKeyboard() {
        mDummyLayout.setVisibility(View.VISIBLE);
        mDummyLayout.setEnabled(true);
    }

    private ViewTreeObserver.OnGlobalLayoutListener keyboardLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {

            int navigationBarHeight = 0;
            // getIdentifier returns 0 when the system dimension is absent, and that bar's height
            // then stays 0.
            int resourceId = getResources().getIdentifier("navigation_bar_height", "dimen", "android");
            if (resourceId > 0) {
                navigationBarHeight = getResources().getDimensionPixelSize(resourceId);
            }

            int statusBarHeight = 0;
            resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
            if (resourceId > 0) {
                statusBarHeight = getResources().getDimensionPixelSize(resourceId);
            }

            android.graphics.Rect r = new android.graphics.Rect();
            getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
            // Root height minus both bars and the visible frame. For example, 1920 - (72 + 144 +
            // 1704) = 0 means no keyboard, while a visible frame of 900 gives 804, which counts as
            // the keyboard being shown.
            int heightDiff = mParentLayout.getRootView().getHeight() - (statusBarHeight + navigationBarHeight + r.height());

            if (heightDiff <= 0) {
                onHideKeyboard();
            } else {
                onShowKeyboard();
            }
        }
    };


    /**
     * Index 0 is firstScreenFragment and index 1 is More Tools, which is why the more-options flag
     * selects item 1.
     */
    private void setupViewPager(ViewPager viewPager) {
        adapter = new ViewPagerAdapter(getSupportFragmentManager());
        adapter.addFragment(firstScreenFragment, "Scan Results");
        adapter.addFragment(new MoreToolsFragment(), "More Tools");
        viewPager.setAdapter(adapter);
        if (mIsopenMoreOption) {
            viewPager.setCurrentItem(1);
        }
    }


    /**
     * Fragments live in the activity's mFragmentList and titles in this adapter's own list.
     * addFragment keeps the two lists the same length so positions match. The constructor also
     * stores the manager in the activity field.
     */
    class ViewPagerAdapter extends FragmentPagerAdapter {
        private final List<String> mFragmentTitleList = new ArrayList<>();

        public ViewPagerAdapter(FragmentManager manager) {
            super(manager);
            mFragmentManager = manager;
        }

        @Override
        public Fragment getItem(int position) {
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        public void addFragment(Fragment fragment, String title) {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitleList.get(position);
        }
    }

    @Override
    public void onBackPressed() {

        // Back closes an open menu first, and leaves the activity only when the menu is already
        // hidden.
        if (mIsMenuVisible) {
            HideMenuBarLayout(-1);
        } else {
            finish();
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only grantResults[0] is checked. An empty array, as when the request is interrupted,
        // counts as denied. Each scan-fragment update is skipped when the first tab or its scan
        // fragment is null.
        if (requestCode == REQUEST_CODE_ASK_PERMISSIONS) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (firstScreenFragment != null && firstScreenFragment.scanFragment != null) {
                    firstScreenFragment.scanFragment.mIsCallLogsPermissionGranted = true;
                }
            } else {
                if (firstScreenFragment != null && firstScreenFragment.scanFragment != null) {
                    firstScreenFragment.scanFragment.mIsCallLogsPermissionGranted = false;
                }
            }
            if (firstScreenFragment != null && firstScreenFragment.scanFragment != null) {
                firstScreenFragment.scanFragment.SignalForPermission();
            }
        } else if (requestCode == REQUEST_CODE_ASK_EXTERNAL_STORAGE_PERMISSIONS) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (firstScreenFragment != null && firstScreenFragment.scanFragment != null) {
                    firstScreenFragment.scanFragment.mIsStorageReadPermissionGranted = true;
                }
            } else {
                if (firstScreenFragment != null && firstScreenFragment.scanFragment != null) {
                    firstScreenFragment.scanFragment.mIsStorageReadPermissionGranted = false;
                }
            }
            if (firstScreenFragment != null && firstScreenFragment.scanFragment != null) {
                firstScreenFragment.scanFragment.SignalForPermission();
            }
        } else if (requestCode == REQUEST_CODE_ASK_EXTERNAL_STORAGE_PERMISSIONS_Storage) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                mIsStorageReadPermissionGranted = true;
            } else {
                mIsStorageReadPermissionGranted = false;
            }
            SignalForPermission();
        } else if (requestCode == REQUEST_CODE_ASK_PERMISSIONS_MENU) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                mIsStorageReadPermissionGranted = true;
            } else {
                mIsStorageReadPermissionGranted = false;
            }
            SignalForPermission();
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Each call builds a new full-screen translucent dialog that an outside touch cannot close. It
     * also replaces the mDummyLayout, mParentLayout and mEmailaddress references and adds a
     * keyboard listener to the new parent layout.
     */
    public void alert_popup() {
        final Dialog dialog1 = new Dialog(Homescreen.this, android.R.style.Theme_Translucent_NoTitleBar);
        dialog1.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog1.setContentView(R.layout.custom_alert1);
        Button activate = (Button) dialog1.findViewById(R.id.activate_btn);
        mDummyLayout = (RelativeLayout) dialog1.findViewById(R.id.DummyLayout);
        mDummyLayout.setVisibility(View.GONE);
        mDummyLayout.setEnabled(false);

        mDummyLayout.setOnClickListener(DummyClickListener);


        mParentLayout = (RelativeLayout) dialog1.findViewById(R.id.ParentLayout);
        mParentLayout.getViewTreeObserver().addOnGlobalLayoutListener(keyboardLayoutListener);
        mEmailaddress = (TextView) dialog1.findViewById(R.id.email_address);
        activate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Activate closes the dialog and shows the success alert. It then saves the
                // Android ID, the device model and the typed email through addOrUpdateUser, and
                // passes the same email to addTime5.
                dialog1.dismiss();

                purchase_sucess();
                deviceData = new DeviceData();
                deviceData.setDeviceId(Settings.Secure.getString(getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID));
                deviceData.setDeviceName(android.os.Build.MODEL);
                deviceData.setEmailid(mEmailaddress.getText().toString());
                databaseHelper.addOrUpdateUser(deviceData);
                databaseHelper.addTime5(mEmailaddress.getText().toString());

            }
        });
        dialog1.show();
        dialog1.setCanceledOnTouchOutside(false);
    }

    public void purchase_sucess() {

        String str = "App Activated Successfully";
        // Shows the success message inside the main content layout. Its cancel button hands back
        // to the alert's own cancelButtonClickListener.
        alertview_success = new AlertView_AppManager(Homescreen.this, mMainChildLayout, "", str,
                true, true);
        alertview_success.alertCancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertview_success.cancelButtonClickListener();
            }
        });
    }

    public boolean isEmailValid(String email) {
        boolean isValid = false;
        if (!email.equals("")) {
            String expression = "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@" +
                    "[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";
            CharSequence inputStr = email;
            Pattern pattern = Pattern.compile(expression, Pattern.CASE_INSENSITIVE);
            Matcher matcher = pattern.matcher(inputStr);
            if (matcher.matches()) {
                isValid = true;
            }
        }
        return isValid;
    }

    /**
     * Reuses the add-device layout with the input area hidden and the success area shown. Cancel
     * closes the dialog.
     */
    public void confirmation_popup() {
        final Dialog dialog1 = new Dialog(Homescreen.this, android.R.style.Theme_Translucent_NoTitleBar);
        dialog1.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog1.setContentView(R.layout.add_device_popup);

        TextView activated_Text = (TextView) dialog1.findViewById(R.id.activate_text);
        activated_Text.setText("Success !");
        Button Yes_Button = (Button) dialog1.findViewById(R.id.Yes_Button);
        Button No_Button = (Button) dialog1.findViewById(R.id.No_Button);
        Yes_Button.setText("  Ok  ");
        No_Button.setText("Cancel");
        LinearLayout edit_text_layout = (LinearLayout) dialog1.findViewById(R.id.edit_text_layout);
        LinearLayout sucess_Text = (LinearLayout) dialog1.findViewById(R.id.Sucess_Text);
        edit_text_layout.setVisibility(View.GONE);
        sucess_Text.setVisibility(View.VISIBLE);

        No_Button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                dialog1.dismiss();
            }
        });
        Yes_Button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {


            }
        });
        dialog1.show();
        dialog1.setCanceledOnTouchOutside(false);
    }

    /**
     * Uses the same layout as the confirmation dialog, with failure texts in place of the success
     * ones. Both Ok and Cancel just close it.
     */
    public void failure_popup() {
        final Dialog dialog1 = new Dialog(Homescreen.this, android.R.style.Theme_Translucent_NoTitleBar);
        dialog1.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog1.setContentView(R.layout.add_device_popup);

        TextView activated_Text = (TextView) dialog1.findViewById(R.id.activate_text);
        TextView sucess_Textview = (TextView) dialog1.findViewById(R.id.sucess);
        activated_Text.setText("Something Wrong With!");
        Button Yes_Button = (Button) dialog1.findViewById(R.id.Yes_Button);
        Button No_Button = (Button) dialog1.findViewById(R.id.No_Button);
        Yes_Button.setText("  Ok  ");
        No_Button.setText("Cancel");
        LinearLayout edit_text_layout = (LinearLayout) dialog1.findViewById(R.id.edit_text_layout);
        LinearLayout sucess_Text = (LinearLayout) dialog1.findViewById(R.id.Sucess_Text);
        edit_text_layout.setVisibility(View.GONE);
        sucess_Text.setVisibility(View.VISIBLE);
        sucess_Textview.setText("Activation Key Please try different one");

        No_Button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                dialog1.dismiss();
            }
        });
        Yes_Button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog1.dismiss();
            }
        });
        dialog1.show();
        dialog1.setCanceledOnTouchOutside(false);
    }


}

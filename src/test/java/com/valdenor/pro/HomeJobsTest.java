/*
 * Exercises the launcher screen end to end under Robolectric. It covers activation and its email
 * checks, Analyze and its scan results, Clean, the side menu, the More Tools tab, and when
 * storage-permission answers arrive relative to the app's background waits. hostData seeds three
 * apps, two running processes, memory, call logs, downloads, empty folders and file-system stats,
 * and the scan texts asserted below follow from these. The helpers search every window through
 * WindowManagerGlobal, so dialogs and popups outside the activity are found too. waitUntil
 * alternates main-looper time with real sleeps because the scan and the permission waits run on
 * background threads.
 */
package com.valdenor.pro;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.app.Application;
import android.app.usage.UsageStatsManager;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.CallLog;
import android.provider.Settings;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.valdenor.DatabaseHandler.DatabaseHelper;
import com.valdenor.TestHost;
import com.valdenor.model.AddTime;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowUsageStatsManager;
import org.robolectric.util.ReflectionHelpers;

/** Jobs 1 to 5 from the launcher: activation, Analyze, Clean, side menu and More Tools. */
@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest {

    /**
     * Set fresh for each test by setUp. hostData and the helpers seed its permissions, services
     * and content through shadows.
     */
    private Application app;

    @Before
    public void setUp() {
        app = TestHost.device();
    }

    @Test
    public void activationStoresTheDeviceAndTheGatedMoreToolsOpen() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        Homescreen home = Robolectric.buildActivity(Homescreen.class).setup().get();
        idle(0);
        // A fresh launcher opens with the activation dialog already showing.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        activate("user@example.com", null);

        DatabaseHelper db = DatabaseHelper.getInstance(app);
        assertEquals(1, db.getIdForString(TestHost.DEVICE_ID));
        AddTime added = null;
        // Keeps the last row whose authentication key matches; that row must read 20 Days Left.
        for (AddTime row : db.getLowesttime()) {
            added = "1111111111".equals(row.getAuthenticationKey()) ? row : added;
        }
        assertEquals("20 Days Left", added.getTime());
        // OK on the success prompt must take it out of every window.
        shown("OK").performClick();
        assertNull(shown("App Activated Successfully"));
        // With READ_EXTERNAL_STORAGE granted above, More Tools rows 0 to 3 start storage, app
        // manager, clear cache and lock screen in that order.
        assertEquals(asList(Main_Storage_Activity.class, AppManager_Activity.class, ClearCacheScreen.class,
                LockScreen.class), asList(openTool(home, 0), openTool(home, 1), openTool(home, 2),
                openTool(home, 3)));
    }

    @Test
    public void fragmentPopupsRefuseAMalformedEmail() {
        Homescreen home = Robolectric.buildActivity(Homescreen.class).setup().get();
        idle(0);
        // The launcher's own activation dialog is dismissed. Analyze on an unactivated launcher
        // then brings up an activation popup, which the checks below use.
        ShadowDialog.getLatestDialog().cancel();
        DatabaseHelper db = DatabaseHelper.getInstance(app);

        home.findViewById(R.id.AnalyzeButton).performClick();
        // user@example is refused with a toast, and the popup stays open.
        activate("user@example", "Please Enter Valid Email address");
        ShadowDialog.getLatestDialog().cancel();
        // With that popup cancelled and nothing activated, the Clear Cache tool starts no screen.
        assertNull(openTool(home, 2));
        activate("", "Please Enter Email address");
        // An empty address gets its own message, and the device id is still not stored (-1) until
        // a valid address is accepted.
        assertEquals(-1, db.getIdForString(TestHost.DEVICE_ID));

        activate("user@example.com", null);
        assertEquals(1, db.getIdForString(TestHost.DEVICE_ID));
        assertNotNull(shown("App Activated Successfully"));
    }

    @Test
    public void analyzeScansTheHostItsRowsOpenTheirScreensAndTheDashboardKeepsTheSnapshot() throws Exception {
        hostData(true);
        Homescreen home = home();
        home.findViewById(R.id.AnalyzeButton).performClick();
        // The scanning popup must appear in some window before the scan finishes, and be hidden
        // afterwards.
        View scanning = waitFor(() -> inWindows(R.id.ScanningTextView));
        scanned(home);

        assertFalse(scanning.isShown());
        View results = home.firstScreenFragment.scanFragment.getView();
        // From hostData: 1 GB used of 4 GB gives 25.0%. Storage is 1000 blocks of 4096 bytes, 3.91
        // MB, with 500 used, 1.95 MB. Cache is 3 + 1 MB over 2 apps. Apps total 10 + 20 + 30 MB of
        // code plus 4 MB of cache, 64.00 MB. Downloads are 2048 + 1024 bytes, 3.00 KB.
        assertEquals(asList("Fair", "2", "25.0%", " / 4.00 GB", "1.00 GB", " / 3.91 MB", "1.95 MB",
                "2 items", "4.00 MB", "3 Calls", "3 apps, 64.00 MB", "User : 1", "System : 1",
                "2 files, 3.00 KB", "2 folders"), shownTexts(results, R.id.StatusValueTextView,
                R.id.RunningProcessValueTextView, R.id.ram_percent_txtview, R.id.textView_total_ram,
                R.id.textView_ram_used, R.id.textView_total_internal_storage, R.id.textView_internal_used_storage,
                R.id.CacheItemsCountTextView, R.id.CacheSizeTextView, R.id.CallLogsCountTextView,
                R.id.AppsInfoTextView, R.id.UserProcessesInfoTextView, R.id.SystemProcessesInfoTextView,
                R.id.DownloadsInfoTextView, R.id.EmptyFoldersInfoTextView));
        List<Class<?>> opened = new ArrayList<>();
        // Each results row is tapped in turn, and the screen it started is recorded in row order.
        for (int row : new int[] {R.id.CacheInfoLayout, R.id.CallLogsInfoLayout, R.id.AppsLayout,
                R.id.ProcessesLayout, R.id.DownloadsLayout, R.id.EmptyFoldersLayout, R.id.DevicesLayout}) {
            results.findViewById(row).performClick();
            opened.add(started(home));
        }
        assertEquals(asList(ClearCacheScreen.class, CallLogsView.class, AppManager_Activity.class,
                ProcessView.class, DownloadFolder.class, EmptyFolder.class, MyDevices_Fragment.class), opened);

        // Back leaves the results for the dashboard. The dashboard must keep the scan's RAM and
        // storage figures and show the fair status meter.
        back(home);
        View dashboard = home.findViewById(R.id.FirstScreenLayout);
        assertTrue(dashboard.isShown());
        waitUntil(() -> !home.findViewById(R.id.AnalyzeRequiredTextView).isShown());
        assertEquals(asList("25.0%", "1.00 GB", " / 4.00 GB", "1.95 MB", " / 3.91 MB"),
                shownTexts(dashboard, R.id.ram_percent_txtview, R.id.textView_ram_used, R.id.textView_total_ram,
                        R.id.textView_internal_used_storage, R.id.textView_total_internal_storage));
        assertEquals(R.mipmap.fairstatus,
                shadowOf(home.findViewById(R.id.analyze_meter).getBackground()).getCreatedFromResId());
    }

    @Test
    public void analyzeWithoutUsageAccessAsksForItFirst() throws Exception {
        // No usage stats are recorded, so Analyze must show the Attention prompt first and not
        // start scanning.
        hostData(false);
        ActivityController<Homescreen> launcher = Robolectric.buildActivity(Homescreen.class).setup();
        Homescreen home = launcher.get();
        idle(0);
        activate("user@example.com", null);
        shown("OK").performClick();
        home.findViewById(R.id.AnalyzeButton).performClick();
        idle(300);

        assertNotNull(shown("Attention"));
        assertNull(inWindows(R.id.ScanningTextView));
        ((View) shown("OK")).performClick();
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, shadowOf(home).getNextStartedActivity().getAction());
        // Pausing, recording usage and resuming stand for a trip to the settings screen. Resuming
        // with access present must start the scan.
        launcher.pause();
        usageAccess();
        launcher.resume();
        assertNotNull(waitFor(() -> inWindows(R.id.ScanningTextView)));
        scanned(home);
    }

    @Test
    public void cleanClearsAppCachesAndTheTickedCallLog() throws Exception {
        hostData(true);
        // A 4 KB file in the chat app's external cache, which Clean must remove together with its
        // folder.
        File cached = new File(Environment.getExternalStorageDirectory(), "Android/data/com.example.chat/cache/a.tmp");
        cached.getParentFile().mkdirs();
        write(cached, 4096);
        Homescreen home = home();
        home.findViewById(R.id.AnalyzeButton).performClick();
        scanned(home);
        View results = home.firstScreenFragment.scanFragment.getView();
        // After the scan, the cache row is ticked and the call-log row is not. The call-log row is
        // ticked before Clean.
        assertTrue(results.findViewById(R.id.CacheCheckBox).isSelected());
        assertFalse(results.findViewById(R.id.CallLogsCheckBox).isSelected());

        results.findViewById(R.id.CallLogsCheckBox).performClick();
        results.findViewById(R.id.CleanButton).performClick();
        // The progress layout shows while cleaning and hides when the clean ends.
        assertTrue(results.findViewById(R.id.ProgressBarLayout).isShown());
        waitUntil(() -> !results.findViewById(R.id.ProgressBarLayout).isShown());

        assertFalse(cached.getParentFile().exists());
        try (Cursor calls = app.getContentResolver().query(CallLog.Calls.CONTENT_URI, null, null, null, null)) {
            assertEquals(0, calls.getCount());
        }
        // With the log emptied, the call-log row is hidden, while the cache row keeps the 2 items
        // and 4.00 MB read from hostData's package stats.
        assertFalse(results.findViewById(R.id.CallLogsLayout).isShown());
        assertEquals(asList("2 items", "4.00 MB"),
                shownTexts(results, R.id.CacheItemsCountTextView, R.id.CacheSizeTextView));
    }

    @Test
    public void deniedCallLogLeavesItsRowWithoutData() throws Exception {
        hostData(true);
        shadowOf(app).denyPermissions(Manifest.permission.READ_CALL_LOG, Manifest.permission.WRITE_CALL_LOG);
        Homescreen home = home();
        home.findViewById(R.id.AnalyzeButton).performClick();
        // mIsPermissionWaiting is read by reflection. The request is answered only once the scan
        // fragment reports it is waiting.
        waitUntil(() -> home.firstScreenFragment.scanFragment != null && (boolean) ReflectionHelpers.getField(
                home.firstScreenFragment.scanFragment, "mIsPermissionWaiting"));
        ShadowActivity.PermissionsRequest asked = shadowOf(home).getLastRequestedPermission();
        assertEquals(Homescreen.REQUEST_CODE_ASK_PERMISSIONS, asked.requestCode);
        home.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[] {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        scanned(home);
        // Discards this intent so that started() below sees only what the row tap starts.
        shadowOf(home).getNextStartedActivity(); // the system's permission prompt

        View results = home.firstScreenFragment.scanFragment.getView();
        assertEquals(asList("Permission Denied", "3 apps, 64.00 MB"),
                shownTexts(results, R.id.CallLogsCountTextView, R.id.AppsInfoTextView));
        results.findViewById(R.id.CallLogsInfoLayout).performClick();
        // With call-log access denied, the row shows a message and opens no screen.
        assertNotNull(shown("Permission is denied."));
        assertNull(started(home));
    }

    @Test
    public void sideMenuOpensByButtonAndSwipeAndItsRowsOpenTheirScreens() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Homescreen home = home();
        ListView menu = (ListView) home.findViewById(R.id.menubar_listview);
        // The slider button opens the menu; 600 ms of looper time lets it settle before it is
        // checked.
        home.findViewById(R.id.sliderimage).performClick();
        idle(600);
        assertTrue(menu.isShown());
        // Six rows before any extra device key is added.
        assertEquals(6, menu.getCount());
        // A leftward fling over the menu closes it, and a rightward fling over the heading opens
        // it.
        swipe(home, R.id.menubar_listview, false);
        assertFalse(menu.isShown());

        List<Class<?>> opened = new ArrayList<>();
        Intent devices = null;
        // Each row needs a fresh swipe, because tapping a row closes the menu, as menuRow asserts.
        for (int row = 0; row < 6; row++) {
            swipe(home, R.id.heading, true);
            assertTrue(menu.isShown());
            Intent intent = menuRow(home, row);
            devices = row == 4 ? intent : devices;
            opened.add(classOf(intent));
        }
        assertEquals(asList(Main_Storage_Activity.class, AppManager_Activity.class, ClearCacheScreen.class,
                LockScreen.class, MyDevices_Fragment.class, HelpScreen_ForAll.class), opened);

        MyDevices_Fragment myDevices = Robolectric.buildActivity(MyDevices_Fragment.class, devices).setup().get();
        // Entering a ten-digit key adds a seventh menu row at position 4. That row starts
        // addtime_activity with KEY and TIME extras.
        myDevices.findViewById(R.id.add_device_Button).performClick();
        Dialog key = ShadowDialog.getLatestDialog();
        ((EditText) key.findViewById(R.id.email_address)).setText("0123456789");
        key.findViewById(R.id.Yes_Button).performClick();
        home.findViewById(R.id.sliderimage).performClick();
        idle(600);
        assertEquals(7, menu.getCount());
        Intent addTime = menuRow(home, 4);
        assertEquals(addtime_activity.class, classOf(addTime));
        assertEquals("1234512345", addTime.getStringExtra("KEY"));
        assertEquals("15 Days Left", addTime.getStringExtra("TIME"));
    }

    @Test
    public void storageOpensWhenThePermissionAnswerComesBeforeTheWait() throws Exception {
        Homescreen home = home();
        // The app's serial AsyncTask queue is held so the permission answer arrives before the
        // app's background wait can begin. Releasing the latch then lets that wait run with the
        // answer already given, and storage must still open.
        CountDownLatch busy = holdBackgroundWork();
        try {
            home.findViewById(R.id.sliderimage).performClick();
            idle(600);
            // Row 0 without storage permission starts the system prompt instead of the storage
            // screen; that intent is discarded.
            menuRow(home, 0); // the system's permission prompt
            allowStorage(home);
            busy.countDown();
            waitUntil(() -> shadowOf(home).peekNextStartedActivity() != null);
            assertEquals(Main_Storage_Activity.class, started(home));
        } finally {
            // The finally block runs even when an assert fails, so the held task is released and
            // SignalForPermission is called before the next test.
            busy.countDown();
            home.SignalForPermission();
        }
    }

    @Test
    public void moreToolsStorageOpensAfterTheToolsPageIsGone() throws Exception {
        Homescreen home = home();
        ((TabLayout) home.findViewById(R.id.tabs)).getTabAt(1).select();
        idle(0);
        ListView list = (ListView) home.findViewById(R.id.listview);
        // Row 0 of More Tools without storage permission asks for it.
        list.performItemClick(list.getChildAt(0), 0, 0);
        shadowOf(home).getNextStartedActivity(); // the system's permission prompt
        // The tools fragment is removed before the answer comes; the launcher must still open
        // storage.
        Fragment tools = home.getSupportFragmentManager().getFragments().get(1);
        assertTrue(tools instanceof MoreToolsFragment);
        home.getSupportFragmentManager().beginTransaction().remove(tools).commitNow();
        allowStorage(home);
        waitUntil(() -> shadowOf(home).peekNextStartedActivity() != null);
        assertEquals(Main_Storage_Activity.class, started(home));
    }

    // ---- host data ----

    private void hostData(boolean usageAccess) throws Exception {
        // Seeds the device for Analyze: call-log and storage access, apps, processes, memory,
        // calls, files and disk stats. With usageAccess false, no usage stats are recorded, so
        // Analyze asks for access first.
        shadowOf(app).grantPermissions(Manifest.permission.READ_CALL_LOG, Manifest.permission.WRITE_CALL_LOG,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // 3 << 20 is 3 MB. The two user apps have 3 MB and 1 MB of external cache, the system
        // dialer has none, and code sizes are 10, 20 and 30 MB.
        addApp("com.example.chat", 0, 3 << 20, 10 << 20);
        addApp("com.example.maps", 0, 1 << 20, 20 << 20);
        addApp("com.android.dialer", ApplicationInfo.FLAG_SYSTEM, 0, 30 << 20);
        if (usageAccess) {
            usageAccess();
        }
        ActivityManager am = app.getSystemService(ActivityManager.class);
        // One user process and one system process, for the User : 1 and System : 1 counts.
        shadowOf(am).setProcesses(asList(process("com.example.chat"), process("com.android.dialer")));
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        memory.totalMem = 4L << 30;
        // 3 GB free of 4 GB leaves 1 GB used, which is 25.0%.
        memory.availMem = 3L << 30;
        shadowOf(am).setMemoryInfo(memory);
        Robolectric.setupContentProvider(TestHost.CallLogProvider.class, CallLog.AUTHORITY);
        // Three incoming calls, two from the same number, for the 3 Calls count.
        for (String number : new String[] {"555-1", "555-1", "555-2"}) {
            ContentValues row = new ContentValues();
            row.put(CallLog.Calls.NUMBER, number);
            row.put(CallLog.Calls.TYPE, CallLog.Calls.INCOMING_TYPE);
            row.put(CallLog.Calls.DATE, System.currentTimeMillis());
            app.getContentResolver().insert(CallLog.Calls.CONTENT_URI, row);
        }
        File root = Environment.getExternalStorageDirectory();
        File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        // old holds b.zip, so it is not empty. Empty1 and Music/Empty2 are the two empty folders
        // the scan counts.
        new File(downloads, "old").mkdirs();
        write(new File(downloads, "a.pdf"), 2048);
        write(new File(downloads, "old/b.zip"), 1024);
        new File(root, "Empty1").mkdirs();
        new File(root, "Music/Empty2").mkdirs();
        // 1000 blocks, 500 free and 500 available. At Robolectric's default 4096-byte block this
        // is the 3.91 MB total and 1.95 MB used the scan shows.
        ShadowStatFs.registerStats(root, 1000, 500, 500);
    }

    private void usageAccess() {
        // One daily usage record for the chat app over the last minute. Its presence is what the
        // tests rely on for usage access.
        long now = System.currentTimeMillis();
        shadowOf(app.getSystemService(UsageStatsManager.class)).addUsageStats(UsageStatsManager.INTERVAL_DAILY,
                ShadowUsageStatsManager.UsageStatsBuilder.newBuilder().setPackageName("com.example.chat")
                        .setFirstTimeStamp(now - 60000).setLastTimeStamp(now).setLastTimeUsed(now).build());
    }

    private void addApp(String pkg, int flags, long cache, long code) {
        // Registers a package with its sizes, an icon and a main activity with a launcher filter,
        // so it appears both as installed and as launchable.
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        // FLAG_INSTALLED is always added; FLAG_SYSTEM comes only from the caller.
        info.applicationInfo.flags = flags | ApplicationInfo.FLAG_INSTALLED;
        // The package name doubles as the shown label.
        info.applicationInfo.nonLocalizedLabel = pkg;
        PackageStats stats = new PackageStats(pkg);
        stats.externalCacheSize = cache;
        stats.codeSize = code;
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        pm.addPackage(info, stats);
        pm.setApplicationIcon(pkg, new ColorDrawable());
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        pm.addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(main, launcher);
    }

    private static ActivityManager.RunningAppProcessInfo process(String pkg) {
        // A running process with pid 1 whose package list holds only its own package.
        return new ActivityManager.RunningAppProcessInfo(pkg, 1, new String[] {pkg});
    }

    private static void write(File file, int bytes) throws Exception {
        // Writes the given number of zero bytes, making a file of exactly that size.
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[bytes]);
        }
    }

    // ---- user steps ----

    /** Keeps the app's background tasks queued until the latch is counted down. */
    private static CountDownLatch holdBackgroundWork() {
        // The queued task parks the serial executor until the latch opens. SERIAL_EXECUTOR runs
        // one task at a time, so every AsyncTask queued after it waits too. An interrupt simply
        // ends the hold.
        CountDownLatch busy = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(() -> {
            try {
                busy.await();
            } catch (InterruptedException e) {
            }
        });
        return busy;
    }

    /** The user allows the storage permission the screen asked for last. */
    private void allowStorage(Homescreen home) {
        // Grants exactly what the last request named, then delivers two grant results, matching a
        // two-permission storage request.
        ShadowActivity.PermissionsRequest asked = shadowOf(home).getLastRequestedPermission();
        shadowOf(app).grantPermissions(asked.requestedPermissions);
        home.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
    }

    /** The launcher, activated through its popup, with the success prompt closed. */
    private Homescreen home() {
        // activatedHome leaves the success prompt showing; it is closed here.
        Homescreen home = TestHost.activatedHome();
        shown("OK").performClick();
        return home;
    }

    private static void activate(String email, String refusal) {
        // Types the address and taps activate. With refusal null, the popup must close; otherwise
        // it must stay open and the latest toast must equal refusal.
        Dialog popup = ShadowDialog.getLatestDialog();
        ((EditText) popup.findViewById(R.id.email_address)).setText(email);
        popup.findViewById(R.id.activate_btn).performClick();
        idle(0);
        assertEquals(refusal == null, !popup.isShowing());
        if (refusal != null) {
            assertEquals(refusal, ShadowToast.getTextOfLatestToast());
        }
    }

    /** Taps a row of the More Tools tab and returns the screen it opened. */
    private static Class<?> openTool(Homescreen home, int row) {
        ((TabLayout) home.findViewById(R.id.tabs)).getTabAt(1).select();
        // Selects the More Tools tab first, so each call works whichever tab was showing. Returns
        // null when the tap starts nothing.
        idle(0);
        ListView tools = (ListView) home.findViewById(R.id.listview);
        tools.performItemClick(tools.getChildAt(row), row, row);
        idle(0);
        return started(home);
    }

    /** Taps a row of the open side menu and returns the intent it started. */
    private static Intent menuRow(Homescreen home, int row) {
        // The menu must be closed after the tap. The returned intent may be a screen or the system
        // permission prompt.
        ListView menu = (ListView) home.findViewById(R.id.menubar_listview);
        menu.performItemClick(menu.getChildAt(row), row, row);
        idle(600);
        assertFalse(menu.isShown());
        return shadowOf(home).getNextStartedActivity();
    }

    /** A horizontal fling across the view, as a finger makes it on the screen. */
    private static void swipe(Activity activity, int viewId, boolean right) {
        View view = activity.findViewById(viewId);
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float y = at[1] + view.getHeight() / 2f;
        // A rightward fling runs from 100 to 300 and a leftward one from 200 to 10, at the view's
        // vertical centre.
        float from = right ? 100 : 200;
        float to = right ? 300 : 10;
        long time = SystemClock.uptimeMillis();
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < actions.length; i++) {
            // The four events sit at start, midway, end and end. For a rightward fling x is 100,
            // 200, 300, 300 at 0, 20, 40 and 40 ms.
            float x = from + (to - from) * Math.min(i, 2) / 2;
            MotionEvent event = MotionEvent.obtain(time, time + 20 * Math.min(i, 2), actions[i], x, y, 0);
            activity.dispatchTouchEvent(event);
            event.recycle();
        }
        idle(600);
    }

    private static Class<?> started(Activity activity) {
        // Consumes the next started intent and returns its activity class, or null when nothing
        // was started.
        return classOf(shadowOf(activity).getNextStartedActivity());
    }

    private static Class<?> classOf(Intent intent) {
        // The class is loaded by the component's class name through the test's class loader.
        return intent == null ? null
                : ReflectionHelpers.loadClass(HomeJobsTest.class.getClassLoader(), intent.getComponent().getClassName());
    }

    private static void back(Activity activity) {
        // A full down and up pair, as a Back press delivers it.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle(600);
    }

    /** Waits until the scan has reported every phase and its popup is gone. */
    private static void scanned(Homescreen home) throws InterruptedException {
        // Done when the results view exists, its status no longer reads Unknown, and no window
        // contains the scanning text.
        waitUntil(() -> home.firstScreenFragment.scanFragment != null
                && home.firstScreenFragment.scanFragment.getView() != null
                && !"Unknown".contentEquals(((TextView) home.firstScreenFragment.scanFragment.getView()
                        .findViewById(R.id.StatusValueTextView)).getText())
                && inWindows(R.id.ScanningTextView) == null);
    }

    // ---- waiting and looking ----

    private static void idle(long millis) {
        // Advances the main looper's clock by the given time and runs what falls due; 0 runs only
        // what is due now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static <T> T waitFor(Supplier<T> probe) throws InterruptedException {
        // The probe is called once more after it succeeds, and that second result is returned.
        waitUntil(() -> probe.get() != null);
        return probe.get();
    }

    /** Lets the main looper run while the app's background tasks work, until the condition holds. */
    private static void waitUntil(BooleanSupplier done) throws InterruptedException {
        // Fails with timed out after 20 s of real time. Each round advances 5 ms of looper time
        // and sleeps 2 ms so background threads can make progress.
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            idle(5);
            Thread.sleep(2);
        }
    }

    /** The root views of every window on the screen: activities, dialogs and popups. */
    private static List<View> windows() {
        // WindowManagerGlobal's root views are read by reflection and copied, so shown() can
        // extend the list without touching the window manager's own.
        return new ArrayList<>(ReflectionHelpers.<List<View>>getField(WindowManagerGlobal.getInstance(), "mViews"));
    }

    static View inWindows(int id) {
        // Returns the first view with the id, searching window by window, or null.
        for (View root : windows()) {
            if (root.findViewById(id) != null) {
                return root.findViewById(id);
            }
        }
        return null;
    }

    /** A shown TextView in any window whose text starts with the prefix, or null. */
    static TextView shown(String prefix) {
        // Breadth-first: each group's children are appended to the list while it is walked, so
        // nested views are checked level by level, and the first shown match in that order wins.
        List<View> views = windows();
        for (int i = 0; i < views.size(); i++) {
            View view = views.get(i);
            if (view instanceof TextView && view.isShown() && ((TextView) view).getText().toString().startsWith(prefix)) {
                return (TextView) view;
            }
            for (int child = 0; view instanceof ViewGroup && child < ((ViewGroup) view).getChildCount(); child++) {
                views.add(((ViewGroup) view).getChildAt(child));
            }
        }
        return null;
    }

    static List<String> shownTexts(View parent, int... ids) {
        List<String> found = new ArrayList<>();
        for (int id : ids) {
            TextView text = (TextView) parent.findViewById(id);
            // A hidden view yields (hidden) instead of its text, so a row that is not shown fails
            // the assert visibly.
            found.add(text.isShown() ? text.getText().toString() : "(hidden)");
        }
        return found;
    }
}

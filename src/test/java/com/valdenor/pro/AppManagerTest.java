/*
 * Drives the App Manager screen opened from the side menu, over a host whose packages, sizes and
 * usage are fixed in setUp. Three user apps and two system apps are installed with sizes chosen so
 * that each sort gives a different order. Header totals, sort orders, expanded details, uninstall
 * and delete flows are then checked against those numbers. The screen loads in the background, so
 * helpers poll with shown() and until(), which idle the main looper between checks, and rows()
 * only sees the rows a list currently lays out. The Setup Files test writes .apk files to the
 * external storage that TestHost.device() mounts.
 */
package com.valdenor.pro;

import static com.valdenor.pro.AppsHost.DAY;
import static com.valdenor.pro.AppsHost.MB;
import static com.valdenor.pro.AppsHost.alert;
import static com.valdenor.pro.AppsHost.idle;
import static com.valdenor.pro.AppsHost.popup;
import static com.valdenor.pro.AppsHost.text;
import static com.valdenor.pro.AppsHost.until;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import com.valdenor.TestHost;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/** App Manager from the side menu: the Installed, System and Setup Files tabs. */
@RunWith(RobolectricTestRunner.class)
public class AppManagerTest {

    /**
     * The same list id serves the Installed and System tabs; the System test reads it again after
     * switching tabs.
     */
    private static final int APPS = R.id.expandableListView_installed;
    /**
     * List of the Setup Files tab.
     */
    private static final int APKS = R.id.apkfiles_listview;

    @Before
    public void setUp() throws Exception {
        TestHost.device();
        // All install and use times count back from now, so the date sorts do not depend on the
        // wall clock.
        long now = System.currentTimeMillis();
        // every sort gives another order: install time, code, data, cache; then last used
        AppsHost.install("org.alpha", "Alpha", false, now - DAY, 10 * MB, 5 * MB, MB);
        AppsHost.install("org.beta", "beta", false, now - 30 * DAY, 30 * MB, 8 * MB, 2 * MB);
        AppsHost.install("org.charlie", "Charlie", false, now - 10 * DAY, 4 * MB, MB, 3 * MB);
        // The system apps total Clock 8 MB and Browser 9 MB.
        AppsHost.install("android.clock", "Clock", true, now - 90 * DAY, 6 * MB, 2 * MB, 0);
        AppsHost.install("android.browser", "Browser", true, now - 90 * DAY, 9 * MB, 0, 0);
        // Last use: beta 2 days ago, Charlie 5, Alpha 20. The system apps get no usage record.
        AppsHost.used("org.alpha", now - 20 * DAY);
        AppsHost.used("org.beta", now - 2 * DAY);
        AppsHost.used("org.charlie", now - 5 * DAY);
    }

    private static AppManager_Activity open() throws Exception {
        // Side menu row 1 opens App Manager; waiting for one row means the Installed list has
        // started to show.
        return shown(AppsHost.fromMenu(TestHost.activatedHome(), 1, AppManager_Activity.class), APPS, 1);
    }

    /** Waits for count rows; meanwhile a list never holds rows that it was not told of. */
    private static AppManager_Activity shown(AppManager_Activity screen, int list, int count) throws Exception {
        // Each pass sleeps 5 ms for background loading, then idles 60 ms of main looper time; it
        // gives up after 20 s.
        for (long end = System.currentTimeMillis() + 20000; rows(screen, list).size() < count; idle(60)) {
            Thread.sleep(5);
            AbsListView view = screen.findViewById(list);
            // A ListView whose own count differs from its adapter's was given new data without
            // being told, so the test fails at that moment rather than later.
            assertTrue(view == null || view.getCount() == view.getAdapter().getCount());
            assertTrue("timed out", System.currentTimeMillis() < end);
        }
        return screen;
    }

    private static List<String> rows(Activity screen, int list) {
        // Only rows holding a name view count, so an expanded details row is skipped.
        return AppsHost.rows(screen, list, R.id.ListViewItem_name);
    }

    private static View row(Activity screen, int list, String name) {
        return AppsHost.row(screen, list, R.id.ListViewItem_name, name);
    }

    private static void tap(Activity screen, int list, String name, int id) {
        row(screen, list, name).findViewById(id).performClick();
        // The 10 ms idle lets the work posted by the click run.
        idle(10);
    }

    /** Opens the sort popup and taps the option, scrolling the popup to it. */
    private static void sortBy(Activity screen, String label) {
        screen.findViewById(R.id.SortingButton).performClick();
        ListView sorts = screen.findViewById(R.id.SortingListView);
        for (int i = 0; i < sorts.getCount(); i++) {
            // setSelection scrolls position i into view. Its child index is i minus the first
            // visible position, because a ListView only lays out its visible rows.
            sorts.setSelection(i);
            idle(10);
            View option = sorts.getChildAt(i - sorts.getFirstVisiblePosition());
            if (text(option, R.id.MoreOptionListviewItemTextView).equals(label)) {
                option.performClick();
                return;
            }
        }
        throw new AssertionError("no sort " + label);
    }

    @Test
    public void installedTabListsUserAppsAndSortsThemSixWays() throws Exception {
        AppManager_Activity manager = open();

        // 16 + 40 + 8 = 64 MB over the three user apps; the system apps are not counted.
        assertEquals("3 items (64.00 MB)", text(manager, R.id.TopHeaderInfoTextview));
        // The default A-Z ignores case: "beta" sits between Alpha and Charlie, although by code
        // point lowercase letters sort after capitals.
        assertEquals(asList("Alpha", "beta", "Charlie"), rows(manager, APPS));
        sortBy(manager, "Z-A");
        assertEquals(asList("Charlie", "beta", "Alpha"), rows(manager, APPS));
        sortBy(manager, "Installation Date");
        // Newest install first: 1, 10 and 30 days ago.
        assertEquals(asList("Alpha", "Charlie", "beta"), rows(manager, APPS));
        sortBy(manager, "App Total Size");
        // Largest total first: 40, 16 and 8 MB. beta's row shows 30 + 8 + 2 = 40.
        assertEquals(asList("beta", "Alpha", "Charlie"), rows(manager, APPS));
        assertEquals("40.00 MB", text(row(manager, APPS, "beta"), R.id.ListViewItem_sortingInfo));
        sortBy(manager, "Cache Size");
        // Largest cache first: 3, 2 and 1 MB.
        assertEquals(asList("Charlie", "beta", "Alpha"), rows(manager, APPS));
        sortBy(manager, "Last Used Date");
        // Most recent use first: 2, 5 and 20 days ago.
        assertEquals(asList("beta", "Charlie", "Alpha"), rows(manager, APPS));
        sortBy(manager, "A-Z");
        assertEquals(asList("Alpha", "beta", "Charlie"), rows(manager, APPS));
    }

    @Test
    public void rowShowsDetailsUninstallAsksSendsTheIntentAndTheListIsRebuilt() throws Exception {
        AppManager_Activity manager = open();
        ShadowActivity shadow = shadowOf(manager);

        tap(manager, APPS, "beta", R.id.contentLayout);
        // With beta expanded at index 1, its details are the next child, at index 2. Version 1.4
        // comes from the four letters of "beta".
        View details = ((ViewGroup) manager.findViewById(APPS)).getChildAt(2);
        assertEquals(asList("1.4", "30.00 MB", "8.00 MB", "2.00 MB"), asList(text(details, R.id.app_version),
                text(details, R.id.app_size), text(details, R.id.app_data_size), text(details, R.id.app_cache_size)));
        // A second tap collapses the row, so the rows below keep their indexes.
        tap(manager, APPS, "beta", R.id.contentLayout);

        tap(manager, APPS, "Charlie", R.id.InfoButtonLayout);
        Intent info = shadow.getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, info.getAction());
        assertEquals("package:org.charlie", info.getDataString());

        tap(manager, APPS, "beta", R.id.UninstallButtonLayout);
        assertTrue(alert().contains("\"beta\""));
        // Nothing is started until the alert is confirmed.
        assertNull(shadow.peekNextStartedActivityForResult());
        popup().findViewById(R.id.alertOKButton).performClick();
        ShadowActivity.IntentForResult delete = shadow.getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_DELETE, delete.intent.getAction());
        assertEquals("package:org.beta", delete.intent.getDataString());
        // The package is removed from the host before the result arrives, so the rebuilt list no
        // longer finds it.
        shadowOf(AppsHost.app().getPackageManager()).deletePackage("org.beta");
        shadow.receiveResult(delete.intent, Activity.RESULT_OK, null);
        until(() -> rows(manager, APPS).equals(asList("Alpha", "Charlie")));
        // 16 + 8 = 24 MB once beta's 40 MB is gone.
        assertEquals("2 items (24.00 MB)", text(manager, R.id.TopHeaderInfoTextview));
    }

    @Test
    public void longPressSelectsAppsAndUninstallsEachInTurn() throws Exception {
        AppManager_Activity manager = open();
        ShadowActivity shadow = shadowOf(manager);

        // A long press enters selection mode, which shows CrossLayout.
        assertTrue(row(manager, APPS, "Alpha").findViewById(R.id.contentLayout).performLongClick());
        idle(10);
        assertTrue(manager.findViewById(R.id.CrossLayout).isShown());
        tap(manager, APPS, "Alpha", R.id.contentLayout);
        // After these two taps the confirm popup lists both Alpha and Charlie.
        tap(manager, APPS, "Charlie", R.id.uninstallSelection);
        manager.findViewById(R.id.UninstallButton).performClick();
        assertEquals(2, ((ListView) popup().findViewById(R.id.ListView)).getAdapter().getCount());
        popup().findViewById(R.id.alertOKButton).performClick();

        // The deletes come one at a time, Alpha and then Charlie; each is awaited, checked and
        // answered with RESULT_OK before the next is expected.
        for (String pkg : new String[] {"org.alpha", "org.charlie"}) {
            until(() -> shadow.peekNextStartedActivityForResult() != null);
            ShadowActivity.IntentForResult sent = shadow.getNextStartedActivityForResult();
            assertEquals(Intent.ACTION_DELETE, sent.intent.getAction());
            assertEquals("package:" + pkg, sent.intent.getDataString());
            shadow.receiveResult(sent.intent, Activity.RESULT_OK, null);
        }
        until(() -> alert().contains("Uninstalled"));
        assertEquals("Success!\n2 Apps Uninstalled.", alert());
    }

    @Test
    public void systemTabListsSystemAppsWithTheirDetailsAndStaysWhenRecreated() throws Exception {
        // Built through its own controller rather than fromMenu, so the test can recreate the same
        // activity later.
        ActivityController<AppManager_Activity> controller = Robolectric.buildActivity(AppManager_Activity.class,
                AppsHost.menu(TestHost.activatedHome(), 1)).setup();
        AppManager_Activity manager = shown(controller.get(), APPS, 1);

        manager.findViewById(R.id.SystemAppTabLayout).performClick();
        until(() -> rows(manager, APPS).equals(asList("Browser", "Clock")));
        // 9 MB for Browser plus 6 + 2 for Clock.
        assertEquals("2 items (17.00 MB)", text(manager, R.id.TopHeaderInfoTextview));
        tap(manager, APPS, "Clock", R.id.contentLayout);
        View details = ((ViewGroup) manager.findViewById(APPS)).getChildAt(2);
        assertEquals("1.5", text(details, R.id.app_version));
        // The size row shows Clock's code size only (6 MB), while the header also counts its 2 MB
        // of data; version 1.5 comes from the five letters of "Clock".
        assertEquals("6.00 MB", text(details, R.id.app_size));

        // After recreation the System tab stays selected, the container holds a single fragment
        // rather than one per creation, and the system list is shown again.
        AppManager_Activity again = controller.recreate().get();
        idle(60);
        assertEquals(1, ((ViewGroup) again.findViewById(R.id.fragmentContainer)).getChildCount());
        assertTrue(again.findViewById(R.id.SystemTabSelectionLayout).isShown());
        assertEquals(asList("Browser", "Clock"), rows(shown(again, APPS, 2), APPS));
    }

    @Test
    public void setupFilesTabListsSortsAndDeletesSelectedApks() throws Exception {
        // Both storage permissions are granted so the screen can read and delete the files.
        shadowOf(AppsHost.app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File root = Environment.getExternalStorageDirectory();
        // The files sit in two subfolders and in the storage root, so listing all three shows the
        // search goes below the root. Their sizes are 2000, 3000 and 1000 bytes.
        File a = write(new File(root, "Download/a.apk"), 2000);
        File b = write(new File(root, "apps/B.apk"), 3000);
        File c = write(new File(root, "c.apk"), 1000);
        AppManager_Activity manager = open();

        manager.findViewById(R.id.APKFileTabLayout).performClick();
        shown(manager, APKS, 3);
        // 2000 + 3000 + 1000 = 6000 bytes are shown as 6.00 kB.
        assertEquals("3 items (6.00 kB)", text(manager, R.id.TopHeaderInfoTextview));
        assertEquals(asList("a.apk", "B.apk", "c.apk"), rows(manager, APKS));
        sortBy(manager, "Z-A");
        assertEquals(asList("c.apk", "B.apk", "a.apk"), rows(manager, APKS));
        sortBy(manager, "Size");
        // Largest first: 3000, 2000 and 1000 bytes.
        assertEquals(asList("B.apk", "a.apk", "c.apk"), rows(manager, APKS));

        assertTrue(row(manager, APKS, "B.apk").findViewById(R.id.contentLayout).performLongClick());
        idle(10);
        // B.apk is picked through its content and c.apk through its selection control; a.apk stays
        // unselected.
        tap(manager, APKS, "B.apk", R.id.contentLayout);
        tap(manager, APKS, "c.apk", R.id.uninstallSelection);
        manager.findViewById(R.id.DeleteButton).performClick();
        assertEquals(2, ((ListView) popup().findViewById(R.id.ListView)).getAdapter().getCount());
        popup().findViewById(R.id.alertOKButton).performClick();
        until(() -> alert().contains("deleted"));
        assertEquals("Success!\n2 Files deleted.", alert());
        // Cancel closes the success alert; the list then drops to a.apk, whose 2000 bytes show as
        // 2.00 kB.
        popup().findViewById(R.id.alertCancelButton).performClick();
        until(() -> rows(manager, APKS).equals(asList("a.apk")));
        assertTrue(a.exists() && !b.exists() && !c.exists());
        assertEquals("1 item (2.00 kB)", text(manager, R.id.TopHeaderInfoTextview));
    }

    /**
     * Creates missing parent folders, then fills the file with size zero bytes.
     */
    private static File write(File file, int size) throws Exception {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[size]);
        }
        return file;
    }
}

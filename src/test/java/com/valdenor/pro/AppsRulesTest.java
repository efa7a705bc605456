/*
 * Checks three things on a Robolectric device with two non-system apps installed. First, the App
 * Manager asks for usage access and fills its list only after access appears and the screen
 * resumes. Second, the background permission wait returns once usage stats exist. Third, Clear
 * Cache puts the largest cache first and deletes external cache folders only after storage
 * permission is granted. The installs in setUp fix the names and sizes that every assert here
 * expects.
 */
package com.valdenor.pro;

import static com.valdenor.pro.AppsHost.DAY;
import static com.valdenor.pro.AppsHost.MB;
import static com.valdenor.pro.AppsHost.alert;
import static com.valdenor.pro.AppsHost.idle;
import static com.valdenor.pro.AppsHost.popup;
import static com.valdenor.pro.AppsHost.until;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Environment;
import android.provider.Settings;

import com.valdenor.TestHost;
import com.valdenor.service.CleanerService;
import com.valdenor.utilities.GetAllApplicationIfo;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Rules the App Manager and Clear Cache rest on: usage access, cache order, storage permission. */
@RunWith(RobolectricTestRunner.class)
public class AppsRulesTest {

    /**
     * Captured once per test instance, so install and usage timestamps in setUp and in the tests
     * are offsets from one shared moment, such as now - DAY.
     */
    private final long now = System.currentTimeMillis();

    @Before
    public void setUp() throws Exception {
        TestHost.device();
        // The last size argument orders the cache list: Alpha has 1 MB and beta 2 MB, so the 3L <<
        // 30 Huge app added below must come before both.
        AppsHost.install("org.alpha", "Alpha", false, now - DAY, 10 * MB, 5 * MB, MB);
        AppsHost.install("org.beta", "beta", false, now - 2 * DAY, 30 * MB, 8 * MB, 2 * MB);
    }

    @Test
    public void withoutUsageAccessAppManagerAsksForItAndListsOnceGranted() throws Exception {
        // setup() runs create, start and resume, so the usage-access check has already run when
        // idle(100) lets its popup appear.
        ActivityController<AppManager_Activity> controller = Robolectric.buildActivity(AppManager_Activity.class,
                AppsHost.menu(TestHost.activatedHome(), 1)).setup();
        AppManager_Activity manager = controller.get();
        idle(100);
        assertTrue(alert().contains("grant"));
        popup().findViewById(R.id.alertOKButton).performClick();
        // OK sends the user to the system usage-access settings, and without access the installed
        // list stays empty.
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, shadowOf(manager).getNextStartedActivity().getAction());
        assertEquals(asList(), AppsHost.rows(manager, R.id.expandableListView_installed, R.id.ListViewItem_name));

        // A recorded use of org.alpha is what gives the screen its usage access. The stop, restart
        // and resume cycle is the return from settings, after which both apps are listed.
        AppsHost.used("org.alpha", now - DAY);
        controller.pause().stop().restart().start().resume();
        until(() -> AppsHost.rows(manager, R.id.expandableListView_installed, R.id.ListViewItem_name)
                .equals(asList("Alpha", "beta")));
    }

    @Test
    public void usageAccessFoundBeforeTheScanWaitsLetsTheScanGoOn() throws Exception {
        AppsHost.used("org.alpha", now - DAY);
        GetAllApplicationIfo info = new GetAllApplicationIfo(AppsHost.app());
        // checkPermission is asserted false even with usage recorded. WaitForPermission must still
        // return on its own, within the five-second join.
        assertFalse(info.checkPermission(AppsHost.app(), null));
        Thread scan = new Thread(info::WaitForPermission);
        // A daemon thread, so a wait that never ends cannot keep the test JVM alive. The test then
        // fails on isAlive.
        scan.setDaemon(true);
        scan.start();
        scan.join(5000);
        assertFalse(scan.isAlive());
    }

    @Test
    public void largestCacheComesFirstAndCleaningWaitsForStoragePermission() throws Exception {
        // Huge's 3L << 30 is 3 GB of cache, far above beta's 2 MB and Alpha's 1 MB. The real
        // folder under Android/data gives the clean something on disk to delete.
        AppsHost.install("org.huge", "Huge", false, now - DAY, 10 * MB, MB, 3L << 30);
        CleanerService service = AppsHost.cleaner();
        File cache = new File(Environment.getExternalStorageDirectory(), "Android/data/org.huge/cache");
        assertTrue(cache.mkdirs());

        ClearCacheScreen screen = AppsHost.fromMenu(TestHost.activatedHome(), 2, ClearCacheScreen.class);
        until(() -> ClearCacheTest.names(screen).size() == 3);
        assertEquals(asList("Huge", "beta", "Alpha"), ClearCacheTest.names(screen));

        // The first tap runs without storage permission. It must request only
        // WRITE_EXTERNAL_STORAGE and leave the cache folder untouched.
        screen.findViewById(R.id.CacheCleanButton).performClick();
        idle(100);
        assertEquals(asList(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                asList(shadowOf(screen).getLastRequestedPermission().requestedPermissions));
        assertTrue(cache.exists());

        // with CLEAR_APP_CACHE the clean also asks the system to trim caches; it must not wait for good
        shadowOf(AppsHost.app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CLEAR_APP_CACHE);
        screen.findViewById(R.id.CacheCleanButton).performClick();
        // The clean is done only when the folder is gone and the service reports that it is
        // neither cleaning nor scanning.
        until(() -> !cache.exists() && !service.isCleaning() && !service.isScanning());
    }
}

package com.valdenor.pro;

import static com.valdenor.pro.AppsHost.DAY;
import static com.valdenor.pro.AppsHost.MB;
import static com.valdenor.pro.AppsHost.idle;
import static com.valdenor.pro.AppsHost.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Environment;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.valdenor.TestHost;
import com.valdenor.service.CleanerService;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/** The rules the App Manager and Clear Cache rest on: access, failed size queries, rescans, sorting, permissions. */
@RunWith(RobolectricTestRunner.class)
public class AppsRulesTest {

    private long now;

    @Before
    public void setUp() {
        TestHost.device();
        now = System.currentTimeMillis();
        AppsHost.install(AppsHost.app(), "org.alpha", "Alpha", false, now - DAY, 10 * MB, 5 * MB, MB);
        AppsHost.install(AppsHost.app(), "org.beta", "beta", false, now - 2 * DAY, 30 * MB, 8 * MB, 2 * MB);
    }

    private static List<String> rows(Activity screen, int listId, int nameId) {
        idle(10);
        ViewGroup list = screen.findViewById(listId);
        List<String> names = new ArrayList<>();
        for (int i = 0; list != null && i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(nameId);
            if (name != null) {
                names.add(name.getText().toString());
            }
        }
        return names;
    }

    private static List<String> apps(Activity screen) {
        return rows(screen, R.id.expandableListView_installed, R.id.ListViewItem_name);
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static View popup() {
        PopupWindow window = shadowOf(AppsHost.app()).getLatestPopupWindow();
        assertTrue(window.isShowing());
        return window.getContentView();
    }

    @Test
    public void withoutUsageAccessAppManagerAsksForItAndListsOnceGranted() {
        ActivityController<AppManager_Activity> controller = Robolectric.buildActivity(AppManager_Activity.class,
                AppsHost.menu(TestHost.activatedHome(), 1)).setup();
        AppManager_Activity manager = controller.get();
        idle(100);
        assertEquals(Arrays.asList(), apps(manager));
        View ask = popup();
        assertTrue(((TextView) ask.findViewById(R.id.alertDescription)).getText().toString().contains("grant"));
        ask.findViewById(R.id.alertOKButton).performClick();
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, shadowOf(manager).getNextStartedActivity().getAction());

        AppsHost.used(AppsHost.app(), "org.alpha", now - DAY);
        controller.pause().stop().restart().start().resume();
        until(() -> apps(manager).equals(Arrays.asList("Alpha", "beta")));
    }

    @Test
    public void theListIsRebuiltWhenTheInstallerReturns() {
        AppsHost.used(AppsHost.app(), "org.alpha", now - DAY);
        AppManager_Activity manager = AppsHost.fromMenu(TestHost.activatedHome(), 1, AppManager_Activity.class);
        until(() -> apps(manager).size() == 2);
        assertEquals("2 items (56.00 MB)", text(manager, R.id.TopHeaderInfoTextview));

        ViewGroup list = manager.findViewById(R.id.expandableListView_installed);
        list.getChildAt(1).findViewById(R.id.UninstallButtonLayout).performClick();
        popup().findViewById(R.id.alertOKButton).performClick();
        ShadowActivity.IntentForResult sent = shadowOf(manager).getNextStartedActivityForResult();
        assertEquals("package:org.beta", sent.intent.getDataString());
        shadowOf(AppsHost.app().getPackageManager()).deletePackage("org.beta");
        shadowOf(manager).receiveResult(sent.intent, Activity.RESULT_OK, null);
        until(() -> apps(manager).equals(Arrays.asList("Alpha")));
        assertEquals("1 item (16.00 MB)", text(manager, R.id.TopHeaderInfoTextview));
    }

    @Test
    public void largestCacheComesFirstAndCleaningWaitsForStoragePermission() {
        AppsHost.install(AppsHost.app(), "org.huge", "Huge", false, now - DAY, 10 * MB, MB, 3L << 30);
        CleanerService service = Robolectric.setupService(CleanerService.class);
        shadowOf(AppsHost.app()).setComponentNameAndServiceForBindService(
                new ComponentName(AppsHost.app(), CleanerService.class), service.onBind(null));
        File cache = new File(Environment.getExternalStorageDirectory(), "Android/data/org.huge/cache");
        assertTrue(cache.mkdirs());

        ClearCacheScreen screen = AppsHost.fromMenu(TestHost.activatedHome(), 2, ClearCacheScreen.class);
        until(() -> rows(screen, R.id.CacheListView, R.id.CacheListViewItemAppNameTextView).size() == 3);
        assertEquals(Arrays.asList("Huge", "beta", "Alpha"),
                rows(screen, R.id.CacheListView, R.id.CacheListViewItemAppNameTextView));

        screen.findViewById(R.id.CacheCleanButton).performClick();
        idle(100);
        ShadowActivity.PermissionsRequest asked = shadowOf(screen).getLastRequestedPermission();
        assertEquals(Arrays.asList(Manifest.permission.WRITE_EXTERNAL_STORAGE), Arrays.asList(asked.requestedPermissions));
        assertTrue(cache.exists());

        // CLEAR_APP_CACHE lets the clean ask the system to trim caches too; it must not wait for good
        shadowOf(AppsHost.app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CLEAR_APP_CACHE);
        screen.findViewById(R.id.CacheCleanButton).performClick();
        until(() -> !cache.exists() && !service.isCleaning() && !service.isScanning());
    }
}

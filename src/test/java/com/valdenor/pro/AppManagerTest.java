package com.valdenor.pro;

import static com.valdenor.pro.AppsHost.DAY;
import static com.valdenor.pro.AppsHost.MB;
import static com.valdenor.pro.AppsHost.idle;
import static com.valdenor.pro.AppsHost.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.Manifest;
import android.os.Environment;
import java.io.File;
import java.io.FileOutputStream;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.valdenor.TestHost;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** App Manager from the side menu: the Installed and System tabs. */
@RunWith(RobolectricTestRunner.class)
public class AppManagerTest {

    private long now;

    @Before
    public void setUp() {
        TestHost.device();
        now = System.currentTimeMillis();
        // label, install time, code, data, cache, last used: every sort gives another order
        AppsHost.install(AppsHost.app(), "org.alpha", "Alpha", false, now - 1 * DAY, 10 * MB, 5 * MB, MB);
        AppsHost.install(AppsHost.app(), "org.beta", "beta", false, now - 30 * DAY, 30 * MB, 8 * MB, 2 * MB);
        AppsHost.install(AppsHost.app(), "org.charlie", "Charlie", false, now - 10 * DAY, 4 * MB, MB, 3 * MB);
        AppsHost.install(AppsHost.app(), "android.clock", "Clock", true, now - 90 * DAY, 6 * MB, 2 * MB, 0);
        AppsHost.install(AppsHost.app(), "android.browser", "Browser", true, now - 90 * DAY, 9 * MB, 0, 0);
        AppsHost.used(AppsHost.app(), "org.alpha", now - 20 * DAY);
        AppsHost.used(AppsHost.app(), "org.beta", now - 2 * DAY);
        AppsHost.used(AppsHost.app(), "org.charlie", now - 5 * DAY);
    }

    private AppManager_Activity openAppManager() {
        Homescreen home = TestHost.activatedHome();
        AppManager_Activity manager = AppsHost.fromMenu(home, 1, AppManager_Activity.class);
        until(() -> rows(manager).size() > 0);
        return manager;
    }

    private static List<String> rows(Activity screen) {
        return rows(screen, R.id.expandableListView_installed);
    }

    private static List<String> rows(Activity screen, int listId) {
        idle(10);
        ViewGroup list = screen.findViewById(listId);
        List<String> names = new ArrayList<>();
        if (list == null) {
            return names;
        }
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.ListViewItem_name);
            if (name != null) {
                names.add(name.getText().toString());
            }
        }
        return names;
    }

    private static void sortBy(AppManager_Activity manager, String label) {
        manager.findViewById(R.id.SortingButton).performClick();
        idle(10);
        ListView sorts = manager.findViewById(R.id.SortingListView);
        for (int i = 0; i < sorts.getCount(); i++) {
            sorts.setSelection(i);
            idle(10);
            View row = sorts.getChildAt(i - sorts.getFirstVisiblePosition());
            TextView text = row.findViewById(R.id.MoreOptionListviewItemTextView);
            if (text.getText().toString().equals(label)) {
                row.findViewById(R.id.MoreOptionListviewItemParentLayout).performClick();
                return;
            }
        }
        throw new AssertionError("no sort " + label);
    }

    private static View row(Activity screen, String label) {
        return row(screen, R.id.expandableListView_installed, label);
    }

    private static View row(Activity screen, int listId, String label) {
        ViewGroup list = screen.findViewById(listId);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.ListViewItem_name);
            if (name != null && name.getText().toString().equals(label)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + label);
    }

    private static View popup() {
        PopupWindow window = shadowOf(AppsHost.app()).getLatestPopupWindow();
        assertTrue(window.isShowing());
        return window.getContentView();
    }

    /** The text of the alert showing now, or "". */
    static String alert() {
        PopupWindow window = shadowOf(AppsHost.app()).getLatestPopupWindow();
        return window != null && window.isShowing() ? text(window.getContentView(), R.id.alertDescription) : "";
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    @Test
    public void installedTabListsUserAppsAndSortsThemSixWays() {
        AppManager_Activity manager = openAppManager();

        assertEquals("3 items (64.00 MB)", text(manager.getWindow().getDecorView(), R.id.TopHeaderInfoTextview));
        assertEquals(Arrays.asList("Alpha", "beta", "Charlie"), rows(manager));
        sortBy(manager, "Z-A");
        assertEquals(Arrays.asList("Charlie", "beta", "Alpha"), rows(manager));
        sortBy(manager, "Installation Date");
        assertEquals(Arrays.asList("Alpha", "Charlie", "beta"), rows(manager));
        sortBy(manager, "App Total Size");
        assertEquals(Arrays.asList("beta", "Alpha", "Charlie"), rows(manager));
        assertEquals("40.00 MB", text(row(manager, "beta"), R.id.ListViewItem_sortingInfo));
        sortBy(manager, "Cache Size");
        assertEquals(Arrays.asList("Charlie", "beta", "Alpha"), rows(manager));
        sortBy(manager, "Last Used Date");
        assertEquals(Arrays.asList("beta", "Charlie", "Alpha"), rows(manager));
        sortBy(manager, "A-Z");
        assertEquals(Arrays.asList("Alpha", "beta", "Charlie"), rows(manager));
        assertEquals("A-Z", text(manager.getWindow().getDecorView(), R.id.TopHeaderSortingInfoTextview));
    }

    @Test
    public void rowExpandsToDetailsAndUninstallAsksThenSendsIntent() {
        AppManager_Activity manager = openAppManager();

        row(manager, "beta").findViewById(R.id.contentLayout).performClick();
        idle(10);
        ExpandableListView list = manager.findViewById(R.id.expandableListView_installed);
        assertTrue(list.isGroupExpanded(1));
        View details = list.getChildAt(2);
        assertEquals("1.4", text(details, R.id.app_version));
        assertEquals("30.00 MB", text(details, R.id.app_size));
        assertEquals("8.00 MB", text(details, R.id.app_data_size));
        assertEquals("2.00 MB", text(details, R.id.app_cache_size));

        row(manager, "beta").findViewById(R.id.UninstallButtonLayout).performClick();
        View confirm = popup();
        assertTrue(text(confirm, R.id.alertDescription).contains("\"beta\""));
        ShadowActivity shadow = shadowOf(manager);
        assertEquals(null, shadow.peekNextStartedActivity());
        confirm.findViewById(R.id.alertOKButton).performClick();
        Intent delete = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, delete.getAction());
        assertEquals("package:org.beta", delete.getDataString());

        row(manager, "beta").findViewById(R.id.contentLayout).performClick();
        idle(10);
        row(manager, "Charlie").findViewById(R.id.InfoButtonLayout).performClick();
        Intent info = shadow.getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, info.getAction());
        assertEquals("package:org.charlie", info.getDataString());
    }

    @Test
    public void longPressSelectsAppsAndUninstallsEachInTurn() {
        AppManager_Activity manager = openAppManager();
        ShadowActivity shadow = shadowOf(manager);

        assertTrue(row(manager, "Alpha").findViewById(R.id.contentLayout).performLongClick());
        idle(10);
        assertEquals(View.VISIBLE, manager.findViewById(R.id.CrossLayout).getVisibility());
        row(manager, "Alpha").findViewById(R.id.contentLayout).performClick();
        row(manager, "Charlie").findViewById(R.id.uninstallSelection).performClick();
        idle(10);
        manager.findViewById(R.id.UninstallButton).performClick();
        View confirm = popup();
        ListView selected = confirm.findViewById(R.id.ListView);
        assertEquals(2, selected.getAdapter().getCount());
        confirm.findViewById(R.id.alertOKButton).performClick();

        for (String pkg : new String[] {"org.alpha", "org.charlie"}) {
            until(() -> shadow.peekNextStartedActivityForResult() != null);
            ShadowActivity.IntentForResult sent = shadow.getNextStartedActivityForResult();
            assertEquals(Intent.ACTION_DELETE, sent.intent.getAction());
            assertEquals("package:" + pkg, sent.intent.getDataString());
            shadow.receiveResult(sent.intent, Activity.RESULT_OK, null);
        }
        until(() -> alert().contains("Uninstalled"));
        assertEquals("Success!\n2 Apps Uninstalled.", text(popup(), R.id.alertDescription));
    }

    @Test
    public void systemTabListsSystemAppsWithTheirDetails() {
        AppManager_Activity manager = openAppManager();

        manager.findViewById(R.id.SystemAppTabLayout).performClick();
        until(() -> rows(manager).equals(Arrays.asList("Browser", "Clock")));
        assertEquals("2 items (17.00 MB)", text(manager.getWindow().getDecorView(), R.id.TopHeaderInfoTextview));
        row(manager, "Clock").findViewById(R.id.contentLayout).performClick();
        idle(10);
        View details = ((ExpandableListView) manager.findViewById(R.id.expandableListView_installed)).getChildAt(2);
        assertEquals("1.5", text(details, R.id.app_version));
        assertEquals("6.00 MB", text(details, R.id.app_size));
    }

    @Test
    public void setupFilesTabListsSortsAndDeletesSelectedApks() throws Exception {
        shadowOf(AppsHost.app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File root = Environment.getExternalStorageDirectory();
        File big = apk(new File(root, "Download/big.apk"), 3000);
        File mid = apk(new File(root, "apps/Mid.apk"), 2000);
        File small = apk(new File(root, "small.apk"), 1000);
        apk(new File(root, "notes.txt"), 10);
        AppManager_Activity manager = openAppManager();

        manager.findViewById(R.id.APKFileTabLayout).performClick();
        until(() -> rows(manager, R.id.apkfiles_listview).size() == 3);
        View screen = manager.getWindow().getDecorView();
        assertEquals("3 items (6.00 kB)", text(screen, R.id.TopHeaderInfoTextview));
        assertEquals(Arrays.asList("big.apk", "Mid.apk", "small.apk"), rows(manager, R.id.apkfiles_listview));
        sortBy(manager, "Z-A");
        assertEquals(Arrays.asList("small.apk", "Mid.apk", "big.apk"), rows(manager, R.id.apkfiles_listview));
        sortBy(manager, "Size");
        assertEquals(Arrays.asList("big.apk", "Mid.apk", "small.apk"), rows(manager, R.id.apkfiles_listview));

        assertTrue(row(manager, R.id.apkfiles_listview, "big.apk").findViewById(R.id.contentLayout).performLongClick());
        idle(10);
        row(manager, R.id.apkfiles_listview, "big.apk").findViewById(R.id.contentLayout).performClick();
        row(manager, R.id.apkfiles_listview, "small.apk").findViewById(R.id.uninstallSelection).performClick();
        manager.findViewById(R.id.DeleteButton).performClick();
        View confirm = popup();
        assertEquals(2, ((ListView) confirm.findViewById(R.id.ListView)).getAdapter().getCount());
        confirm.findViewById(R.id.alertOKButton).performClick();
        until(() -> alert().contains("deleted"));
        assertEquals("Success!\n2 Files deleted.", text(popup(), R.id.alertDescription));
        popup().findViewById(R.id.alertCancelButton).performClick();
        until(() -> rows(manager, R.id.apkfiles_listview).equals(Arrays.asList("Mid.apk")));
        assertTrue(!big.exists() && mid.exists() && !small.exists());
        assertEquals("1 item (2.00 kB)", text(screen, R.id.TopHeaderInfoTextview));
    }

    private static File apk(File file, int size) throws Exception {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[size]);
        }
        return file;
    }
}

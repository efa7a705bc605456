package com.valdenor.pro;

import static com.valdenor.pro.AppsHost.DAY;
import static com.valdenor.pro.AppsHost.MB;
import static com.valdenor.pro.AppsHost.idle;
import static com.valdenor.pro.AppsHost.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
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

/** Clear Cache from the side menu, bound to CleanerService. */
@RunWith(RobolectricTestRunner.class)
public class ClearCacheTest {

    private long now;

    @Before
    public void setUp() {
        TestHost.device();
        now = System.currentTimeMillis();
        AppsHost.install(AppsHost.app(), "org.alpha", "Alpha", false, now - DAY, 10 * MB, 5 * MB, MB);
        AppsHost.install(AppsHost.app(), "org.beta", "beta", false, now - DAY, 30 * MB, 8 * MB, 2 * MB);
        AppsHost.install(AppsHost.app(), "org.charlie", "Charlie", false, now - DAY, 4 * MB, MB, 3 * MB);
        AppsHost.install(AppsHost.app(), "android.clock", "Clock", true, now - DAY, 6 * MB, 2 * MB, 0);
        CleanerService service = Robolectric.setupService(CleanerService.class);
        shadowOf(AppsHost.app()).setComponentNameAndServiceForBindService(
                new ComponentName(AppsHost.app(), CleanerService.class), service.onBind(null));
    }

    static List<String> names(Activity screen) {
        idle(10);
        ViewGroup list = screen.findViewById(R.id.CacheListView);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.CacheListViewItemAppNameTextView)).getText().toString());
        }
        return names;
    }

    /** The last count each progress bar showed before it went away. */
    static List<String> progressShown(Activity screen) {
        List<String> shown = new ArrayList<>();
        ((ViewGroup) screen.findViewById(R.id.mainContentLayout)).setOnHierarchyChangeListener(
                new ViewGroup.OnHierarchyChangeListener() {
                    @Override
                    public void onChildViewAdded(View parent, View child) {
                    }

                    @Override
                    public void onChildViewRemoved(View parent, View child) {
                        TextView count = child.findViewById(R.id.CacheProgressBarTextView);
                        if (count != null) {
                            shown.add(count.getText().toString());
                        }
                    }
                });
        return shown;
    }

    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void scansListsSortsAndCleansCaches() throws Exception {
        shadowOf(AppsHost.app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File data = new File(Environment.getExternalStorageDirectory(), "Android/data");
        File alphaCache = new File(data, "org.alpha/cache/img");
        File betaCache = new File(data, "org.beta/cache");
        File betaFiles = new File(data, "org.beta/files");
        assertTrue(alphaCache.mkdirs() && betaCache.mkdirs() && betaFiles.mkdirs());
        int installed = AppsHost.app().getPackageManager().getInstalledApplications(PackageManager.GET_META_DATA).size();

        ActivityController<ClearCacheScreen> controller = Robolectric.buildActivity(ClearCacheScreen.class,
                AppsHost.menu(TestHost.activatedHome(), 2)).create();
        ClearCacheScreen screen = controller.get();
        List<String> progress = progressShown(screen);
        controller.start().postCreate(null).resume().visible();
        until(() -> names(screen).size() == 3);
        assertEquals(Arrays.asList(installed + "/" + installed), progress);
        assertEquals(Arrays.asList("Charlie", "beta", "Alpha"), names(screen));
        assertEquals("3 items", text(screen, R.id.CacheTotalAppsTextview));
        assertEquals("(6.00 MB)", text(screen, R.id.CacheSizeTextview));
        assertEquals(View.GONE, screen.findViewById(R.id.NO_DATA_TEXTLayout).getVisibility());

        screen.findViewById(R.id.SortingButton).performClick();
        idle(10);
        ViewGroup sorts = screen.findViewById(R.id.SortingListView);
        assertEquals("Sort By Data Size", ((TextView) sorts.getChildAt(1).findViewById(R.id.SortingListviewItemTextView)).getText().toString());
        sorts.getChildAt(1).findViewById(R.id.SortingListviewItemParentLayout).performClick();
        assertEquals(Arrays.asList("beta", "Alpha", "Charlie"), names(screen));
        assertEquals(View.GONE, sorts.getVisibility());

        // the external caches the clean deletes are all these two apps have
        AppsHost.install(AppsHost.app(), "org.alpha", "Alpha", false, now - DAY, 10 * MB, 5 * MB, 0);
        AppsHost.install(AppsHost.app(), "org.beta", "beta", false, now - DAY, 30 * MB, 8 * MB, 0);
        screen.findViewById(R.id.CacheCleanButton).performClick();
        until(() -> names(screen).equals(Arrays.asList("Charlie")));
        assertEquals(Arrays.asList(installed + "/" + installed, installed + "/" + installed), progress);
        assertFalse(new File(data, "org.alpha/cache").exists());
        assertFalse(betaCache.exists());
        assertTrue(betaFiles.exists());
        assertEquals("1 item", text(screen, R.id.CacheTotalAppsTextview));
        assertEquals("(3.00 MB)", text(screen, R.id.CacheSizeTextview));
    }
}

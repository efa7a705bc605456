/*
 * Drives the Clear Cache screen against four installed apps and checks listing, sorting, cleaning
 * and the storage-permission explanation. The three non-system apps have caches of 1, 2 and 3 MB,
 * so they list as Charlie, beta, Alpha and total 6.00 MB. The system app Clock, with no cache, is
 * not listed. progressShown records each progress bar's text as the bar leaves the layout, so a
 * test can tell which steps showed a bar and what it last read. names is shared with
 * AppsRulesTest.
 */
package com.valdenor.pro;

import static com.valdenor.pro.AppsHost.DAY;
import static com.valdenor.pro.AppsHost.MB;
import static com.valdenor.pro.AppsHost.idle;
import static com.valdenor.pro.AppsHost.text;
import static com.valdenor.pro.AppsHost.until;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;

import com.valdenor.TestHost;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Clear Cache from the side menu, bound to CleanerService. */
@RunWith(RobolectricTestRunner.class)
public class ClearCacheTest {

    private final long now = System.currentTimeMillis();

    @Before
    public void setUp() throws Exception {
        TestHost.device();
        AppsHost.install("org.alpha", "Alpha", false, now - DAY, 10 * MB, 5 * MB, MB);
        AppsHost.install("org.beta", "beta", false, now - DAY, 30 * MB, 8 * MB, 2 * MB);
        AppsHost.install("org.charlie", "Charlie", false, now - DAY, 4 * MB, MB, 3 * MB);
        AppsHost.install("android.clock", "Clock", true, now - DAY, 6 * MB, 2 * MB, 0);
        // The cleaner is set up in setUp as well, before any screen is built.
        AppsHost.cleaner();
    }

    static List<String> names(Activity screen) {
        // The app names of the cache list, top to bottom.
        return AppsHost.rows(screen, R.id.CacheListView, R.id.CacheListViewItemAppNameTextView);
    }

    /** The last count each progress bar showed before it went away. */
    private static List<String> progressShown(Activity screen) {
        // The listener must be attached before the screen starts so the first scan's bar is
        // caught. Removed views without the count text are ignored.
        List<String> shown = new ArrayList<>();
        ((ViewGroup) screen.findViewById(R.id.mainContentLayout)).setOnHierarchyChangeListener(
                new ViewGroup.OnHierarchyChangeListener() {
                    public void onChildViewAdded(View parent, View child) {
                    }

                    public void onChildViewRemoved(View parent, View child) {
                        if (child.findViewById(R.id.CacheProgressBarTextView) != null) {
                            shown.add(text(child, R.id.CacheProgressBarTextView));
                        }
                    }
                });
        return shown;
    }

    @Test
    public void scansListsSortsAndCleansCaches() throws Exception {
        shadowOf(AppsHost.app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File data = new File(Environment.getExternalStorageDirectory(), "Android/data");
        File alphaCache = new File(data, "org.alpha/cache");
        File betaCache = new File(data, "org.beta/cache");
        File betaFiles = new File(data, "org.beta/files");
        assertTrue(new File(alphaCache, "img").mkdirs() && betaCache.mkdirs() && betaFiles.mkdirs());
        // all is the installed-application count. A scan's bar must read all/all when it goes
        // away.
        int all = AppsHost.app().getPackageManager().getInstalledApplications(PackageManager.GET_META_DATA).size();

        // Only create() runs here, so progressShown can hook the layout before start and resume
        // begin the scan.
        ActivityController<ClearCacheScreen> controller = Robolectric.buildActivity(ClearCacheScreen.class,
                AppsHost.menu(TestHost.activatedHome(), 2)).create();
        ClearCacheScreen screen = controller.get();
        List<String> progress = progressShown(screen);
        controller.start().postCreate(null).resume().visible();
        until(() -> names(screen).size() == 3);
        assertEquals(asList(all + "/" + all), progress);
        assertEquals(asList("Charlie", "beta", "Alpha"), names(screen));
        assertEquals("3 items", text(screen, R.id.CacheTotalAppsTextview));
        // 3 + 2 + 1 MB of cache across the three listed apps.
        assertEquals("(6.00 MB)", text(screen, R.id.CacheSizeTextview));

        screen.findViewById(R.id.SortingButton).performClick();
        idle(10);
        // The second sort entry is by data size. Data sizes of 8 MB (beta), 5 MB (Alpha) and 1 MB
        // (Charlie) give the order asserted below.
        View byData = ((ViewGroup) screen.findViewById(R.id.SortingListView)).getChildAt(1);
        assertEquals("Sort By Data Size", text(byData, R.id.SortingListviewItemTextView));
        byData.performClick();
        assertEquals(asList("beta", "Alpha", "Charlie"), names(screen));
        // Sorting shows a bar of its own that leaves with empty text.
        assertEquals(asList(all + "/" + all, ""), progress); // the sort showed its own bar

        // the external caches the clean deletes are all the cache these two apps have
        AppsHost.install("org.alpha", "Alpha", false, now - DAY, 10 * MB, 5 * MB, 0);
        AppsHost.install("org.beta", "beta", false, now - DAY, 30 * MB, 8 * MB, 0);
        // The two apps are reinstalled with zero cache before the tap, so the rescan after the
        // clean drops them. Only Charlie remains, at 3.00 MB.
        screen.findViewById(R.id.CacheCleanButton).performClick();
        until(() -> names(screen).equals(asList("Charlie")));
        // The clean adds a third bar, which also ends at all/all.
        assertEquals(asList(all + "/" + all, "", all + "/" + all), progress);
        assertFalse(alphaCache.exists() || betaCache.exists());
        // Only the cache folders are removed; beta's files folder stays.
        assertTrue(betaFiles.exists());
        assertEquals("1 item", text(screen, R.id.CacheTotalAppsTextview));
        assertEquals("(3.00 MB)", text(screen, R.id.CacheSizeTextview));
    }

    @Test
    public void cleanAfterADenialAsksForStorageFromItsExplanation() throws Exception {
        // No storage permission is granted here. With the rationale flag set, Clean first shows an
        // explanation dialog, and its positive button must request storage with REQUEST_STORAGE.
        ClearCacheScreen screen = Robolectric.buildActivity(ClearCacheScreen.class,
                AppsHost.menu(TestHost.activatedHome(), 2)).setup().get();
        until(() -> names(screen).size() == 3);
        shadowOf(screen.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
        screen.findViewById(R.id.CacheCleanButton).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);
        assertEquals(ClearCacheScreen.REQUEST_STORAGE, shadowOf(screen).getLastRequestedPermission().requestCode);
    }
}

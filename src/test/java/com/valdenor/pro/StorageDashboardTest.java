/*
 * Drives the side menu's Storage row on the device from StorageHost.device(), which has storage
 * access, a MediaStore and fixed RAM and storage figures. The first test seeds media rows and
 * files, reaches the dashboard from Homescreen, waits for the counts and checks every figure, then
 * opens each tile from a fresh dashboard and comes back. The second test denies storage access and
 * delivers a refused and then a granted permission result. next() takes the started intent off the
 * queue, so each expected start is checked once.
 */
package com.valdenor.pro;

import static com.valdenor.pro.StorageHost.*;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.provider.MediaStore;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.valdenor.TestHost;

import java.io.File;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class StorageDashboardTest {

    private Application app;

    @Before
    public void setUp() {
        app = device();
    }

    /** Opens the side menu with its slider button and taps its Storage row. */
    private static void tapStorageRow(Homescreen home) {
        // The row is read after a one-second idle so work posted by the slider click has run;
        // row() lays out the list so position 0 has a child view to click.
        home.findViewById(R.id.sliderimage).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        ListView menu = (ListView) home.findViewById(R.id.menubar_listview);
        menu.performItemClick(row(menu, 0), 0, 0);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    /** Side menu "Storage": RAM, internal storage and the counts; every tile opens its screen. */
    @Test
    public void storageRowShowsDashboardAndTilesOpenScreens() throws Exception {
        // Each media() call writes a one-byte file and inserts a MediaStore row, so these four
        // give the Images, Videos and Audios counts.
        media(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "DCIM/a.jpg", 10, 0);
        media(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "DCIM/b.jpg", 10, 0);
        media(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "Movies/v.mp4", 10, 1000);
        media(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "Music/s.mp3", 10, 1000);
        file("Documents/r.pdf", 10, 0);
        file("Documents/n.txt", 10, 0);
        // downloads() lies under the storage root set by device(); the subfolder file still
        // counts, giving Downloads(2), and app.apk gives Apks (1).
        write(new File(downloads(), "app.apk"), 10, 0);
        write(new File(downloads(), "sub/f.zip"), 10, 0);

        Homescreen home = TestHost.activatedHome();
        tapStorageRow(home);
        Main_Storage_Activity main = next(home, Main_Storage_Activity.class);
        // The counts fill in asynchronously; only the image count is awaited, and the other labels
        // are asserted right after it.
        until(() -> text(main, R.id.Image_Text).equals("Images (2)"));

        // device(): 4 GB of RAM with 1 GB available, 16 GB of storage with 4 GB free
        assertEquals("3.00 GB", text(main, R.id.textView_ram_used));
        assertEquals("/4.00 GB", text(main, R.id.textView_total_ram));
        // Used RAM is 4 − 1 = 3 GB, and 3 / 4 gives 75.
        assertEquals(75, ((ProgressBar) main.findViewById(R.id.progressBar_ram)).getProgress());
        // StatFs reports 4<<20 blocks with 1<<20 free; at 4096 bytes a block that is 16 GB total,
        // 4 GB free and 12 GB used, again 75 percent.
        assertEquals("12.00 GB", text(main, R.id.textView_internal_used_storage));
        assertEquals("/16.00 GB", text(main, R.id.textView_total_internal_storage));
        assertEquals(75, ((ProgressBar) main.findViewById(R.id.progressBar_internal)).getProgress());
        assertEquals("Videos (1)", text(main, R.id.Video_Text));
        assertEquals("Audios (1)", text(main, R.id.Audio_Text));
        assertEquals("Docs (2)", text(main, R.id.Docs_Text));
        assertEquals("Apks (1)", text(main, R.id.Apk_Text));
        assertEquals("Downloads(2)", text(main, R.id.Downloads_Text));

        Object[][] tiles = {
            {R.id.Images, StorageImage_Activity.class}, {R.id.Videos, StorageVideo_Activity.class},
            {R.id.Audios, StorageAudio_Activity.class}, {R.id.Docs, StorageDocs_Activity.class},
            {R.id.Compressed, StorageCompresses_Activity.class}, {R.id.Apk, ApkFiles_Activity.class},
            {R.id.Newfiles, StorageNew_FilesActivity.class}, {R.id.Downloads, StorageDownload_Activity.class}};
        for (Object[] tile : tiles) {
            // A fresh dashboard for each tile, since a tile click finishes the dashboard it is on.
            Main_Storage_Activity dashboard = Robolectric.buildActivity(Main_Storage_Activity.class).setup().get();
            dashboard.findViewById((Integer) tile[0]).performClick();
            assertTrue(dashboard.isFinishing());
            @SuppressWarnings("unchecked")
            Activity opened = next(dashboard, (Class<Activity>) tile[1]);
            opened.onBackPressed();
            ShadowLooper.idleMainLooper();
            // Back on a list screen starts a new dashboard, and next() checks that start.
            next(opened, Main_Storage_Activity.class);
        }
        main.findViewById(R.id.backbtn).performClick();
        assertTrue(main.isFinishing());
    }

    /** Without storage access the Storage row asks for it: a refusal keeps the user on Home, consent opens Storage. */
    @Test
    public void storageRowOpensOnlyAfterPermissionIsGranted() throws Exception {
        String[] storage = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        // Overrides the grant that device() made in setUp, so the Storage row has to ask.
        shadowOf(app).denyPermissions(storage);
        Homescreen home = TestHost.activatedHome();
        ShadowActivity shadow = shadowOf(home);
        // -1 and 0 are the denied and granted result codes; the refusal comes first so the same
        // Homescreen then gets consent.
        for (int answer : new int[] {-1, 0}) {
            tapStorageRow(home);
            ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
            assertEquals(asList(storage), asList(request.requestedPermissions));
            // Empties the started-activity queue so later checks see only what the result handler
            // starts.
            while (shadow.getNextStartedActivity() != null) {
                // the system's permission prompt
            }
            Thread.sleep(300); // the user reads the prompt
            if (answer == 0) {
                // Granted before the result arrives, so a permission check inside the handler
                // already sees access.
                shadowOf(app).grantPermissions(storage);
            }
            home.onRequestPermissionsResult(request.requestCode, storage, new int[] {answer, answer});
            if (answer == 0) {
                // peek leaves the intent queued for next() to take and check.
                until(() -> shadow.peekNextStartedActivity() != null);
                next(home, Main_Storage_Activity.class);
            } else {
                // A pause and an idle give delayed or background work time to start something,
                // which must not happen after a refusal.
                Thread.sleep(300);
                ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
                assertNull(shadow.getNextStartedActivity());
            }
        }
    }
}

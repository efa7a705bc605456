package com.valdenor.pro;

import static com.valdenor.pro.StorageHost.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.ListView;
import android.widget.ProgressBar;

import java.io.File;

import com.valdenor.TestHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class StorageDashboardTest {

    private Context app;

    @Before
    public void setUp() throws Exception {
        app = device();
    }

    /** Side menu "Storage": RAM, internal storage and the counts; every tile opens its screen. */
    @Test
    public void storageRowShowsDashboardAndTilesOpenScreens() throws Exception {
        media(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "DCIM/a.jpg", 10, 0);
        media(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "DCIM/b.jpg", 10, 0);
        media(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "Movies/v.mp4", 10, 1000);
        media(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "Music/s.mp3", 10, 1000);
        file("Documents/r.pdf", 10, 0);
        file("Documents/n.txt", 10, 0);
        write(new File(downloads(), "app.apk"), 10, 0);
        write(new File(downloads(), "sub/f.zip"), 10, 0);

        Homescreen home = TestHost.activatedHome();
        home.findViewById(R.id.sliderimage).performClick();
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        ListView menu = (ListView) home.findViewById(R.id.menubar_listview);
        row(menu, 0);
        menu.performItemClick(menu.getChildAt(0), 0, 0);
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        final Main_Storage_Activity main = next(home, Main_Storage_Activity.class);
        until(() -> text(main, R.id.Image_Text).startsWith("Images ("));

        // device(): 4 GB of RAM with 1 GB available, 16 GB of storage with 4 GB free
        assertEquals("3.00 GB", text(main, R.id.textView_ram_used));
        assertEquals("/4.00 GB", text(main, R.id.textView_total_ram));
        assertEquals(75, ((ProgressBar) main.findViewById(R.id.progressBar_ram)).getProgress());
        assertEquals("12.00 GB", text(main, R.id.textView_internal_used_storage));
        assertEquals("/16.00 GB", text(main, R.id.textView_total_internal_storage));
        assertEquals(75, ((ProgressBar) main.findViewById(R.id.progressBar_internal)).getProgress());
        assertEquals("Images (2)", text(main, R.id.Image_Text));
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
            Main_Storage_Activity dashboard = org.robolectric.Robolectric.buildActivity(Main_Storage_Activity.class).setup().get();
            dashboard.findViewById((Integer) tile[0]).performClick();
            assertTrue(dashboard.isFinishing());
            @SuppressWarnings("unchecked")
            Class<? extends android.app.Activity> screen = (Class<? extends android.app.Activity>) tile[1];
            android.app.Activity opened = next(dashboard, screen);
            opened.onBackPressed();
            ShadowLooper.idleMainLooper();
            next(opened, Main_Storage_Activity.class);
        }
        main.findViewById(R.id.backbtn).performClick();
        assertTrue(main.isFinishing());
    }

    /** Without storage access the Storage row asks for it; a refusal keeps the user on Home, consent opens Storage. */
    @Test
    public void storageRowOpensOnlyAfterPermissionIsGranted() throws Exception {
        String[] storage = {android.Manifest.permission.READ_EXTERNAL_STORAGE,
            android.Manifest.permission.WRITE_EXTERNAL_STORAGE};
        org.robolectric.Shadows.shadowOf((android.app.Application) app).denyPermissions(storage);
        Homescreen home = TestHost.activatedHome();
        org.robolectric.shadows.ShadowActivity shadow = org.robolectric.Shadows.shadowOf(home);
        int[][] answers = {{-1, -1}, {0, 0}};
        for (int[] answer : answers) {
            home.findViewById(R.id.sliderimage).performClick();
            ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
            ListView menu = (ListView) home.findViewById(R.id.menubar_listview);
            menu.performItemClick(row(menu, 0), 0, 0);
            ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
            org.robolectric.shadows.ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
            assertEquals(java.util.Arrays.asList(storage), java.util.Arrays.asList(request.requestedPermissions));
            while (shadow.getNextStartedActivity() != null) {
                // the system's permission prompt
            }
            Thread.sleep(300); // the user reads the prompt
            if (answer[0] == 0) {
                org.robolectric.Shadows.shadowOf((android.app.Application) app).grantPermissions(storage);
            }
            home.onRequestPermissionsResult(request.requestCode, storage, answer);
            if (answer[0] == 0) {
                until(() -> shadow.peekNextStartedActivity() != null);
                next(home, Main_Storage_Activity.class);
            } else {
                Thread.sleep(300);
                ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
                assertEquals(null, shadow.getNextStartedActivity());
            }
        }
    }
}

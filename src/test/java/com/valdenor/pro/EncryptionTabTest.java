/*
 * Hides one image, two videos and three audio files through the app's media services. It then
 * checks that each Encryption tab row shows its own count and opens the matching browse screen.
 * The second test routes the app's AsyncTasks to a single-thread executor, so the permission wait
 * runs off the main looper while the test answers the request. It denies once and then grants, and
 * expects the image screen only after the grant.
 */
package com.valdenor.pro;

import static com.valdenor.Encryption.ProtectHost.click;
import static com.valdenor.Encryption.ProtectHost.next;
import static com.valdenor.Encryption.ProtectHost.tapRow;
import static com.valdenor.Encryption.ProtectHost.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.widget.ListView;

import com.valdenor.Encryption.BrowseAudio;
import com.valdenor.Encryption.BrowseImages;
import com.valdenor.Encryption.BrowseVideo;
import com.valdenor.Encryption.ProtectHost;
import com.valdenor.entity.AudioModelExt;
import com.valdenor.entity.ImageModelExt;
import com.valdenor.entity.VideoModelExt;
import com.valdenor.service.AudioService;
import com.valdenor.service.ImageService;
import com.valdenor.service.VideoService;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** Each Encryption row counts its own kind of hidden items and opens its own screen, once storage may be read. */
@RunWith(RobolectricTestRunner.class)
public class EncryptionTabTest {

    @Test
    public void rowsCountTheirOwnHiddenItemsAndOpenTheirScreens() throws Exception {
        Application app = ProtectHost.device();
        // Each item gets a real file under Download. The headers later total the sizes given in
        // the models, not the file lengths.
        new ImageService(app).hideImage(new ImageModelExt(0, "a", "a.jpg", "image/jpeg", file("a.jpg"), 10),
                SharedUtil.GROUP_ID);
        for (String name : new String[] {"b.mp4", "c.mp4"}) {
            // Each video has size 100, so the video header reads 2 items (200.00 Bytes).
            new VideoService(app).hideVideo(new VideoModelExt(0, name, "album", "artist", name, "video/mp4",
                    file(name), 100, 5000), SharedUtil.GROUP_ID);
        }
        for (String name : new String[] {"d.mp3", "e.mp3", "f.mp3"}) {
            // Each audio file has size 20, so the audio header reads 3 items (60.00 Bytes).
            new AudioService(app).hideAudio(new AudioModelExt(0, name, "album", "artist", file(name), name,
                    "audio/mpeg", 3000, 20), SharedUtil.GROUP_ID);
        }

        ListView tab = ProtectHost.encryptionTab();
        // Rows 0 to 3 show 1, 2, 3 and 0 items: images, videos, audio, and a fourth kind with
        // nothing hidden.
        for (int i = 0; i < 4; i++) {
            assertEquals("Encryption " + "1230".charAt(i), text(tab.getChildAt(i), R.id.ProtectionListViewItemTextViewDescription));
        }

        Activity video = open(tab, 1);
        assertTrue(video instanceof BrowseVideo);
        assertEquals("2 items (200.00 Bytes)", text(video, R.id.BrowseVideo_TopHeaderInfoTextview));
        // Back from the video screen starts a new protection screen. Its list is used to open the
        // audio row.
        click(video, R.id.BackButton);
        Activity protection = next(video);
        Activity audio = open((ListView) protection.findViewById(R.id.protectionPagerViewListView2), 2);
        assertTrue(audio instanceof BrowseAudio);
        assertEquals("3 items (60.00 Bytes)", text(audio, R.id.BrowseAudio_TopHeaderInfoTextview));
    }

    @Test
    public void aRowWaitsForTheStoragePermissionAndOpensOnlyWhenGranted() throws Exception {
        Application app = ProtectHost.device();
        shadowOf(app).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ListView tab = ProtectHost.encryptionTab();
        ProtectionView protection = (ProtectionView) tab.getContext();
        // A single thread runs the app's AsyncTasks, so a task blocked on the permission answer
        // does not stall the looper the test drives.
        ExecutorService background = Executors.newSingleThreadExecutor();
        ShadowPausedAsyncTask.overrideExecutor(background);

        for (int result : new int[] {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED}) {
            tapRow(tab, 0, R.id.ProtectionListViewItemParentLayout_encrypt);
            ShadowActivity.PermissionsRequest request = shadowOf(protection).getLastRequestedPermission();
            assertEquals(Homescreen.REQUEST_CODE_ASK_EXTERNAL_STORAGE_PERMISSIONS, request.requestCode);
            // The request's second entry must be the write permission, and the result array
            // answers two entries.
            assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, request.requestedPermissions[1]);
            // The answer is given only once the screen reports it is waiting.
            while (!protection.mIsPermissionWaiting) {
                Thread.sleep(10);
            }
            protection.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                    new int[] {result, result});
            // An empty task on the same single thread finishes only after the tasks queued before
            // it, so the permission task is done when get returns.
            background.submit(() -> { }).get(5, TimeUnit.SECONDS);
            ProtectHost.settle();
            // A denial leaves the screen open. The grant finishes it and starts BrowseImages for
            // row 0.
            assertEquals(result == PackageManager.PERMISSION_GRANTED, protection.isFinishing());
        }
        assertTrue(next(protection) instanceof BrowseImages);
        background.shutdown();
    }

    private static Activity open(ListView tab, int row) {
        Activity protection = (Activity) tab.getContext();
        tapRow(tab, row, R.id.ProtectionListViewItemParentLayout_encrypt);
        return next(protection);
    }

    private static String file(String name) throws Exception {
        // Writes a file named after the item under Download, containing the name's bytes, and
        // returns its path.
        File file = new File(Environment.getExternalStorageDirectory(), "Download/" + name);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), name.getBytes());
        return file.getPath();
    }
}

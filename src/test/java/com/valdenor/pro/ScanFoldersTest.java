/*
 * Opens the Downloads and Empty folder screens with SharedUtil already filled in as a scan would
 * leave it. Each test checks the header's count and size, then selects two rows, one by tapping
 * the row and one by its checkbox. It confirms the delete and checks that the files are gone and
 * the list reloads. StorageHost's static helpers write files, read rows and columns, press alert
 * buttons and wait on the list.
 */
package com.valdenor.pro;

import static com.valdenor.pro.StorageHost.*;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.AsyncTask;
import android.widget.ListView;

import com.valdenor.entity.FileModelExt;
import com.valdenor.service.FileService;

import java.io.File;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** Downloads and Empty folders as the scan results open them, with the scan's data as ScanningPopup leaves it. */
@RunWith(RobolectricTestRunner.class)
public class ScanFoldersTest {

    /**
     * The header shows the item count, the total size, or how many rows are selected.
     */
    private static final int HEADER = R.id.dashboardSubContent_TopInfoTextview;
    private Application app;

    @Before
    public void setUp() {
        app = device();
    }

    @Test
    public void downloadFolderListsScannedDownloadsAndDeletesSelected() throws Exception {
        // The three sizes sum to 1000 + 500 + 2048 = 3548 bytes, and 3548 / 1024 is shown as "3.46
        // KB".
        File a = write(new File(downloads(), "a.pdf"), 1000, 0);
        File b = write(new File(downloads(), "b.txt"), 500, 0);
        write(new File(downloads(), "sub/c.apk"), 2048, 0);
        // The listing covers subfolders too, so sub/c.apk becomes a row.
        SharedUtil.DownloadDataList = FileModelExt.transList(
                new FileService(app).getAllFilesByDirAndSubDir(downloads().getPath()));
        SharedUtil.mIsScanResultsDownloadAvailable = true;

        DownloadFolder screen = Robolectric.buildActivity(DownloadFolder.class).setup().get();
        ListView list = rows(screen, R.id.ListView, 3);
        assertEquals("3 items (3.46 KB)", text(screen, HEADER));
        List<String> names = column(list, R.id.NameTextView);
        assertTrue(names.contains("c.apk"));
        row(list, names.indexOf("a.pdf")).findViewById(R.id.ParentLayout).performClick();
        row(list, names.indexOf("b.txt")).findViewById(R.id.CheckBox).performClick();
        assertEquals("2 items selected to clean", text(screen, HEADER));
        screen.findViewById(R.id.Button).performClick();
        alert(R.id.alertOKButton);
        // Waits until a popup is showing after the delete confirmation; its cancel button starts
        // the rescan.
        until(() -> popup() != null);
        CountDownLatch busy = new CountDownLatch(1); // holds the rescan's background work back
        // AsyncTask.SERIAL_EXECUTOR runs one task at a time, so this blocking task queued first
        // keeps the rescan's background work from starting.
        AsyncTask.SERIAL_EXECUTOR.execute(() -> {
            try {
                busy.await();
            } catch (InterruptedException e) {
            }
        });
        popup().getContentView().findViewById(R.id.alertCancelButton).performClick();
        ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        assertTrue(screen.findViewById(R.id.ProgressBarLayout).isShown()); // the rescan runs
        assertEquals(3, list.getAdapter().getCount()); // over the rows it has not replaced yet
        busy.countDown();
        // Releasing the latch lets the rescan finish; loaded waits for the single row left.
        loaded(list, 1);
        assertFalse(a.exists() || b.exists());
        assertTrue(SharedUtil.mIsNeedToRescan);
        // Only c.apk is left: 2048 bytes, shown as "2.00 KB".
        assertEquals("1 item (2.00 KB)", text(screen, HEADER));
        screen.onBackPressed();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void emptyFolderListsScannedFoldersAndDeletesSelected() throws Exception {
        File one = new File(root(), "Empty1");
        File two = new File(root(), "Photos/Empty2");
        File three = new File(root(), "Old");
        for (File dir : new File[] {one, two, three}) {
            dir.mkdirs();
            // The screen lists the paths in EmptyFolderArray in order, naming each row by its last
            // path segment and showing the full path below it.
            SharedUtil.EmptyFolderArray.add(dir.getPath());
        }
        EmptyFolder screen = Robolectric.buildActivity(EmptyFolder.class).setup().get();
        ListView list = (ListView) screen.findViewById(R.id.ListView);
        assertEquals("3 items", text(screen, HEADER));
        assertEquals(asList("Empty1", "Empty2", "Old"), column(list, R.id.NameTextView));
        assertEquals(two.getPath(), column(list, R.id.PathTextView).get(1));
        row(list, 0).findViewById(R.id.ParentLayout).performClick();
        row(list, 1).findViewById(R.id.CheckBox).performClick();
        assertEquals("2 items selected to clean", text(screen, HEADER));
        screen.findViewById(R.id.Button).performClick();
        alert(R.id.alertOKButton);
        // Deleting the two selected folders reloads the list with only "Old" left.
        loaded(list, 1);
        assertFalse(one.exists() || two.exists());
        assertEquals("1 item", text(screen, HEADER));
        assertEquals(asList("Old"), column(list, R.id.NameTextView));
        screen.onBackPressed();
        assertTrue(screen.isFinishing());
    }
}

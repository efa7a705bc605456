/*
 * Exercises the list screens that the dashboard tiles open: loading, header totals, sorting, edit
 * mode with multi-select, deleting from disk and MediaStore, and going back. Each test seeds
 * MediaStore rows or plain files, opens a screen from a fresh dashboard with open(), and waits
 * with rows() or loaded() until the adapter holds the expected count and the progress layout is
 * hidden. The media screens and Downloads share one list and header id; the file-scan screens use
 * apkfiles_listview, their own header and a shorter size format. Deletes go through the alert
 * popup.
 */
package com.valdenor.pro;

import static com.valdenor.pro.StorageHost.*;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.RandomAccessFile;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** The list screens of the Storage dashboard, opened from its tiles. */
@RunWith(RobolectricTestRunner.class)
public class StorageScreensTest {

    private static final Uri IMAGES = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
    private static final Uri AUDIO = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
    /**
     * List and header ids shared by the Images, Videos, Audios and Downloads screens.
     */
    private static final int LIST = R.id.BrowseAudio_ListView, HEADER = R.id.BrowseAudio_TopHeaderInfoTextview;
    private static final int NAME = R.id.ListViewItem_name;

    @Before
    public void setUp() {
        device();
    }

    /** Confirms the delete prompt, then dismisses the result (if any) and waits for the reloaded list. */
    private static void confirmDelete(ListView list, boolean result, int rowsLeft) throws Exception {
        // OK starts the delete; bulk deletes then show a result popup, awaited because it can
        // appear after background work, and closed with its cancel button, while row deletes show
        // none.
        alert(R.id.alertOKButton);
        if (result) {
            until(() -> popup() != null);
            alert(R.id.alertCancelButton);
        }
        loaded(list, rowsLeft);
    }

    /** Images (the media screens' common path): header, sorts, edit mode, bulk and row delete, back. */
    @Test
    public void imagesListSortSelectAndDelete() throws Exception {
        // Sizes come from the MediaStore rows, not the one-byte files: 3000 + 1000 + 2048 = 6048
        // bytes, and 6048 / 1024 ≈ 5.91 KB for the header.
        File a = media(IMAGES, "DCIM/a.jpg", 3000, 0);
        File b = media(IMAGES, "DCIM/b.jpg", 1000, 0);
        media(IMAGES, "Pictures/c.jpg", 2048, 0);
        Activity screen = open(R.id.Images, StorageImage_Activity.class);
        ListView list = rows(screen, LIST, 3);
        assertEquals("3 items (5.91 KB)", text(screen, HEADER));
        // Largest first by default: 3000, 2048, 1000; 3000 / 1024 ≈ 2.93 KB, while 1000 stays
        // below 1024 and is shown in bytes.
        assertEquals(asList("a.jpg", "c.jpg", "b.jpg"), column(list, NAME));
        assertEquals(asList("2.93 KB", "2.00 KB", "1000.00 Bytes"), column(list, R.id.ListViewItem_size));
        View first = row(list, 0);
        int width = screen.getResources().getDisplayMetrics().widthPixels;
        // The row's scroll view spans the screen while its content is 65 dp wider, so the delete
        // area sits past the right edge.
        assertEquals(width, first.findViewById(R.id.RowItemDataScrollView).getWidth());
        assertEquals(width + dp(65), first.findViewById(R.id.contentLayout).getWidth());
        assertEquals(dp(65), first.findViewById(R.id.DeleteButtonLayout).getWidth());
        // On the media screens position 1 of the sort popup is Name.
        sortBy(screen, 1);
        assertEquals("Name", text(screen, R.id.sorttype_selected));
        assertEquals(asList("a.jpg", "b.jpg", "c.jpg"), column(list, NAME));

        // A long click enters edit mode, which shows the right-hand info layout while the name
        // keeps a non-zero width.
        row(list, 0).findViewById(R.id.contentLayout1).performLongClick();
        assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.RightSideInfoLayout).getVisibility());
        TextView name = row(list, 0).findViewById(NAME);
        assertTrue(name.getWidth() > 0);
        assertEquals("a.jpg", name.getText().toString());
        row(list, 0).findViewById(R.id.uninstallSelection).performClick();
        // In edit mode a plain click selects a row, so a.jpg and b.jpg are both selected.
        row(list, 1).findViewById(R.id.contentLayout1).performClick();
        assertTrue(row(list, 1).findViewById(R.id.uninstallSelection).isSelected());
        screen.findViewById(R.id.delete_button).performClick();
        // Both files and rows go, and the header switches to the singular with the remaining 2048
        // bytes.
        confirmDelete(list, true, 1);
        assertFalse(a.exists() || b.exists());
        assertEquals(1, mediaCount(IMAGES));
        assertEquals("1 item (2.00 KB)", text(screen, HEADER));

        screen.onBackPressed(); // leaves edit mode
        assertEquals(View.GONE, row(list, 0).findViewById(R.id.RightSideInfoLayout).getVisibility());
        // Outside edit mode the row's own delete button removes just that row, with no result
        // popup.
        row(list, 0).findViewById(R.id.DeleteButtonLayout).performClick();
        confirmDelete(list, false, 0);
        assertEquals(0, mediaCount(IMAGES));
        // The empty header keeps the singular word and shows 0.0 Bytes.
        assertEquals("0 item (0.0 Bytes)", text(screen, HEADER));
        screen.onBackPressed();
        assertTrue(screen.isFinishing());
        next(screen, Main_Storage_Activity.class);
    }

    /** Videos and Audio differ by their duration sort and their own MediaStore table. */
    @Test
    public void videosAndAudioSortByDurationAndDeleteTheirRows() throws Exception {
        Object[][] screens = {{R.id.Videos, StorageVideo_Activity.class, MediaStore.Video.Media.EXTERNAL_CONTENT_URI},
            {R.id.Audios, StorageAudio_Activity.class, AUDIO}};
        for (Object[] s : screens) {
            Uri table = (Uri) s[2];
            // The folder is the table's second path segment; durations are milliseconds, 3725000
            // being 1 h 2 min 5 s.
            File longOne = media(table, table.getPathSegments().get(1) + "/long.mp4", 100, 3725000);
            media(table, table.getPathSegments().get(1) + "/short.mp4", 300, 125000);
            @SuppressWarnings("unchecked")
            Activity screen = open((Integer) s[0], (Class<Activity>) s[1]);
            ListView list = rows(screen, LIST, 2);
            assertEquals("2 items (400.00 Bytes)", text(screen, HEADER));
            // Size order first, so the 300-byte file comes before the 100-byte one.
            assertEquals(asList("short.mp4", "long.mp4"), column(list, NAME));
            // Position 2 is Duration, longest first.
            sortBy(screen, 2);
            assertEquals("Duration", text(screen, R.id.sorttype_selected));
            assertEquals(asList("long.mp4", "short.mp4"), column(list, NAME));
            // 3725000 ms shows its hours as 01:02:05, while 125000 ms, 2 min 5 s, has no hour
            // field.
            assertEquals(asList("01:02:05", "02:05"), column(list, R.id.ListViewItem_sortingInfo));
            row(list, 0).findViewById(R.id.DeleteButtonLayout).performClick();
            // After the duration sort row 0 is long.mp4, so its file and row go.
            confirmDelete(list, false, 1);
            assertFalse(longOne.exists());
            assertEquals(1, mediaCount(table));
            screen.onBackPressed();
            next(screen, Main_Storage_Activity.class);
        }
    }

    /** Downloads: the files of the Download folder and its subfolders, sorted, selected and deleted. */
    @Test
    public void downloadsListSortSelectAndDelete() throws Exception {
        // Sizes are read from disk here: 300 + 100 + 200 = 600 bytes, and the largest-first order
        // puts the subfolder's c.apk in the middle.
        File b = write(new File(downloads(), "b.pdf"), 300, 0);
        File a = write(new File(downloads(), "a.zip"), 100, 0);
        write(new File(downloads(), "sub/c.apk"), 200, 0);
        Activity screen = open(R.id.Downloads, StorageDownload_Activity.class);
        ListView list = rows(screen, LIST, 3);
        assertEquals("3 items (600.00 Bytes)", text(screen, HEADER));
        assertEquals(asList("b.pdf", "c.apk", "a.zip"), column(list, NAME));
        sortBy(screen, 1);
        assertEquals(asList("a.zip", "b.pdf", "c.apk"), column(list, NAME));
        row(list, 0).findViewById(R.id.contentLayout1).performLongClick();
        // After the name sort rows 0 and 1 are a.zip and b.pdf, the two removed by the bulk
        // delete.
        row(list, 0).findViewById(R.id.uninstallSelection).performClick();
        row(list, 1).findViewById(R.id.uninstallSelection).performClick();
        screen.findViewById(R.id.delete_button).performClick();
        confirmDelete(list, true, 1);
        assertFalse(a.exists() || b.exists());
        assertEquals("1 item (200.00 Bytes)", text(screen, HEADER));
        // The first back leaves edit mode, the second finishes the screen.
        screen.onBackPressed();
        screen.onBackPressed();
        next(screen, Main_Storage_Activity.class);
    }

    /** Docs (the file-scan screens' common path): pdf/doc/txt anywhere, sorts, edit mode, bulk and row delete, back. */
    @Test
    public void docsListSortSelectAndDelete() throws Exception {
        // Only pdf, doc and txt count, so x.zip is left out; r.pdf under Download shows the scan
        // is not limited to Documents, and the 30-day-old file is still listed.
        File n = file("Documents/n.txt", 100, 0);
        File old = file("Documents/old.doc", 200, 30);
        File r = file("Download/r.pdf", 300, 0);
        file("Documents/x.zip", 50, 0);
        Activity screen = open(R.id.Docs, StorageDocs_Activity.class);
        ListView list = rows(screen, R.id.apkfiles_listview, 3);
        // File-scan headers use B without decimals: 100 + 200 + 300 = 600 B.
        assertEquals("3 items (600 B)", text(screen, R.id.TopHeaderInfoTextview));
        assertEquals(asList("n.txt", "old.doc", "r.pdf"), column(list, NAME));
        View first = row(list, 0);
        int width = screen.getResources().getDisplayMetrics().widthPixels;
        // Here the row itself is the screen width, with the info layout 175 dp narrower and a 65
        // dp delete button.
        assertEquals(width, first.getWidth());
        assertEquals(width - dp(175), first.findViewById(R.id.infolayout).getWidth());
        assertEquals(dp(65), first.findViewById(R.id.DeleteButtonLayout).getWidth());
        // On this screen position 1 of the sort popup is Size, largest first: 300, 200, 100.
        sortBy(screen, 1);
        assertEquals("Size", text(screen, R.id.TopHeaderSortingInfoTextview));
        assertEquals(asList("r.pdf", "old.doc", "n.txt"), column(list, NAME));

        // Edit mode here shows the checkbox layout; r.pdf is selected by its control and n.txt, at
        // row 2, by a plain click.
        row(list, 0).findViewById(R.id.contentLayout).performLongClick();
        assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.ListViewItemCheckBoxLayout).getVisibility());
        row(list, 0).findViewById(R.id.uninstallSelection).performClick();
        row(list, 2).findViewById(R.id.contentLayout).performClick();
        // This screen's bulk delete button has its own id, not the media screens' delete_button.
        screen.findViewById(R.id.DeleteButton).performClick();
        confirmDelete(list, true, 1);
        assertFalse(r.exists() || n.exists());
        assertEquals("1 item (200 B)", text(screen, R.id.TopHeaderInfoTextview));
        // The row delete button still works while edit mode is on.
        row(list, 0).findViewById(R.id.DeleteButtonLayout).performClick();
        confirmDelete(list, false, 0);
        assertFalse(old.exists());
        assertEquals("0 item (0 B)", text(screen, R.id.TopHeaderInfoTextview));
        screen.onBackPressed(); // leaves edit mode
        screen.onBackPressed();
        next(screen, Main_Storage_Activity.class);
    }

    /** A rescan after a row delete changes the rows only when it publishes the new ones (Docs, Images). */
    @Test
    public void rescanChangesTheRowsOnlyWhenItPublishesThem() throws Exception {
        file("Documents/a.txt", 10, 0);
        file("Documents/b.txt", 10, 0);
        media(IMAGES, "DCIM/a.jpg", 10, 0);
        media(IMAGES, "DCIM/b.jpg", 10, 0);
        Object[][] screens = {{R.id.Docs, StorageDocs_Activity.class, R.id.apkfiles_listview},
            {R.id.Images, StorageImage_Activity.class, LIST}};
        for (Object[] s : screens) {
            @SuppressWarnings("unchecked")
            Activity screen = open((Integer) s[0], (Class<Activity>) s[1]);
            ListView list = rows(screen, (Integer) s[2], 2);
            // Background parts of AsyncTasks queue on this paused executor until runAll runs them.
            PausedExecutorService worker = new PausedExecutorService();
            ShadowPausedAsyncTask.overrideExecutor(worker);
            row(list, 0).findViewById(R.id.DeleteButtonLayout).performClick();
            alert(R.id.alertOKButton);
            worker.runAll(); // the rescan's background part; its result has not reached the main thread yet
            // Equal counts show the adapter's data has not changed ahead of the list; the rescan's
            // rows are still waiting for the main thread.
            assertEquals(list.getCount(), list.getAdapter().getCount());
            // Clearing the override lets the queued result reach the list, after which one row is
            // left.
            ShadowPausedAsyncTask.overrideExecutor(null);
            loaded(list, 1);
        }
    }

    /** Compressed, Apks and New Files list their own kinds (New Files only recent, non-hidden ones); the cross leaves edit mode. */
    @Test
    public void compressedApksAndNewFilesListTheirKinds() throws Exception {
        // Thirty days old and still listed, since Compressed takes zip and rar files regardless of
        // age.
        file("Download/a.zip", 10, 30);
        file("Download/b.rar", 10, 0);
        file("Download/c.apk", 10, 0);
        file("Music/song.mp3", 10, 0);
        // Six days old, so it is left out of New Files, as are the hidden folder, the dot file
        // and, by the expected list, p.png and a.zip.
        file("Music/old.mp3", 10, 6);
        file("DCIM/.thumbs/t.jpg", 10, 0);
        file("DCIM/.t.jpg", 10, 0);
        file("DCIM/p.png", 10, 0);
        file("Documents/w.doc", 10, 0);
        int list = R.id.apkfiles_listview;
        Activity compressed = open(R.id.Compressed, StorageCompresses_Activity.class);
        ListView rows = rows(compressed, list, 2);
        assertEquals(asList("a.zip", "b.rar"), column(rows, NAME));
        // Edit mode shows the cross; clicking it hides the cross and leaves the checkboxes
        // invisible rather than gone.
        row(rows, 0).findViewById(R.id.contentLayout).performLongClick();
        View cross = compressed.findViewById(R.id.CrossLayout);
        assertEquals(View.VISIBLE, cross.getVisibility());
        cross.performClick();
        assertEquals(View.GONE, cross.getVisibility());
        assertEquals(View.INVISIBLE, row(rows, 0).findViewById(R.id.ListViewItemCheckBoxLayout).getVisibility());
        // Of all the seeded files, Apks lists only c.apk.
        assertEquals(asList("c.apk"), column(rows(open(R.id.Apk, ApkFiles_Activity.class), list, 1), NAME));
        assertEquals(asList("b.rar", "c.apk", "song.mp3", "w.doc"),
                column(rows(open(R.id.Newfiles, StorageNew_FilesActivity.class), list, 4), NAME));
    }

    /** Size sorts put the largest first also when sizes differ by more than 2 GB (Images, Audio, Docs). */
    @Test
    public void sizeSortHoldsPastTwoGigabytes() throws Exception {
        for (Uri table : new Uri[] {IMAGES, AUDIO}) {
            // 3L << 30 is 3 GiB, beyond the int range, so big comes first only if sizes are
            // compared as longs; the names have no extension.
            for (Object[] m : new Object[][] {{"small", 10L}, {"big", 3L << 30}, {"mid", 1L << 20}}) {
                media(table, table.getPathSegments().get(1) + "/" + m[0], (Long) m[1], 0);
            }
        }
        assertEquals(asList("big", "mid", "small"), column(rows(open(R.id.Images, StorageImage_Activity.class), LIST, 3), NAME));
        assertEquals(asList("big", "mid", "small"), column(rows(open(R.id.Audios, StorageAudio_Activity.class), LIST, 3), NAME));
        file("Documents/small.txt", 10, 0);
        file("Documents/mid.txt", 100000, 0);
        try (RandomAccessFile big = new RandomAccessFile(file("Documents/big.pdf", 0, 0), "rw")) {
            big.setLength(3L << 30); // sparse
        }
        Activity docs = open(R.id.Docs, StorageDocs_Activity.class);
        ListView list = rows(docs, R.id.apkfiles_listview, 3);
        // Docs needs the Size sort chosen, position 1, since its default order differs.
        sortBy(docs, 1);
        assertEquals(asList("big.pdf", "mid.txt", "small.txt"), column(list, NAME));
    }
}

package com.valdenor.pro;

import static com.valdenor.pro.StorageHost.*;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import java.io.File;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StorageFilesTest {

    @Before
    public void setUp() {
        device();
    }

    private static ListView open(int tile, Class<? extends Activity> type, int rows, Activity[] opened) {
        Main_Storage_Activity main = Robolectric.buildActivity(Main_Storage_Activity.class).setup().get();
        main.findViewById(tile).performClick();
        opened[0] = next(main, type);
        final ListView list = (ListView) opened[0].findViewById(R.id.apkfiles_listview);
        until(() -> list.getAdapter().getCount() == rows);
        return list;
    }

    /** Docs: the pdf/doc/txt files of the whole storage, both sorts, edit mode, bulk and row delete, back. */
    @Test
    public void docsListSortSelectAndDelete() throws Exception {
        File n = file("Documents/n.txt", 100, 0);
        File old = file("Documents/old.doc", 200, 30);
        File r = file("Download/r.pdf", 300, 0);
        file("Documents/x.zip", 50, 0);
        Activity[] opened = new Activity[1];
        final ListView list = open(R.id.Docs, StorageDocs_Activity.class, 3, opened);
        Activity screen = opened[0];

        assertEquals("3 items (600 B)", text(screen, R.id.TopHeaderInfoTextview));
        assertEquals(asList("n.txt", "old.doc", "r.pdf"), column(list, R.id.ListViewItem_name));
        View first = row(list, 0);
        int width = screen.getResources().getDisplayMetrics().widthPixels;
        assertEquals(width, first.getWidth());
        assertEquals(width - dp(175), first.findViewById(R.id.infolayout).getWidth());
        assertEquals(dp(65), first.findViewById(R.id.DeleteButtonLayout).getWidth());
        sortBy(screen, 1);
        assertEquals("Size", text(screen, R.id.TopHeaderSortingInfoTextview));
        assertEquals(asList("r.pdf", "old.doc", "n.txt"), column(list, R.id.ListViewItem_name));

        row(list, 0).findViewById(R.id.contentLayout).performLongClick();
        assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.ListViewItemCheckBoxLayout).getVisibility());
        row(list, 0).findViewById(R.id.uninstallSelection).performClick();
        row(list, 2).findViewById(R.id.contentLayout).performClick();
        screen.findViewById(R.id.DeleteButton).performClick();
        alert(R.id.alertOKButton);
        until(() -> popup() != null);
        alert(R.id.alertCancelButton);
        until(() -> list.getAdapter().getCount() == 1);
        assertFalse(r.exists() || n.exists());
        assertEquals("1 item (200 B)", text(screen, R.id.TopHeaderInfoTextview));

        row(list, 0).findViewById(R.id.DeleteButtonLayout).performClick();
        alert(R.id.alertOKButton);
        until(() -> list.getAdapter().getCount() == 0);
        assertFalse(old.exists());
        assertEquals("0 item (0 B)", text(screen, R.id.TopHeaderInfoTextview));
        screen.onBackPressed(); // leaves edit mode
        screen.onBackPressed();
        next(screen, Main_Storage_Activity.class);
    }

    /** Compressed, Apks and New Files list their own kinds; New Files only recent, non-hidden ones. */
    @Test
    public void compressedApksAndNewFilesListTheirKinds() throws Exception {
        file("Download/a.zip", 10, 30);
        file("Download/b.rar", 10, 0);
        file("Download/c.apk", 10, 0);
        file("Music/song.mp3", 10, 0);
        file("Music/old.mp3", 10, 6);
        file("DCIM/.thumbs/t.jpg", 10, 0);
        file("DCIM/.t.jpg", 10, 0);
        file("DCIM/p.png", 10, 0);
        Activity[] opened = new Activity[1];
        assertEquals(asList("a.zip", "b.rar"),
                column(open(R.id.Compressed, StorageCompresses_Activity.class, 2, opened), R.id.ListViewItem_name));
        assertEquals(asList("c.apk"),
                column(open(R.id.Apk, ApkFiles_Activity.class, 1, opened), R.id.ListViewItem_name));
        List<String> recent = column(open(R.id.Newfiles, StorageNew_FilesActivity.class, 3, opened), R.id.ListViewItem_name);
        assertEquals(asList("b.rar", "c.apk", "song.mp3"), recent);
    }

    /** The Docs size sort puts the largest first also when sizes differ by more than 2 GB. */
    @Test
    public void docsSizeSortHoldsPastTwoGigabytes() throws Exception {
        file("Documents/small.txt", 10, 0);
        file("Documents/mid.txt", 100000, 0);
        try (java.io.RandomAccessFile big = new java.io.RandomAccessFile(file("Documents/big.pdf", 0, 0), "rw")) {
            big.setLength(3L << 30); // sparse
        }
        Activity[] opened = new Activity[1];
        ListView list = open(R.id.Docs, StorageDocs_Activity.class, 3, opened);
        sortBy(opened[0], 1);
        assertEquals(asList("big.pdf", "mid.txt", "small.txt"), column(list, R.id.ListViewItem_name));
    }
}

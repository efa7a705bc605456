/*
 * Robolectric tests that reach the file browser through the fourth row of the Encryption tab and
 * hide and restore files by tapping them. The first test enters a folder and hides a file, which
 * is renamed to a dotted .vhide name beside the original and recorded in FileService. It then goes
 * back, unhides the file and leaves for ProtectionView. The second test pauses AsyncTasks and
 * re-sorts the list before the queued hide runs, to check that the tapped file is the one hidden.
 */
package com.valdenor.Encryption;

import static com.valdenor.Encryption.ProtectHost.click;
import static com.valdenor.Encryption.ProtectHost.next;
import static com.valdenor.Encryption.ProtectHost.row;
import static com.valdenor.Encryption.ProtectHost.tapRow;
import static com.valdenor.Encryption.ProtectHost.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;

import com.valdenor.data.HideFile;
import com.valdenor.pro.ProtectionView;
import com.valdenor.pro.R;
import com.valdenor.pro.SharedUtil;
import com.valdenor.service.FileService;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** Job 15 for files: BrowseFiles from the Encryption tab browses folders and hides/unhides a file. */
@RunWith(RobolectricTestRunner.class)
public class BrowseFilesTest {

    @Test
    public void browsesFoldersAndHidesAndUnhidesAFile() throws Exception {
        Application app = ProtectHost.device();
        File root = Environment.getExternalStorageDirectory();
        File notes = new File(root, "Documents/notes.txt");
        notes.getParentFile().mkdirs();
        Files.write(notes.toPath(), "private".getBytes());
        // readme.txt sits at the top level and notes.txt one folder down, so the root view and the
        // folder view can be told apart.
        Files.write(new File(root, "readme.txt").toPath(), "hello".getBytes());

        ListView tab = ProtectHost.encryptionTab();
        assertEquals("Files Encryption", text(row(tab, 3), R.id.ProtectionListViewItemTextView_encrypt));
        tapRow(tab, 3, R.id.ProtectionListViewItemParentLayout_encrypt);
        Activity browse = next((Activity) tab.getContext());
        ListView list = (ListView) browse.findViewById(R.id.BrowseFiles_ListView);
        assertEquals("Files", text(browse, R.id.MainTopHeaderTextView));
        assertTrue(position(list, "readme.txt") >= 0);

        tapRow(list, position(list, "Documents"), R.id.BrowseFilesListViewItemParentLayout);
        assertEquals("Documents", text(browse, R.id.MainTopHeaderTextView));
        // At this point Documents holds only notes.txt, hence a count of one.
        assertEquals("1 item", text(browse, R.id.BrowseFiles_TopHeaderInfoTextview));
        tapRow(list, position(list, "notes.txt"), R.id.BrowseFilesListViewItemParentLayout);
        File hidden = new File(notes.getParent(), ".notes.txt.vhide");
        assertFalse(notes.exists());
        assertTrue(hidden.exists());
        // The hide record keeps both paths: the one to restore and the one now on disk.
        List<HideFile> rows = new FileService(app).getHideFiles(SharedUtil.GROUP_ID);
        assertEquals(notes.getPath(), rows.get(0).getOldPathUrl());
        assertEquals(hidden.getPath(), rows.get(0).getNewPathUrl());

        // Back from the folder climbs one level inside the same activity, so the header shows the
        // root name again.
        browse.onBackPressed();
        ProtectHost.settle();
        assertEquals("Files", text(browse, R.id.MainTopHeaderTextView));
        tapRow(list, position(list, "Documents"), R.id.BrowseFilesListViewItemParentLayout);
        int row = position(list, "notes.txt");
        // The hidden file is still listed under its original name, now with the lock icon showing.
        assertEquals(View.VISIBLE, row(list, row).findViewById(R.id.BrowseFiles_listviewitem_lock).getVisibility());
        tapRow(list, row, R.id.BrowseFilesListViewItemParentLayout);
        assertTrue(notes.exists());
        assertFalse(hidden.exists());
        assertTrue(new FileService(app).getHideFiles(SharedUtil.GROUP_ID).isEmpty());

        // Inside Documents the first BackButton click only climbs to the root; the second one
        // starts ProtectionView.
        click(browse, R.id.BackButton);
        assertFalse(browse.isFinishing());
        click(browse, R.id.BackButton);
        assertTrue(next(browse) instanceof ProtectionView);
    }

    @Test
    public void hidesTheTappedFileWhenTheListIsSortedBeforeTheToggleRuns() throws Exception {
        ProtectHost.device();
        File small = new File(Environment.getExternalStorageDirectory(), "Documents/a.txt");
        File big = new File(small.getParent(), "b.txt");
        small.getParentFile().mkdirs();
        Files.write(small.toPath(), "a".getBytes());
        Files.write(big.toPath(), "bbbb".getBytes());
        ListView tab = ProtectHost.encryptionTab();
        tapRow(tab, 3, R.id.ProtectionListViewItemParentLayout_encrypt);
        Activity browse = next((Activity) tab.getContext());
        ListView list = (ListView) browse.findViewById(R.id.BrowseFiles_ListView);
        tapRow(list, position(list, "Documents"), R.id.BrowseFilesListViewItemParentLayout);
        List<Runnable> background = new ArrayList<>();
        // From here on, AsyncTasks are queued instead of run, so the hide started by the tap waits
        // until the sort has rearranged the list.
        ShadowPausedAsyncTask.overrideExecutor(background::add);

        tapRow(list, position(list, "a.txt"), R.id.BrowseFilesListViewItemParentLayout);
        click(browse, R.id.SortingButton);
        tapRow((ListView) browse.findViewById(R.id.SortingListView), 2, R.id.MoreOptionListviewItemParentLayout);
        // Running the queue does the background work; settle then delivers the results on the main
        // looper.
        background.forEach(Runnable::run);
        ProtectHost.settle();
        // a.txt was the file tapped, so it must be the one hidden even though the rows were
        // re-sorted in between.
        assertFalse(small.exists());
        assertTrue(big.exists());
    }

    /**
     * Index of the visible row whose file name equals name, or -1 when no row matches.
     */
    private static int position(ListView list, String name) {
        for (int i = 0; i < list.getCount(); i++) {
            if (name.equals(text(row(list, i), R.id.BrowseFilesListViewItem_filename))) {
                return i;
            }
        }
        return -1;
    }
}

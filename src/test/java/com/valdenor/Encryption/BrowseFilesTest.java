package com.valdenor.Encryption;

import static com.valdenor.Encryption.ProtectHost.click;
import static com.valdenor.Encryption.ProtectHost.next;
import static com.valdenor.Encryption.ProtectHost.tapRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.valdenor.data.HideFile;
import com.valdenor.pro.ProtectionView;
import com.valdenor.pro.R;
import com.valdenor.pro.SharedUtil;
import com.valdenor.service.FileService;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 15 for files: BrowseFiles from the Encryption tab browses folders and hides/unhides a file. */
@RunWith(RobolectricTestRunner.class)
public class BrowseFilesTest {

    private Application app;
    private File notes;

    @Before
    public void setUp() throws Exception {
        app = ProtectHost.device();
        File root = Environment.getExternalStorageDirectory();
        notes = new File(root, "Documents/notes.txt");
        notes.getParentFile().mkdirs();
        Files.write(notes.toPath(), "private".getBytes());
        Files.write(new File(root, "readme.txt").toPath(), "hello".getBytes());
    }

    @Test
    public void browsesFoldersAndHidesAndUnhidesAFile() throws Exception {
        Activity browse = openFiles();
        ListView list = (ListView) browse.findViewById(R.id.BrowseFiles_ListView);
        assertEquals("Files", heading(browse));
        assertTrue(position(list, "readme.txt") >= 0);

        tapRow(list, position(list, "Documents"), R.id.BrowseFilesListViewItemParentLayout);
        assertEquals("Documents", heading(browse));
        assertEquals("1 item", header(browse));
        tapRow(list, position(list, "notes.txt"), R.id.BrowseFilesListViewItemParentLayout);
        File hidden = new File(notes.getParent(), ".notes.txt.vhide");
        assertFalse(notes.exists());
        assertTrue(hidden.exists());
        List<HideFile> rows = new FileService(app).getHideFiles(SharedUtil.GROUP_ID);
        assertEquals(1, rows.size());
        assertEquals(notes.getPath(), rows.get(0).getOldPathUrl());
        assertEquals(hidden.getPath(), rows.get(0).getNewPathUrl());

        browse.onBackPressed();
        ProtectHost.settle();
        assertEquals("Files", heading(browse));
        assertFalse(browse.isFinishing());
        tapRow(list, position(list, "Documents"), R.id.BrowseFilesListViewItemParentLayout);
        int row = position(list, "notes.txt");
        assertEquals(View.VISIBLE, list.getChildAt(row).findViewById(R.id.BrowseFiles_listviewitem_lock).getVisibility());
        tapRow(list, row, R.id.BrowseFilesListViewItemParentLayout);
        assertTrue(notes.exists());
        assertFalse(hidden.exists());
        assertTrue(new FileService(app).getHideFiles(SharedUtil.GROUP_ID).isEmpty());

        click(browse, R.id.BackButton);
        click(browse, R.id.BackButton);
        assertTrue(browse.isFinishing());
        assertTrue(next(browse) instanceof ProtectionView);
    }

    private Activity openFiles() {
        ListView tab = ProtectHost.encryptionTab();
        assertEquals("Files Encryption", ((TextView) tab.getChildAt(3)
                .findViewById(R.id.ProtectionListViewItemTextView_encrypt)).getText().toString());
        Activity protection = (Activity) tab.getContext();
        tapRow(tab, 3, R.id.ProtectionListViewItemParentLayout_encrypt);
        Activity browse = next(protection);
        assertTrue(browse instanceof BrowseFiles);
        return browse;
    }

    static int position(ListView list, String name) {
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = (TextView) list.getChildAt(i).findViewById(R.id.BrowseFilesListViewItem_filename);
            if (name.equals(text.getText().toString())) {
                return list.getFirstVisiblePosition() + i;
            }
        }
        return -1;
    }

    private static String heading(Activity browse) {
        return ((TextView) browse.findViewById(R.id.MainTopHeaderTextView)).getText().toString();
    }

    private static String header(Activity browse) {
        return ((TextView) browse.findViewById(R.id.BrowseFiles_TopHeaderInfoTextview)).getText().toString();
    }
}

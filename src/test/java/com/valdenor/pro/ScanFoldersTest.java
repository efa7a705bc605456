package com.valdenor.pro;

import static com.valdenor.pro.StorageHost.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.widget.ListView;

import com.valdenor.entity.FileModelExt;
import com.valdenor.service.FileService;

import java.io.File;
import java.util.HashSet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Downloads and Empty folders as the scan results open them, with the scan's data as ScanningPopup leaves it. */
@RunWith(RobolectricTestRunner.class)
public class ScanFoldersTest {

    private Context app;

    @Before
    public void setUp() {
        app = device();
    }

    @Test
    public void downloadFolderListsScannedDownloadsAndDeletesSelected() throws Exception {
        File a = write(new File(downloads(), "a.pdf"), 1000, 0);
        File b = write(new File(downloads(), "b.txt"), 500, 0);
        write(new File(downloads(), "sub/c.apk"), 2048, 0);
        SharedUtil.DownloadDataList = FileModelExt.transList(
                new FileService(app).getAllFilesByDirAndSubDir(downloads().getPath()));
        SharedUtil.mIsScanResultsDownloadAvailable = true;

        final DownloadFolder screen = Robolectric.buildActivity(DownloadFolder.class).setup().get();
        final ListView list = (ListView) screen.findViewById(R.id.ListView);
        until(() -> list.getAdapter().getCount() == 3);
        assertEquals("3 items (3.46 KB)", text(screen, R.id.dashboardSubContent_TopInfoTextview));
        assertEquals(new HashSet<>(java.util.Arrays.asList("a.pdf", "b.txt", "c.apk")),
                new HashSet<>(column(list, R.id.NameTextView)));
        int ia = column(list, R.id.NameTextView).indexOf("a.pdf");
        int ib = column(list, R.id.NameTextView).indexOf("b.txt");
        row(list, ia).findViewById(R.id.ParentLayout).performClick();
        row(list, ib).findViewById(R.id.CheckBox).performClick();
        assertEquals("2 items selected to clean", text(screen, R.id.dashboardSubContent_TopInfoTextview));

        screen.findViewById(R.id.Button).performClick();
        alert(R.id.alertOKButton);
        until(() -> popup() != null);
        alert(R.id.alertCancelButton);
        until(() -> list.getAdapter().getCount() == 1);
        assertFalse(a.exists() || b.exists());
        assertTrue(SharedUtil.mIsNeedToRescan);
        assertEquals("1 item (2.00 KB)", text(screen, R.id.dashboardSubContent_TopInfoTextview));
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
            SharedUtil.EmptyFolderArray.add(dir.getPath());
        }

        final EmptyFolder screen = Robolectric.buildActivity(EmptyFolder.class).setup().get();
        final ListView list = (ListView) screen.findViewById(R.id.ListView);
        assertEquals("3 items", text(screen, R.id.dashboardSubContent_TopInfoTextview));
        assertEquals(java.util.Arrays.asList("Empty1", "Empty2", "Old"), column(list, R.id.NameTextView));
        assertEquals(two.getPath(), column(list, R.id.PathTextView).get(1));
        row(list, 0).findViewById(R.id.ParentLayout).performClick();
        row(list, 1).findViewById(R.id.CheckBox).performClick();
        assertEquals("2 items selected to clean", text(screen, R.id.dashboardSubContent_TopInfoTextview));

        screen.findViewById(R.id.Button).performClick();
        alert(R.id.alertOKButton);
        until(() -> list.getAdapter().getCount() == 1);
        assertFalse(one.exists() || two.exists());
        assertTrue(three.exists());
        assertEquals("1 item", text(screen, R.id.dashboardSubContent_TopInfoTextview));
        assertEquals(java.util.Arrays.asList("Old"), column(list, R.id.NameTextView));
        screen.onBackPressed();
        assertTrue(screen.isFinishing());
    }
}

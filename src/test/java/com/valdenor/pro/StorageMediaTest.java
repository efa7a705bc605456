package com.valdenor.pro;

import static com.valdenor.pro.StorageHost.*;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListView;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StorageMediaTest {

    private static final Uri IMAGES = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;

    @Before
    public void setUp() {
        device();
    }

    private static <T extends android.app.Activity> T open(int tile, Class<T> type) {
        Main_Storage_Activity main = Robolectric.buildActivity(Main_Storage_Activity.class).setup().get();
        main.findViewById(tile).performClick();
        return next(main, type);
    }

    /** Images: list with header, both sorts, edit mode, bulk delete, a row's own delete, back. */
    @Test
    public void imagesListSortSelectAndDelete() throws Exception {
        File a = media(IMAGES, "DCIM/a.jpg", 3000, 0);
        media(IMAGES, "DCIM/b.jpg", 1000, 0);
        File c = media(IMAGES, "Pictures/c.jpg", 2048, 0);
        final StorageImage_Activity screen = open(R.id.Images, StorageImage_Activity.class);
        final ListView list = (ListView) screen.findViewById(R.id.BrowseAudio_ListView);
        until(() -> list.getAdapter().getCount() == 3);

        assertEquals("3 items (5.91 KB)", text(screen, R.id.BrowseAudio_TopHeaderInfoTextview));
        assertEquals(asList("a.jpg", "c.jpg", "b.jpg"), column(list, R.id.ListViewItem_name));
        assertEquals(asList("2.93 KB", "2.00 KB", "1000.00 Bytes"), column(list, R.id.ListViewItem_size));
        View first = row(list, 0);
        int width = screen.getResources().getDisplayMetrics().widthPixels;
        assertEquals(width, first.findViewById(R.id.RowItemDataScrollView).getWidth());
        assertEquals(width + dp(65), first.findViewById(R.id.contentLayout).getWidth());
        assertEquals(dp(65), first.findViewById(R.id.DeleteButtonLayout).getWidth());
        sortBy(screen, 1);
        assertEquals("Name", text(screen, R.id.sorttype_selected));
        assertEquals(asList("a.jpg", "b.jpg", "c.jpg"), column(list, R.id.ListViewItem_name));
        sortBy(screen, 0);
        assertEquals(asList("a.jpg", "c.jpg", "b.jpg"), column(list, R.id.ListViewItem_name));

        row(list, 0).findViewById(R.id.contentLayout1).performLongClick();
        assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.RightSideInfoLayout).getVisibility());
        row(list, 0).findViewById(R.id.uninstallSelection).performClick();
        row(list, 1).findViewById(R.id.contentLayout1).performClick();
        assertTrue(row(list, 1).findViewById(R.id.uninstallSelection).isSelected());
        screen.findViewById(R.id.delete_button).performClick();
        alert(R.id.alertOKButton);
        until(() -> popup() != null);
        alert(R.id.alertCancelButton);
        until(() -> list.getAdapter().getCount() == 1);
        assertFalse(a.exists() || c.exists());
        assertEquals(1, mediaCount(IMAGES));
        assertEquals("1 item (1000.00 Bytes)", text(screen, R.id.BrowseAudio_TopHeaderInfoTextview));

        screen.onBackPressed(); // leaves edit mode
        assertEquals(View.GONE, row(list, 0).findViewById(R.id.RightSideInfoLayout).getVisibility());
        row(list, 0).findViewById(R.id.DeleteButtonLayout).performClick();
        alert(R.id.alertOKButton);
        until(() -> list.getAdapter().getCount() == 0);
        assertEquals(0, mediaCount(IMAGES));
        assertEquals("0 item (0.0 Bytes)", text(screen, R.id.BrowseAudio_TopHeaderInfoTextview));
        screen.onBackPressed();
        assertTrue(screen.isFinishing());
        next(screen, Main_Storage_Activity.class);
    }
}

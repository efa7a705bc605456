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

    /** Videos and Audio differ by their duration sort and their own MediaStore table. */
    @Test
    public void videosAndAudioSortByDurationAndDeleteTheirRows() throws Exception {
        Object[][] screens = {
            {R.id.Videos, StorageVideo_Activity.class, MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "Movies/"},
            {R.id.Audios, StorageAudio_Activity.class, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "Music/"}};
        for (Object[] s : screens) {
            Uri table = (Uri) s[2];
            File longOne = media(table, s[3] + "long.mp4", 100, 3725000);
            media(table, s[3] + "short.mp4", 300, 125000);
            @SuppressWarnings("unchecked")
            final android.app.Activity screen = open((Integer) s[0], (Class<android.app.Activity>) s[1]);
            final ListView list = (ListView) screen.findViewById(R.id.BrowseAudio_ListView);
            until(() -> list.getAdapter().getCount() == 2);
            assertEquals("2 items (400.00 Bytes)", text(screen, R.id.BrowseAudio_TopHeaderInfoTextview));
            assertEquals(asList("short.mp4", "long.mp4"), column(list, R.id.ListViewItem_name));
            sortBy(screen, 2);
            assertEquals("Duration", text(screen, R.id.sorttype_selected));
            assertEquals(asList("long.mp4", "short.mp4"), column(list, R.id.ListViewItem_name));
            assertEquals(asList("01:02:05", "02:05"), column(list, R.id.ListViewItem_sortingInfo));
            sortBy(screen, 1);
            assertEquals(asList("long.mp4", "short.mp4"), column(list, R.id.ListViewItem_name));

            row(list, 0).findViewById(R.id.DeleteButtonLayout).performClick();
            alert(R.id.alertOKButton);
            until(() -> list.getAdapter().getCount() == 1);
            assertFalse(longOne.exists());
            assertEquals(1, mediaCount(table));
            screen.onBackPressed();
            next(screen, Main_Storage_Activity.class);
        }
    }

    /** Downloads: the files of the Download folder and its subfolders, sorted, selected and deleted. */
    @Test
    public void downloadsListSortSelectAndDelete() throws Exception {
        File b = write(new File(downloads(), "b.pdf"), 300, 0);
        File a = write(new File(downloads(), "a.zip"), 100, 0);
        write(new File(downloads(), "sub/c.apk"), 200, 0);
        final StorageDownload_Activity screen = open(R.id.Downloads, StorageDownload_Activity.class);
        final ListView list = (ListView) screen.findViewById(R.id.BrowseAudio_ListView);
        until(() -> list.getAdapter().getCount() == 3);
        assertEquals("3 items (600.00 Bytes)", text(screen, R.id.BrowseAudio_TopHeaderInfoTextview));
        assertEquals(asList("b.pdf", "c.apk", "a.zip"), column(list, R.id.ListViewItem_name));
        View first = row(list, 0);
        int width = screen.getResources().getDisplayMetrics().widthPixels;
        assertEquals(width + dp(65), first.findViewById(R.id.contentLayout).getWidth());
        assertEquals(dp(65), first.findViewById(R.id.DeleteButtonLayout).getWidth());
        sortBy(screen, 1);
        assertEquals(asList("a.zip", "b.pdf", "c.apk"), column(list, R.id.ListViewItem_name));

        row(list, 0).findViewById(R.id.contentLayout1).performLongClick();
        row(list, 0).findViewById(R.id.uninstallSelection).performClick();
        row(list, 1).findViewById(R.id.uninstallSelection).performClick();
        screen.findViewById(R.id.delete_button).performClick();
        alert(R.id.alertOKButton);
        until(() -> popup() != null);
        alert(R.id.alertCancelButton);
        until(() -> list.getAdapter().getCount() == 1);
        assertFalse(a.exists() || b.exists());
        assertEquals("1 item (200.00 Bytes)", text(screen, R.id.BrowseAudio_TopHeaderInfoTextview));
        screen.onBackPressed();
        screen.onBackPressed();
        next(screen, Main_Storage_Activity.class);
    }

    /** Size sorts put the largest first also when sizes differ by more than 2 GB. */
    @Test
    public void sizeSortHoldsPastTwoGigabytes() throws Exception {
        Object[][] screens = {
            {R.id.Images, StorageImage_Activity.class, IMAGES, ".jpg"},
            {R.id.Audios, StorageAudio_Activity.class, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, ".mp3"}};
        for (Object[] s : screens) {
            Uri table = (Uri) s[2];
            for (String name : new String[] {"small", "big", "mid"}) {
                media(table, "Media/" + name + s[3], 10, 0);
            }
            android.content.ContentValues big = new android.content.ContentValues();
            big.put(MediaStore.MediaColumns.SIZE, 3L << 30);
            org.robolectric.RuntimeEnvironment.getApplication().getContentResolver()
                    .update(table, big, MediaStore.MediaColumns.DISPLAY_NAME + "=?", new String[] {"big" + s[3]});
            android.content.ContentValues mid = new android.content.ContentValues();
            mid.put(MediaStore.MediaColumns.SIZE, 1L << 20);
            org.robolectric.RuntimeEnvironment.getApplication().getContentResolver()
                    .update(table, mid, MediaStore.MediaColumns.DISPLAY_NAME + "=?", new String[] {"mid" + s[3]});
            @SuppressWarnings("unchecked")
            android.app.Activity screen = open((Integer) s[0], (Class<android.app.Activity>) s[1]);
            final ListView list = (ListView) screen.findViewById(R.id.BrowseAudio_ListView);
            until(() -> list.getAdapter().getCount() == 3);
            assertEquals(asList("big" + s[3], "mid" + s[3], "small" + s[3]), column(list, R.id.ListViewItem_name));
        }
    }
}

/*
 * Robolectric tests for the media rows of the Encryption tab. The image test opens BrowseImages,
 * checks its header and three sort options, and hides cat.jpg by tapping its row. That renames the
 * file, records it in ImageService and removes its media store row. The test then reopens the
 * browser from a fresh ProtectionView and restores the file through the lock icon. The audio and
 * video tests queue AsyncTasks to check how work finishing after a sort or a refresh affects the
 * list.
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
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListView;

import com.valdenor.data.HideImage;
import com.valdenor.pro.R;
import com.valdenor.pro.SharedUtil;
import com.valdenor.service.ImageService;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** Job 15 for media: the Encryption tab's Image row, BrowseImages' list, sorts and hide/unhide. */
@RunWith(RobolectricTestRunner.class)
public class HideImagesTest {

    private static final Uri IMAGES = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;

    @Test
    public void hidesAndUnhidesAnImageFromTheEncryptionTab() throws Exception {
        Application app = ProtectHost.device();
        // 100 + 300 bytes give the 400 in the header; the two images sit in different folders but
        // appear in one list.
        File beach = ProtectHost.addMedia(app, IMAGES, "Pictures/", "beach.jpg", "image/jpeg", 100);
        File cat = ProtectHost.addMedia(app, IMAGES, "DCIM/", "cat.jpg", "image/jpeg", 300);

        ListView tab = ProtectHost.encryptionTab();
        assertEquals("Image Encryption", text(row(tab, 0), R.id.ProtectionListViewItemTextView_encrypt));
        Activity browse = openImages(tab, "Encryption 0");
        ListView list = (ListView) browse.findViewById(R.id.BrowseImages_ListView);
        assertEquals("2 items (400.00 Bytes)", text(browse, R.id.BrowseImages_TopHeaderInfoTextview));
        assertEquals("cat.jpg", name(list, 0));
        sortBy(browse, 2);
        assertEquals("beach.jpg", name(list, 0));
        // cat.jpg is made one minute newer than beach.jpg, and sort option 1 is then expected to
        // bring it to the top.
        assertTrue(cat.setLastModified(beach.lastModified() + 60000));
        sortBy(browse, 1);
        assertEquals("cat.jpg", name(list, 0));

        tapRow(list, 0, R.id.BrowseImagesListViewItemParentLayout);
        // Hiding renames in place, adding a leading dot and a .vhide suffix.
        File hidden = new File(cat.getParent(), "." + cat.getName() + ".vhide");
        assertFalse(cat.exists());
        assertTrue(hidden.exists());
        List<HideImage> rows = new ImageService(app).getHideImages(SharedUtil.GROUP_ID);
        assertEquals(cat.getPath(), rows.get(0).getOldPathUrl());
        assertEquals(hidden.getPath(), rows.get(0).getNewPathUrl());
        // The media store row for the original path must be gone after hiding.
        assertEquals(0, ProtectHost.rowsFor(app, IMAGES, cat.getPath()));
        assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.BrowseImages_listviewitem_lock).getVisibility());

        click(browse, R.id.BackButton);
        // The Image row's description now counts one hidden item, and the browser is reopened from
        // the tab list of the new ProtectionView.
        browse = openImages((ListView) next(browse).findViewById(R.id.protectionPagerViewListView2), "Encryption 1");
        list = (ListView) browse.findViewById(R.id.BrowseImages_ListView);
        // The hidden image is still counted, with its full size.
        assertEquals("2 items (400.00 Bytes)", text(browse, R.id.BrowseImages_TopHeaderInfoTextview));
        sortBy(browse, 3);
        assertEquals("cat.jpg", name(list, 0));
        assertEquals("beach.jpg", name(list, 1));

        // A tap on the lock icon itself restores the file.
        tapRow(list, 0, R.id.BrowseImages_listviewitem_lock);
        assertTrue(cat.exists());
        assertFalse(hidden.exists());
        assertTrue(new ImageService(app).getHideImages(SharedUtil.GROUP_ID).isEmpty());
    }

    @Test
    public void hidesTheTappedAudioWhenTheListIsSortedBeforeTheToggleRuns() throws Exception {
        Application app = ProtectHost.device();
        Uri audio = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        File small = ProtectHost.addMedia(app, audio, "Music/", "a.mp3", "audio/mpeg", 100);
        File big = ProtectHost.addMedia(app, audio, "Music/", "b.mp3", "audio/mpeg", 300);
        ListView tab = ProtectHost.encryptionTab();
        tapRow(tab, 2, R.id.ProtectionListViewItemParentLayout_encrypt);
        Activity browse = next((Activity) tab.getContext());
        List<Runnable> background = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(background::add);

        // Row 1 is a.mp3 as first listed; its hide is queued, and sortBy reorders the rows before
        // it runs.
        tapRow((ListView) browse.findViewById(R.id.BrowseAudio_ListView), 1, R.id.BrowseAudioListViewItemParentLayout);
        sortBy(browse, 2);
        background.forEach(Runnable::run);
        ProtectHost.settle();
        assertFalse(small.exists());
        assertTrue(big.exists());
    }

    @Test
    public void videoRefreshChangesTheRowsOnlyWhenItPublishesThem() throws Exception {
        Application app = ProtectHost.device();
        Uri videos = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        ProtectHost.addMedia(app, videos, "Movies/", "a.mp4", "video/mp4", 100);
        ListView tab = ProtectHost.encryptionTab();
        tapRow(tab, 1, R.id.ProtectionListViewItemParentLayout_encrypt);
        Activity browse = next((Activity) tab.getContext());
        ListView list = (ListView) browse.findViewById(R.id.BrowseVideo_ListView);
        // b.mp4 is added after the list was built, so only a refresh can show it.
        ProtectHost.addMedia(app, videos, "Movies/", "b.mp4", "video/mp4", 300);
        List<Runnable> background = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(background::add);

        click(browse, R.id.RefreshButton);
        // The background work has run, but its result is still waiting on the main looper, so the
        // adapter must not yet report the new row.
        background.forEach(Runnable::run);
        // The ListView throws on its next layout when its adapter's count changed unannounced.
        assertEquals(list.getCount(), list.getAdapter().getCount());
        ProtectHost.settle();
        // Once settle delivers the result, both videos are listed.
        assertEquals(2, list.getCount());
    }

    /**
     * Checks the Image row's description, taps the row, and asserts that ProtectionView finishes
     * and BrowseImages starts.
     */
    private static Activity openImages(ListView tab, String count) {
        assertEquals(count, text(row(tab, 0), R.id.ProtectionListViewItemTextViewDescription));
        Activity protection = (Activity) tab.getContext();
        tapRow(tab, 0, R.id.ProtectionListViewItemParentLayout_encrypt);
        assertTrue(protection.isFinishing());
        Activity browse = next(protection);
        assertTrue(browse instanceof BrowseImages);
        return browse;
    }

    /**
     * Opens the sort menu and picks the option at position.
     */
    private static void sortBy(Activity browse, int position) {
        click(browse, R.id.SortingButton);
        tapRow((ListView) browse.findViewById(R.id.SortingListView), position, R.id.MoreOptionListviewItemParentLayout);
    }

    private static String name(ListView list, int position) {
        return text(row(list, position), R.id.BrowseImagesListViewItem_filename);
    }
}

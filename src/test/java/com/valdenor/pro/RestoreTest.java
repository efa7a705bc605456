/*
 * Checks the settings screen's Restore row against files on emulated external storage. Each test
 * writes files, runs Restore through ProtectionView's menu using ProtectHost helpers, then reads
 * the title of the alert shown and which files exist. Hidden names here are a leading dot plus the
 * ".vhide" suffix. Restore gives "Success" when it renames such files back; it gives "Error" when
 * nothing carries the suffix or when the plain name is already taken.
 */
package com.valdenor.pro;

import static com.valdenor.Encryption.ProtectHost.click;
import static com.valdenor.Encryption.ProtectHost.next;
import static com.valdenor.Encryption.ProtectHost.tapRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.valdenor.Encryption.ProtectHost;
import com.valdenor.model.FileModel;
import com.valdenor.service.FileService;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 16's Restore: SettingsView, opened from ProtectionView's menu, renames untracked hidden files back. */
@RunWith(RobolectricTestRunner.class)
public class RestoreTest {

    private Application app;
    private File root;

    @Before
    public void setUp() throws Exception {
        app = ProtectHost.device();
        // The tests' paths are relative to Robolectric's external storage directory.
        root = Environment.getExternalStorageDirectory();
    }

    @Test
    public void restoresHiddenFilesThatNoHideRowTracks() throws Exception {
        // Left by an install whose Hide tables are gone: a photo and a document.
        File photo = write("DCIM/.trip.jpg.vhide");
        File plan = write("Documents/.plan.txt.vhide");
        // Hidden by this install, so tracked.
        File diary = write("Documents/diary.txt");
        // hideFile records the diary and renames it in place to its hidden name, as the assertions
        // on hiddenDiary and diary show.
        new FileService(app).hideFile(new FileModel("diary.txt", diary.getPath(), FileModel.FILE_FILE),
                SharedUtil.GROUP_ID);
        File hiddenDiary = new File(diary.getParent(), ".diary.txt.vhide");

        restore();

        assertEquals("Success", alertTitle());
        assertTrue(new File(root, "DCIM/trip.jpg").exists());
        assertFalse(photo.exists());
        assertTrue(new File(root, "Documents/plan.txt").exists());
        assertFalse(plan.exists());
        assertTrue(hiddenDiary.exists());
        assertFalse(diary.exists());
        // Only the restored photo appears in the first broadcast, a media-scan request for its new
        // path.
        Intent scan = shadowOf(app).getBroadcastIntents().get(0);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertEquals(Uri.fromFile(new File(root, "DCIM/trip.jpg")), scan.getData());
    }

    @Test
    public void reportsAnErrorWhenNothingCarriesTheHiddenSuffix() throws Exception {
        File photo = write("DCIM/trip.jpg");

        restore();

        assertEquals("Error", alertTitle());
        assertTrue(photo.exists());
    }

    @Test
    public void keepsAFileWhoseRestoredNameIsTakenAndReportsAnError() throws Exception {
        File photo = write("DCIM/.trip.jpg.vhide");
        File taken = write("DCIM/trip.jpg");

        restore();

        assertEquals("Error", alertTitle());
        assertTrue(photo.exists());
        // Each file's content is its own relative path, so the taken file still holding
        // "DCIM/trip.jpg" shows it was not overwritten.
        assertEquals("DCIM/trip.jpg", new String(Files.readAllBytes(taken.toPath())));
    }

    /** Protect, the menu's Settings row, then the Restore row. */
    private void restore() {
        // The Protection activity is reached as the context of the tab's list.
        ListView tab = ProtectHost.encryptionTab();
        Activity protection = (Activity) tab.getContext();
        click(protection, R.id.ProtectionTopLayoutMoreOptionImageview);
        tapRow((ListView) protection.findViewById(R.id.MoreOptionListView), 0, R.id.MoreOptionListviewItemParentLayout);
        Activity settings = next(protection);
        assertTrue(settings instanceof SettingsView);
        ListView rows = (ListView) settings.findViewById(R.id.SettingsListView);
        // Restore is the third settings row, index 2.
        assertEquals("Restore", ProtectHost.text(rows.getChildAt(2), R.id.SettingsRowItemTitle));
        tapRow(rows, 2, R.id.SettingsRowParentLayout);
    }

    private File write(String path) throws Exception {
        File file = new File(root, path);
        file.getParentFile().mkdirs();
        // Writing the relative path as content lets a test tell files apart by their bytes.
        Files.write(file.toPath(), path.getBytes());
        return file;
    }

    private String alertTitle() {
        // The latest popup must still be showing; its alertTitle text is returned.
        PopupWindow alert = shadowOf(app).getLatestPopupWindow();
        assertTrue(alert.isShowing());
        return ProtectHost.text(alert.getContentView(), R.id.alertTitle);
    }
}

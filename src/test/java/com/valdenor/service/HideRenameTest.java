/*
 * Checks that FileService refuses to hide or unhide a file when the name it would rename to is
 * already taken, leaving both files and the hidden-file list unchanged. The test first blocks
 * hiding with a leftover hidden copy. It then hides for real and blocks unhiding with a new
 * visible file, reading the contents back each time.
 */
package com.valdenor.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;
import android.os.Environment;

import com.valdenor.TestHost;
import com.valdenor.data.HideFile;
import com.valdenor.model.FileModel;
import com.valdenor.pro.SharedUtil;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Hiding and unhiding only rename: neither may replace a file that already holds the target name. */
@RunWith(RobolectricTestRunner.class)
public class HideRenameTest {

    @Test
    public void hideAndUnhideNeverOverwriteAnotherFile() throws Exception {
        Application app = TestHost.device();
        FileService service = new FileService(app);
        File dir = new File(Environment.getExternalStorageDirectory(), "Documents");
        File notes = write(new File(dir, "notes.txt"), "mine");
        File hidden = new File(dir, ".notes.txt.vhide");

        // A hidden file left by an earlier install already has the hidden name.
        write(hidden, "left over");
        assertFalse(service.hideFile(new FileModel("notes.txt", notes.getPath(), FileModel.FILE_FILE), SharedUtil.GROUP_ID));
        assertEquals("left over", read(hidden));
        assertEquals("mine", read(notes));
        assertEquals(0, service.getHideFiles(SharedUtil.GROUP_ID).size());

        // Hidden now; a new file then takes the visible name before the unhide.
        hidden.delete();
        // Deleting the leftover frees the hidden name so this hide can succeed; its result is not
        // asserted.
        service.hideFile(new FileModel("notes.txt", notes.getPath(), FileModel.FILE_FILE), SharedUtil.GROUP_ID);
        write(notes, "new");
        List<HideFile> rows = service.getHideFiles(SharedUtil.GROUP_ID);
        // rows.get(0) is the row recorded by the hide above; with notes.txt now taken, unHideFile
        // must return false and keep that row.
        assertFalse(service.unHideFile(rows.get(0)));
        assertEquals("new", read(notes));
        assertEquals("mine", read(hidden));
        assertEquals(1, service.getHideFiles(SharedUtil.GROUP_ID).size());
    }

    /**
     * Creates any missing parent directories first; Files.write then truncates an existing file,
     * using the default charset.
     */
    private static File write(File file, String text) throws Exception {
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes());
        return file;
    }

    private static String read(File file) throws Exception {
        // Decodes with the default charset, matching write.
        return new String(Files.readAllBytes(file.toPath()));
    }
}

package com.valdenor.service;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.provider.MediaStore;

import com.valdenor.data.HideFile;
import com.valdenor.data.HideFileDao.DaoMaster;
import com.valdenor.data.HideFileDao.DaoSession;
import com.valdenor.data.HideFileDao.HideFileDao;
import com.valdenor.model.FileModel;
import com.valdenor.utilities.MyConstants;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Lists folders and hides or unhides single files. Hiding renames the file in its own folder to
 * "." + name + MyConstants.getSuffix(), records both paths in HIDE_FILE and removes its MediaStore
 * row; unhiding renames it back, deletes the record and rescans the file.
 */
public class FileService {

    private static final String DB_NAME = "hide_file.db";

    private static Context sessionContext = null;
    private static DaoSession daoSession = null;

    private Context mContext;

    public FileService(Context context) {
        mContext = context;
    }

    /**
     * One session per application, shared by every instance, so rows written on one screen or
     * thread are seen by all others. A new Application gets its own session.
     */
    private static synchronized HideFileDao getHideFileDao(Context context) {
        Context appContext = context.getApplicationContext();
        if (daoSession == null || sessionContext != appContext) {
            SQLiteDatabase db = new DaoMaster.DevOpenHelper(appContext, DB_NAME, null).getWritableDatabase();
            daoSession = new DaoMaster(db).newSession();
            sessionContext = appContext;
        }
        return daoSession.getHideFileDao();
    }

    /**
     * The files and folders directly inside dirPath; empty when it cannot be listed.
     */
    public List<FileModel> getFilesByDir(String dirPath) {
        List<FileModel> list = new ArrayList<FileModel>();
        File[] files = new File(dirPath).listFiles();
        if (files != null) {
            for (File file : files) {
                list.add(new FileModel(file.getName(), file.getPath(),
                        file.isDirectory() ? FileModel.FILE_FOLDER : FileModel.FILE_FILE));
            }
        }
        return list;
    }

    /**
     * Every file (no folder entries) inside dirPath and its subfolders, at any depth. Folders that
     * cannot be listed are skipped.
     */
    public List<FileModel> getAllFilesByDirAndSubDir(String dirPath) {
        List<FileModel> list = new ArrayList<FileModel>();
        addFiles(new File(dirPath), list);
        return list;
    }

    private void addFiles(File dir, List<FileModel> list) {
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isDirectory()) {
                    addFiles(file, list);
                } else {
                    list.add(new FileModel(file.getName(), file.getPath(), FileModel.FILE_FILE));
                }
            }
        }
    }

    public List<HideFile> getHideFiles(int groupId) {
        return getHideFileDao(mContext).queryBuilder()
                .where(HideFileDao.Properties.GroupId.eq(groupId)).list();
    }

    /**
     * Returns false, and records nothing, when the hidden name is taken or the rename fails (a
     * rename would replace a file already at that name).
     */
    public boolean hideFile(FileModel model, int groupId) {
        File oldFile = new File(model.getPath());
        File newFile = hiddenFile(oldFile);
        if (newFile.exists() || !oldFile.renameTo(newFile)) {
            return false;
        }
        HideFile hideFile = new HideFile(null, model.getName(), model.getPath(), newFile.getPath(), groupId);
        getHideFileDao(mContext).insert(hideFile);
        removeMedia(mContext, MediaStore.Files.getContentUri("external"), model.getPath());
        return true;
    }

    /**
     * Returns false, and keeps the record, when the old name is taken again or the rename back
     * fails.
     */
    public boolean unHideFile(HideFile hideFile) {
        File newFile = new File(hideFile.getNewPathUrl());
        File oldFile = new File(hideFile.getOldPathUrl());
        if (oldFile.exists() || !newFile.renameTo(oldFile)) {
            return false;
        }
        getHideFileDao(mContext).delete(hideFile);
        MediaScannerConnection.scanFile(mContext.getApplicationContext(), new String[] { oldFile.getPath() },
                null, null);
        return true;
    }

    /**
     * The name that hiding gives a file: "." + its name + MyConstants.getSuffix(), in its own
     * folder. The image, video and audio services hide under it too.
     */
    static File hiddenFile(File file) {
        return new File(file.getParent(), "." + file.getName() + MyConstants.getSuffix());
    }

    /**
     * Deletes the MediaStore rows of uri whose DATA is path, one item uri at a time. The image,
     * video and audio services hide through it too.
     */
    static void removeMedia(Context context, Uri uri, String path) {
        ContentResolver contentResolver = context.getContentResolver();
        Cursor cursor = contentResolver.query(uri, new String[] { MediaStore.MediaColumns._ID },
                MediaStore.MediaColumns.DATA + "=?", new String[] { path }, null);
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    contentResolver.delete(ContentUris.withAppendedId(uri, cursor.getLong(0)), null, null);
                }
            } finally {
                cursor.close();
            }
        }
    }
}

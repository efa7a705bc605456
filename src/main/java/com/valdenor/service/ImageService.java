package com.valdenor.service;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.MediaScannerConnection;
import android.provider.MediaStore;

import com.valdenor.data.HideImage;
import com.valdenor.data.HideImageDao.DaoMaster;
import com.valdenor.data.HideImageDao.DaoSession;
import com.valdenor.data.HideImageDao.HideImageDao;
import com.valdenor.entity.ImageModelExt;
import com.valdenor.model.AbstructProvider;
import com.valdenor.model.ImageModel;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Lists the device's images from MediaStore and hides or unhides them. Hiding renames the file in
 * its own folder to "." + name + MyConstants.getSuffix(), records both paths in HIDE_IMAGE and
 * removes the MediaStore row; unhiding renames it back, deletes the record and rescans the file.
 */
public class ImageService implements AbstructProvider {

    private static final String DB_NAME = "hide_image.db";

    private static Context sessionContext = null;
    private static DaoSession daoSession = null;

    private Context mContext;
    private long mTotalSize = 0;

    public ImageService(Context context) {
        mContext = context;
    }

    /**
     * One session per application, shared by every instance, so rows written on one screen or
     * thread are seen by all others. A new Application gets its own session.
     */
    private static synchronized HideImageDao getHideImageDao(Context context) {
        Context appContext = context.getApplicationContext();
        if (daoSession == null || sessionContext != appContext) {
            SQLiteDatabase db = new DaoMaster.DevOpenHelper(appContext, DB_NAME, null).getWritableDatabase();
            daoSession = new DaoMaster(db).newSession();
            sessionContext = appContext;
        }
        return daoSession.getHideImageDao();
    }

    /**
     * Every image row of external MediaStore, as ImageModel. The total of their sizes is kept for
     * getTotalSize().
     */
    @Override
    public List<?> getList() {
        List<ImageModel> list = new ArrayList<ImageModel>();
        long total = 0;
        String[] projection = new String[] {
                MediaStore.Images.Media._ID,
                MediaStore.Images.Media.TITLE,
                MediaStore.Images.Media.DISPLAY_NAME,
                MediaStore.Images.Media.MIME_TYPE,
                MediaStore.Images.Media.DATA,
                MediaStore.Images.Media.SIZE
        };
        Cursor cursor = mContext.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                projection, null, null, null);
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    ImageModel model = new ImageModel(cursor.getLong(0), cursor.getString(1), cursor.getString(2),
                            cursor.getString(3), cursor.getString(4), cursor.getLong(5));
                    list.add(model);
                    total += model.getSize();
                }
            } finally {
                cursor.close();
            }
        }
        mTotalSize = total;
        return list;
    }

    /**
     * Total size in bytes of the list the last getList() returned.
     */
    public long getTotalSize() {
        return mTotalSize;
    }

    public List<HideImage> getHideImages(int groupId) {
        return getHideImageDao(mContext).queryBuilder()
                .where(HideImageDao.Properties.GroupId.eq(groupId)).list();
    }

    /**
     * Returns false, and records nothing, when the hidden name is taken or the rename fails (a
     * rename would replace a file already at that name).
     */
    public boolean hideImage(ImageModelExt model, int groupId) {
        File oldFile = new File(model.getPath());
        File newFile = FileService.hiddenFile(oldFile);
        if (newFile.exists() || !oldFile.renameTo(newFile)) {
            return false;
        }
        HideImage hideImage = new HideImage(null, model.getTitle(), model.getDisplayName(), model.getMimeType(),
                model.getPath(), newFile.getPath(), model.getSize(), groupId);
        getHideImageDao(mContext).insert(hideImage);
        model.setNewPathURL(newFile.getPath());
        FileService.removeMedia(mContext, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, model.getPath());
        return true;
    }

    /**
     * Returns false, and keeps the record, when the old name is taken again or the rename back
     * fails.
     */
    public boolean unHideImage(HideImage hideImage) {
        File newFile = new File(hideImage.getNewPathUrl());
        File oldFile = new File(hideImage.getOldPathUrl());
        if (oldFile.exists() || !newFile.renameTo(oldFile)) {
            return false;
        }
        getHideImageDao(mContext).delete(hideImage);
        MediaScannerConnection.scanFile(mContext.getApplicationContext(), new String[] { oldFile.getPath() },
                new String[] { hideImage.getMimeType() }, null);
        return true;
    }
}

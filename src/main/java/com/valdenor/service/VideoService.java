package com.valdenor.service;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.MediaScannerConnection;
import android.provider.MediaStore;

import com.valdenor.data.HideVideo;
import com.valdenor.data.HideVideoDao.DaoMaster;
import com.valdenor.data.HideVideoDao.DaoSession;
import com.valdenor.data.HideVideoDao.HideVideoDao;
import com.valdenor.entity.VideoModelExt;
import com.valdenor.model.AbstructProvider;
import com.valdenor.model.VideoModel;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Lists the device's videos from MediaStore and hides or unhides them. Hiding renames the file in
 * its own folder to "." + name + MyConstants.getSuffix(), records both paths in HIDE_VIDEO and
 * removes the MediaStore row; unhiding renames it back, deletes the record and rescans the file.
 */
public class VideoService implements AbstructProvider {

    private static final String DB_NAME = "hide_video.db";

    private static Context sessionContext = null;
    private static DaoSession daoSession = null;

    private Context mContext;
    private long mTotalSize = 0;

    public VideoService(Context context) {
        mContext = context;
    }

    /**
     * One session per application, shared by every instance, so rows written on one screen or
     * thread are seen by all others. A new Application gets its own session.
     */
    private static synchronized HideVideoDao getHideVideoDao(Context context) {
        Context appContext = context.getApplicationContext();
        if (daoSession == null || sessionContext != appContext) {
            SQLiteDatabase db = new DaoMaster.DevOpenHelper(appContext, DB_NAME, null).getWritableDatabase();
            daoSession = new DaoMaster(db).newSession();
            sessionContext = appContext;
        }
        return daoSession.getHideVideoDao();
    }

    /**
     * Every video row of external MediaStore, as VideoModel. The total of their sizes is kept for
     * getTotalSize().
     */
    @Override
    public List<?> getList() {
        List<VideoModel> list = new ArrayList<VideoModel>();
        long total = 0;
        String[] projection = new String[] {
                MediaStore.Video.Media._ID,
                MediaStore.Video.Media.TITLE,
                MediaStore.Video.Media.ALBUM,
                MediaStore.Video.Media.ARTIST,
                MediaStore.Video.Media.DISPLAY_NAME,
                MediaStore.Video.Media.MIME_TYPE,
                MediaStore.Video.Media.DATA,
                MediaStore.Video.Media.SIZE,
                MediaStore.Video.Media.DURATION
        };
        Cursor cursor = mContext.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                projection, null, null, null);
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    VideoModel model = new VideoModel(cursor.getLong(0), cursor.getString(1), cursor.getString(2),
                            cursor.getString(3), cursor.getString(4), cursor.getString(5), cursor.getString(6),
                            cursor.getLong(7), cursor.getLong(8));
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

    public List<HideVideo> getHideVideos(int groupId) {
        return getHideVideoDao(mContext).queryBuilder()
                .where(HideVideoDao.Properties.GroupId.eq(groupId)).list();
    }

    /**
     * Returns false, and records nothing, when the hidden name is taken or the rename fails (a
     * rename would replace a file already at that name).
     */
    public boolean hideVideo(VideoModelExt model, int groupId) {
        File oldFile = new File(model.getPath());
        File newFile = FileService.hiddenFile(oldFile);
        if (newFile.exists() || !oldFile.renameTo(newFile)) {
            return false;
        }
        HideVideo hideVideo = new HideVideo(null, model.getTitle(), model.getAlbum(), model.getArtist(),
                model.getDisplayName(), model.getMimeType(), model.getPath(), newFile.getPath(), model.getSize(),
                model.getDuration(), groupId);
        getHideVideoDao(mContext).insert(hideVideo);
        model.setNewPathURL(newFile.getPath());
        FileService.removeMedia(mContext, MediaStore.Video.Media.EXTERNAL_CONTENT_URI, model.getPath());
        return true;
    }

    /**
     * Returns false, and keeps the record, when the old name is taken again or the rename back
     * fails.
     */
    public boolean unHideVideo(HideVideo hideVideo) {
        File newFile = new File(hideVideo.getNewPathUrl());
        File oldFile = new File(hideVideo.getOldPathUrl());
        if (oldFile.exists() || !newFile.renameTo(oldFile)) {
            return false;
        }
        getHideVideoDao(mContext).delete(hideVideo);
        MediaScannerConnection.scanFile(mContext.getApplicationContext(), new String[] { oldFile.getPath() },
                new String[] { hideVideo.getMimeType() }, null);
        return true;
    }
}

package com.valdenor.service;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.MediaScannerConnection;
import android.provider.MediaStore;

import com.valdenor.data.HideAudio;
import com.valdenor.data.HideAudioDao.DaoMaster;
import com.valdenor.data.HideAudioDao.DaoSession;
import com.valdenor.data.HideAudioDao.HideAudioDao;
import com.valdenor.entity.AudioModelExt;
import com.valdenor.model.AbstructProvider;
import com.valdenor.model.AudioModel;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Lists the device's audio files from MediaStore and hides or unhides them. Hiding renames the file in
 * its own folder to "." + name + MyConstants.getSuffix(), records both paths in HIDE_AUDIO and
 * removes the MediaStore row; unhiding renames it back, deletes the record and rescans the file.
 */
public class AudioService implements AbstructProvider {

    private static final String DB_NAME = "hide_audio.db";

    private static Context sessionContext = null;
    private static DaoSession daoSession = null;

    private Context mContext;
    private long mTotalSize = 0;

    public AudioService(Context context) {
        mContext = context;
    }

    /**
     * One session per application, shared by every instance, so rows written on one screen or
     * thread are seen by all others. A new Application gets its own session.
     */
    private static synchronized HideAudioDao getHideAudioDao(Context context) {
        Context appContext = context.getApplicationContext();
        if (daoSession == null || sessionContext != appContext) {
            SQLiteDatabase db = new DaoMaster.DevOpenHelper(appContext, DB_NAME, null).getWritableDatabase();
            daoSession = new DaoMaster(db).newSession();
            sessionContext = appContext;
        }
        return daoSession.getHideAudioDao();
    }

    /**
     * Every audio row of external MediaStore, as AudioModel. The total of their sizes is kept for
     * getTotalSize().
     */
    @Override
    public List<?> getList() {
        List<AudioModel> list = new ArrayList<AudioModel>();
        long total = 0;
        String[] projection = new String[] {
                MediaStore.Audio.Media._ID,
                MediaStore.Audio.Media.TITLE,
                MediaStore.Audio.Media.ALBUM,
                MediaStore.Audio.Media.ARTIST,
                MediaStore.Audio.Media.DATA,
                MediaStore.Audio.Media.DISPLAY_NAME,
                MediaStore.Audio.Media.MIME_TYPE,
                MediaStore.Audio.Media.DURATION,
                MediaStore.Audio.Media.SIZE
        };
        Cursor cursor = mContext.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                projection, null, null, null);
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    AudioModel model = new AudioModel(cursor.getLong(0), cursor.getString(1), cursor.getString(2),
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

    public List<HideAudio> getHideAudios(int groupId) {
        return getHideAudioDao(mContext).queryBuilder()
                .where(HideAudioDao.Properties.GroupId.eq(groupId)).list();
    }

    /**
     * Returns false, and records nothing, when the hidden name is taken or the rename fails (a
     * rename would replace a file already at that name).
     */
    public boolean hideAudio(AudioModelExt model, int groupId) {
        File oldFile = new File(model.getPath());
        File newFile = FileService.hiddenFile(oldFile);
        if (newFile.exists() || !oldFile.renameTo(newFile)) {
            return false;
        }
        HideAudio hideAudio = new HideAudio(null, model.getTitle(), model.getAlbum(), model.getArtist(),
                model.getDisplayName(), model.getMimeType(), model.getPath(), newFile.getPath(), model.getSize(),
                model.getDuration(), groupId);
        getHideAudioDao(mContext).insert(hideAudio);
        model.setNewPathURL(newFile.getPath());
        FileService.removeMedia(mContext, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, model.getPath());
        return true;
    }

    /**
     * Returns false, and keeps the record, when the old name is taken again or the rename back
     * fails.
     */
    public boolean unHideAudio(HideAudio hideAudio) {
        File newFile = new File(hideAudio.getNewPathUrl());
        File oldFile = new File(hideAudio.getOldPathUrl());
        if (oldFile.exists() || !newFile.renameTo(oldFile)) {
            return false;
        }
        getHideAudioDao(mContext).delete(hideAudio);
        MediaScannerConnection.scanFile(mContext.getApplicationContext(), new String[] { oldFile.getPath() },
                new String[] { hideAudio.getMimeType() }, null);
        return true;
    }
}

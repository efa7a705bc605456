// DAO in the form greenDAO 2.1's generator writes it (only the columns the app uses).
package com.valdenor.data.HideVideoDao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.valdenor.data.HideVideo;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "HIDE_VIDEO".
 */
public class HideVideoDao extends AbstractDao<HideVideo, Long> {

    /**
     * The same quoted name is repeated in createTable and dropTable, so all three must change
     * together.
     */
    public static final String TABLENAME = "HIDE_VIDEO";

    /**
     * Properties of entity HideVideo.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each ordinal must match the column's place in createTable and its offset in readEntity;
         * bindValues uses the ordinal plus one as its parameter index. Only Id is the primary key,
         * stored as "_id".
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Title = new Property(1, String.class, "title", false, "TITLE");
        public final static Property Album = new Property(2, String.class, "album", false, "ALBUM");
        public final static Property Artist = new Property(3, String.class, "artist", false, "ARTIST");
        public final static Property DisplayName = new Property(4, String.class, "displayName", false, "DISPLAY_NAME");
        public final static Property MimeType = new Property(5, String.class, "mimeType", false, "MIME_TYPE");
        public final static Property OldPathUrl = new Property(6, String.class, "oldPathUrl", false, "OLD_PATH_URL");
        public final static Property NewPathUrl = new Property(7, String.class, "newPathUrl", false, "NEW_PATH_URL");
        /**
         * Size, Duration and GroupId are primitive-typed to match NOT NULL columns, so bindValues
         * binds them without a null check.
         */
        public final static Property Size = new Property(8, long.class, "size", false, "SIZE");
        public final static Property Duration = new Property(9, long.class, "duration", false, "DURATION");
        public final static Property GroupId = new Property(10, int.class, "groupId", false, "GROUP_ID");
    };

    public HideVideoDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // true turns the create into a no-op if the table exists; DaoMaster's onCreate passes
        // false, so there an existing table makes execSQL throw.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // "_id" INTEGER PRIMARY KEY is SQLite's rowid, so a row inserted with no id gets one
        // chosen by SQLite.
        db.execSQL("CREATE TABLE " + constraint + "\"HIDE_VIDEO\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"TITLE\" TEXT," + // 1: title
                "\"ALBUM\" TEXT," + // 2: album
                "\"ARTIST\" TEXT," + // 3: artist
                "\"DISPLAY_NAME\" TEXT," + // 4: displayName
                "\"MIME_TYPE\" TEXT," + // 5: mimeType
                "\"OLD_PATH_URL\" TEXT," + // 6: oldPathUrl
                "\"NEW_PATH_URL\" TEXT," + // 7: newPathUrl
                "\"SIZE\" INTEGER NOT NULL ," + // 8: size
                "\"DURATION\" INTEGER NOT NULL ," + // 9: duration
                "\"GROUP_ID\" INTEGER NOT NULL );"); // 10: groupId
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // Without IF EXISTS, dropping a missing table throws an SQLException.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"HIDE_VIDEO\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, HideVideo entity) {
        // A statement keeps its bindings until cleared; clearing first means every skipped null
        // field binds as SQL NULL rather than an earlier entity's value.
        stmt.clearBindings();

        // A null id leaves parameter 1 as NULL, which lets SQLite pick the rowid on insert.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(2, title);
        }

        String album = entity.getAlbum();
        if (album != null) {
            stmt.bindString(3, album);
        }

        String artist = entity.getArtist();
        if (artist != null) {
            stmt.bindString(4, artist);
        }

        String displayName = entity.getDisplayName();
        if (displayName != null) {
            stmt.bindString(5, displayName);
        }

        String mimeType = entity.getMimeType();
        if (mimeType != null) {
            stmt.bindString(6, mimeType);
        }

        String oldPathUrl = entity.getOldPathUrl();
        if (oldPathUrl != null) {
            stmt.bindString(7, oldPathUrl);
        }

        String newPathUrl = entity.getNewPathUrl();
        if (newPathUrl != null) {
            stmt.bindString(8, newPathUrl);
        }
        // Parameters are 1-based: size (ordinal 8) is parameter 9, duration is 10 and groupId is
        // 11.
        stmt.bindLong(9, entity.getSize());
        stmt.bindLong(10, entity.getDuration());
        stmt.bindLong(11, entity.getGroupId());
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is the index of this entity's first column in the cursor row, and the key sits
        // there.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public HideVideo readEntity(Cursor cursor, int offset) {
        // Only the nullable TEXT and key columns are guarded with isNull; the three NOT NULL
        // INTEGER columns are read directly.
        HideVideo entity = new HideVideo( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // title
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // album
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // artist
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // displayName
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // mimeType
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // oldPathUrl
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // newPathUrl
            cursor.getLong(offset + 8), // size
            cursor.getLong(offset + 9), // duration
            cursor.getInt(offset + 10) // groupId
        );
        return entity;
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, HideVideo entity, int offset) {
        // Overwrites every field of an existing instance from the row, at the same offsets as the
        // constructor form.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setTitle(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setAlbum(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setArtist(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setDisplayName(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setMimeType(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setOldPathUrl(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setNewPathUrl(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setSize(cursor.getLong(offset + 8));
        entity.setDuration(cursor.getLong(offset + 9));
        entity.setGroupId(cursor.getInt(offset + 10));
     }

    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(HideVideo entity, long rowId) {
        // rowId is the new row's rowid and therefore its "_id"; the first insert into an empty
        // table gives 1, which becomes the entity's id.
        entity.setId(rowId);
        return rowId;
    }

    /** @inheritdoc */
    @Override
    public Long getKey(HideVideo entity) {
        // Returns null both for a null entity and for one that has no id yet.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // true allows rows of this entity to be changed after insert through the DAO's update
        // methods.
        return true;
    }

}

// DAO in the form greenDAO 2.1's generator writes it (only the columns the app uses).
package com.valdenor.data.HideImageDao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.valdenor.data.HideImage;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "HIDE_IMAGE".
 */
public class HideImageDao extends AbstractDao<HideImage, Long> {

    /**
     * The same quoted name is written out again in createTable and dropTable, so a rename has to
     * change all three together.
     */
    public static final String TABLENAME = "HIDE_IMAGE";

    /**
     * Properties of entity HideImage.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The first Property argument is the column ordinal: it must equal the column's position
         * in createTable and its cursor offset in readEntity, and be one less than its parameter
         * index in bindValues. Id is the only property flagged as primary key, and it maps to
         * "_id".
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Title = new Property(1, String.class, "title", false, "TITLE");
        public final static Property DisplayName = new Property(2, String.class, "displayName", false, "DISPLAY_NAME");
        public final static Property MimeType = new Property(3, String.class, "mimeType", false, "MIME_TYPE");
        public final static Property OldPathUrl = new Property(4, String.class, "oldPathUrl", false, "OLD_PATH_URL");
        public final static Property NewPathUrl = new Property(5, String.class, "newPathUrl", false, "NEW_PATH_URL");
        /**
         * Size and GroupId use primitive types to match their NOT NULL columns, so the entity
         * cannot hold null for them and bindValues always binds both.
         */
        public final static Property Size = new Property(6, long.class, "size", false, "SIZE");
        public final static Property GroupId = new Property(7, int.class, "groupId", false, "GROUP_ID");
    };

    public HideImageDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true, an existing table is left as it is; with false, as DaoMaster's
        // onCreate passes, an existing table makes execSQL throw.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // "_id" is declared INTEGER PRIMARY KEY, which makes it SQLite's rowid, so an insert with
        // a null id lets SQLite choose the key; updateKeyAfterInsert then copies that key back
        // into the entity.
        db.execSQL("CREATE TABLE " + constraint + "\"HIDE_IMAGE\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"TITLE\" TEXT," + // 1: title
                "\"DISPLAY_NAME\" TEXT," + // 2: displayName
                "\"MIME_TYPE\" TEXT," + // 3: mimeType
                "\"OLD_PATH_URL\" TEXT," + // 4: oldPathUrl
                "\"NEW_PATH_URL\" TEXT," + // 5: newPathUrl
                "\"SIZE\" INTEGER NOT NULL ," + // 6: size
                "\"GROUP_ID\" INTEGER NOT NULL );"); // 7: groupId
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists false, dropping a table that does not exist throws an SQLException.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"HIDE_IMAGE\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, HideImage entity) {
        // Parameters keep their values until cleared, so without this a null field would bind the
        // previous entity's value instead of SQL NULL.
        stmt.clearBindings();

        // A null id leaves parameter 1 unbound, which is NULL, so SQLite assigns the rowid.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(2, title);
        }

        String displayName = entity.getDisplayName();
        if (displayName != null) {
            stmt.bindString(3, displayName);
        }

        String mimeType = entity.getMimeType();
        if (mimeType != null) {
            stmt.bindString(4, mimeType);
        }

        String oldPathUrl = entity.getOldPathUrl();
        if (oldPathUrl != null) {
            stmt.bindString(5, oldPathUrl);
        }

        String newPathUrl = entity.getNewPathUrl();
        if (newPathUrl != null) {
            stmt.bindString(6, newPathUrl);
        }
        // Bind indexes are 1-based, one above the ordinal: size (ordinal 6) is parameter 7 and
        // groupId (ordinal 7) is parameter 8.
        stmt.bindLong(7, entity.getSize());
        stmt.bindLong(8, entity.getGroupId());
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns begin in the cursor row; the key is the first of
        // them.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public HideImage readEntity(Cursor cursor, int offset) {
        // Nullable columns are tested with isNull so they come back as Java null, while size and
        // groupId are read directly because their columns are NOT NULL.
        HideImage entity = new HideImage( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // title
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // displayName
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // mimeType
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // oldPathUrl
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // newPathUrl
            cursor.getLong(offset + 6), // size
            cursor.getInt(offset + 7) // groupId
        );
        return entity;
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, HideImage entity, int offset) {
        // Refills an existing instance in place, reading the same offsets as the constructor form
        // above.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setTitle(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setDisplayName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setMimeType(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setOldPathUrl(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setNewPathUrl(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setSize(cursor.getLong(offset + 6));
        entity.setGroupId(cursor.getInt(offset + 7));
     }

    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(HideImage entity, long rowId) {
        // rowId is the rowid of the new row and so its "_id"; inserting with a null id into an
        // empty table gives rowId 1, and the entity's id becomes 1.
        entity.setId(rowId);
        return rowId;
    }

    /** @inheritdoc */
    @Override
    public Long getKey(HideImage entity) {
        // Both a null entity and an entity not yet inserted (null id) give null.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // true marks rows of this entity as allowed to be changed after insert through the DAO's
        // update calls.
        return true;
    }

}

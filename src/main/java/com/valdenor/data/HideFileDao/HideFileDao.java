// DAO in the form greenDAO 2.1's generator writes it (only the columns the app uses).
package com.valdenor.data.HideFileDao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.valdenor.data.HideFile;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "HIDE_FILE".
 */
public class HideFileDao extends AbstractDao<HideFile, Long> {

    /**
     * Must agree with the quoted "HIDE_FILE" in createTable and dropTable.
     */
    public static final String TABLENAME = "HIDE_FILE";

    /**
     * Properties of entity HideFile.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinals are column positions: property n binds to parameter n + 1 in bindValues and is
         * read at offset + n in readEntity; Id is the only primary key, stored as "_id".
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Name = new Property(1, String.class, "name", false, "NAME");
        public final static Property OldPathUrl = new Property(2, String.class, "oldPathUrl", false, "OLD_PATH_URL");
        public final static Property NewPathUrl = new Property(3, String.class, "newPathUrl", false, "NEW_PATH_URL");
        /**
         * GroupId is a primitive int, so its column is NOT NULL and it is read without a null
         * check.
         */
        public final static Property GroupId = new Property(4, int.class, "groupId", false, "GROUP_ID");
    };

    public HideFileDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true the statement gains IF NOT EXISTS and does nothing when the table
        // already exists.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // _id INTEGER PRIMARY KEY is SQLite's rowid alias, so a row inserted with a NULL id
        // receives a new key; the three TEXT columns allow NULL.
        db.execSQL("CREATE TABLE " + constraint + "\"HIDE_FILE\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"NAME\" TEXT," + // 1: name
                "\"OLD_PATH_URL\" TEXT," + // 2: oldPathUrl
                "\"NEW_PATH_URL\" TEXT," + // 3: newPathUrl
                "\"GROUP_ID\" INTEGER NOT NULL );"); // 4: groupId
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"HIDE_FILE\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, HideFile entity) {
        // Clearing first means each skipped null field is bound as NULL instead of keeping a value
        // left from an earlier entity on this statement.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }

        String oldPathUrl = entity.getOldPathUrl();
        if (oldPathUrl != null) {
            stmt.bindString(3, oldPathUrl);
        }

        String newPathUrl = entity.getNewPathUrl();
        if (newPathUrl != null) {
            stmt.bindString(4, newPathUrl);
        }
        // groupId is always bound; an unset group stores 0.
        stmt.bindLong(5, entity.getGroupId());
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads just the key at the entity's start offset, null when _id is NULL.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public HideFile readEntity(Cursor cursor, int offset) {
        // Columns are read at offset + ordinal in constructor order, e.g. offset + 3 gives
        // newPathUrl; NULL text becomes a null field.
        HideFile entity = new HideFile( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // name
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // oldPathUrl
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // newPathUrl
            cursor.getInt(offset + 4) // groupId
        );
        return entity;
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, HideFile entity, int offset) {
        // Same mapping as the constructor form, applied to an existing object; keep the two
        // overloads in step.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setOldPathUrl(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setNewPathUrl(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setGroupId(cursor.getInt(offset + 4));
     }

    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(HideFile entity, long rowId) {
        // Copies the insert's rowid into the entity, e.g. rowid 4 leaves getId() returning 4.
        entity.setId(rowId);
        return rowId;
    }

    /** @inheritdoc */
    @Override
    public Long getKey(HideFile entity) {
        // A null entity yields a null key.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // True because every column has a setter, which the in-place readEntity and
        // updateKeyAfterInsert use.
        return true;
    }

}

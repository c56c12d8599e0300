/*
 * Maps FeedsBean objects to the FEEDS_BEAN table for greenDAO, keyed by a text GUID. DaoMaster
 * calls the static createTable and dropTable, and AbstractDao calls the instance methods. It
 * writes an entity by binding its eight fields to a prepared statement and reads one back from a
 * cursor by column position. Properties, the CREATE TABLE statement, bindValues and both
 * readEntity methods share one column order, so a new column must go at the same position in all
 * of them.
 */
package com.fentelin.qxkj.base.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.fentelin.qxkj.base.dao.model.FeedsBean;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "FEEDS_BEAN".
*/
public class FeedsBeanDao extends AbstractDao<FeedsBean, String> {

    public static final String TABLENAME = "FEEDS_BEAN";

    /**
     * Properties of entity FeedsBean.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The ordinal is the column position: readEntity reads ordinal n at offset + n, and
         * bindValues binds it at index n + 1. The fourth argument marks Guid as the primary key.
         */
        public final static Property Guid = new Property(0, String.class, "guid", true, "GUID");
        public final static Property Dtype = new Property(1, Integer.class, "dtype", false, "DTYPE");
        public final static Property BbId = new Property(2, Long.class, "bbId", false, "BB_ID");
        public final static Property ClassId = new Property(3, Long.class, "classId", false, "CLASS_ID");
        public final static Property SchoolId = new Property(4, Long.class, "schoolId", false, "SCHOOL_ID");
        public final static Property Catid = new Property(5, Long.class, "catid", false, "CATID");
        public final static Property PhotoTime = new Property(6, Long.class, "photoTime", false, "PHOTO_TIME");
        public final static Property Content = new Property(7, String.class, "content", false, "CONTENT");
    };


    public FeedsBeanDao(DaoConfig config) {
        super(config);
    }
    
    public FeedsBeanDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // The same prefix goes on the table and all three indexes, so a repeat call with
        // ifNotExists true leaves the existing ones in place.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'FEEDS_BEAN' (" +
                "'GUID' TEXT PRIMARY KEY NOT NULL ," + // 0: guid
                "'DTYPE' INTEGER," + // 1: dtype
                "'BB_ID' INTEGER," + // 2: bbId
                "'CLASS_ID' INTEGER," + // 3: classId
                "'SCHOOL_ID' INTEGER," + // 4: schoolId
                "'CATID' INTEGER," + // 5: catid
                "'PHOTO_TIME' INTEGER," + // 6: photoTime
                "'CONTENT' TEXT);"); // 7: content
        db.execSQL("CREATE INDEX " + constraint + "IDX_FEEDS_BEAN_GUID " +
                "ON FEEDS_BEAN" +
                " (GUID);");
        db.execSQL("CREATE INDEX " + constraint + "IDX_FEEDS_BEAN_DTYPE " +
                "ON FEEDS_BEAN" +
                " (DTYPE);");
        db.execSQL("CREATE INDEX " + constraint + "IDX_FEEDS_BEAN_PHOTO_TIME " +
                "ON FEEDS_BEAN" +
                " (PHOTO_TIME);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'FEEDS_BEAN'";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, FeedsBean entity) {
        // The statement is reused across entities. Clearing it first leaves each null field below
        // unbound, so it is written as NULL instead of keeping the previous entity's value.
        stmt.clearBindings();
 
        String guid = entity.getGuid();
        if (guid != null) {
            // SQLite bind indexes start at 1, one above the cursor offsets: guid has ordinal 0 and
            // bind index 1.
            stmt.bindString(1, guid);
        }
 
        Integer dtype = entity.getDtype();
        if (dtype != null) {
            // The Integer is widened to long; readEntity reads it back with getInt.
            stmt.bindLong(2, dtype);
        }
 
        Long bbId = entity.getBbId();
        if (bbId != null) {
            stmt.bindLong(3, bbId);
        }
 
        Long classId = entity.getClassId();
        if (classId != null) {
            stmt.bindLong(4, classId);
        }
 
        Long schoolId = entity.getSchoolId();
        if (schoolId != null) {
            stmt.bindLong(5, schoolId);
        }
 
        Long catid = entity.getCatid();
        if (catid != null) {
            stmt.bindLong(6, catid);
        }
 
        Long photoTime = entity.getPhotoTime();
        if (photoTime != null) {
            // Example: photoTime has ordinal 6, so it binds at index 7 and is read at offset + 6.
            stmt.bindLong(7, photoTime);
        }
 
        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(8, content);
        }
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        // offset lets the entity's columns start after other columns, as in a joined cursor; with
        // offset 0 the key is column 0.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }    

    @Override
    public FeedsBean readEntity(Cursor cursor, int offset) {
        // Each column is checked with isNull first, because getLong, getInt or getString would not
        // reliably give null for a NULL column.
        FeedsBean entity = new FeedsBean(
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // guid
            cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1), // dtype
            cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2), // bbId
            cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3), // classId
            cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4), // schoolId
            cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5), // catid
            cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6), // photoTime
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7) // content
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, FeedsBean entity, int offset) {
        // Fills an existing object in place, using the same column mapping as the constructor form
        // above. It overwrites every field and sets NULL columns to null.
        entity.setGuid(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setDtype(cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1));
        entity.setBbId(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
        entity.setClassId(cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3));
        entity.setSchoolId(cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4));
        entity.setCatid(cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5));
        entity.setPhotoTime(cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6));
        entity.setContent(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
     }
    
    @Override
    protected String updateKeyAfterInsert(FeedsBean entity, long rowId) {
        // The key is the GUID the caller supplied, so the SQLite rowId is ignored and the entity
        // is left unchanged.
        return entity.getGuid();
    }
    
    @Override
    public String getKey(FeedsBean entity) {
        // A null entity yields a null key rather than an exception.
        if(entity != null) {
            return entity.getGuid();
        } else {
            return null;
        }
    }
    
    @Override
    protected boolean isEntityUpdateable() {
        // Tells AbstractDao that FeedsBean has setters, which the in-place readEntity relies on.
        return true;
    }
    
}

/*
 * Keeps PhotoPathBean rows in PHOTO_PATH_BEAN through greenDAO. The table has one column, the
 * integer _id, and both the key and the whole entity are read from it. Writes go through
 * bindValues, and reads go through readKey and both readEntity methods at cursor offset + 0. Each
 * insert ends in updateKeyAfterInsert, which stores the new row id on the bean.
 */
package com.fentelin.qxkj.base.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.fentelin.qxkj.base.dao.model.PhotoPathBean;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "PHOTO_PATH_BEAN".
*/
public class PhotoPathBeanDao extends AbstractDao<PhotoPathBean, Long> {

    public static final String TABLENAME = "PHOTO_PATH_BEAN";

    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
    };

    public PhotoPathBeanDao(DaoConfig config) {
        super(config);
    }

    public PhotoPathBeanDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // The single INTEGER PRIMARY KEY column is an alias of SQLite's rowid, which is why SQLite
        // fills in a NULL id on insert.
        db.execSQL("CREATE TABLE " + constraint + "'PHOTO_PATH_BEAN' ('_id' INTEGER PRIMARY KEY);");
    }

    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'PHOTO_PATH_BEAN'");
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, PhotoPathBean entity) {
        // Without this reset, a null id could reuse a value bound for an earlier entity on the
        // same statement.
        stmt.clearBindings();
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public PhotoPathBean readEntity(Cursor cursor, int offset) {
        // A NULL _id gives a bean with a null id, not 0.
        return new PhotoPathBean(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
    }

    @Override
    public void readEntity(Cursor cursor, PhotoPathBean entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
    }

    @Override
    protected Long updateKeyAfterInsert(PhotoPathBean entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(PhotoPathBean entity) {
        return entity != null ? entity.getId() : null;
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }
}

/*
 * Gives greenDAO access to PlazaFeedsBean in the table PLAZA_FEEDS_BEAN, whose only column, _id,
 * is both the key and the whole entity. Every method uses the same index: Property ordinal 0,
 * binding slot 1 in bindValues, and cursor column offset + 0 in readKey and readEntity. After an
 * insert, greenDAO calls updateKeyAfterInsert, which puts the SQLite row id on the bean so that
 * getKey returns it for later updates and deletes.
 */
package com.fentelin.qxkj.base.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.fentelin.qxkj.base.dao.model.PlazaFeedsBean;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "PLAZA_FEEDS_BEAN".
*/
public class PlazaFeedsBeanDao extends AbstractDao<PlazaFeedsBean, Long> {

    public static final String TABLENAME = "PLAZA_FEEDS_BEAN";

    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
    };

    public PlazaFeedsBeanDao(DaoConfig config) {
        super(config);
    }

    public PlazaFeedsBeanDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // With ifNotExists true, the call does nothing when the table already exists; with false,
        // the CREATE fails in that case.
        db.execSQL("CREATE TABLE " + constraint + "'PLAZA_FEEDS_BEAN' ('_id' INTEGER PRIMARY KEY);");
    }

    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'PLAZA_FEEDS_BEAN'");
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, PlazaFeedsBean entity) {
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
    public PlazaFeedsBean readEntity(Cursor cursor, int offset) {
        // isNull is checked first because getLong on a NULL column returns 0, which would read as
        // a real id.
        return new PlazaFeedsBean(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
    }

    @Override
    public void readEntity(Cursor cursor, PlazaFeedsBean entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
    }

    @Override
    protected Long updateKeyAfterInsert(PlazaFeedsBean entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(PlazaFeedsBean entity) {
        // A null entity, or one with no id yet, gives a null key.
        return entity != null ? entity.getId() : null;
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }
}

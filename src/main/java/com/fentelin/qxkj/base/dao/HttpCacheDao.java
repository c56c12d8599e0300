/*
 * Maps HttpCacheBean objects to the HTTP_CACHE table through greenDAO, with the text KEY as
 * primary key and DATA as a nullable text column. greenDAO's AbstractDao drives it: bindValues
 * fills its insert and update statements, readKey and both readEntity methods turn cursor rows
 * back into beans, and getKey and updateKeyAfterInsert give each bean's identity. All of them
 * share one column order: KEY at index 0 and DATA at 1.
 */
package com.fentelin.qxkj.base.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.fentelin.qxkj.base.dao.model.HttpCacheBean;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "HTTP_CACHE".
*/
public class HttpCacheDao extends AbstractDao<HttpCacheBean, String> {

    public static final String TABLENAME = "HTTP_CACHE";

    /**
     * Each Property's ordinal is its column's position. It equals the binding slot minus one and
     * the offset the read methods add to the cursor position.
     */
    public static class Properties {
        public final static Property Key = new Property(0, String.class, "key", true, "KEY");
        public final static Property Data = new Property(1, String.class, "data", false, "DATA");
    };

    public HttpCacheDao(DaoConfig config) {
        super(config);
    }

    public HttpCacheDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * With ifNotExists false, the CREATE fails if the table already exists.
     */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'HTTP_CACHE' (" +
                "'KEY' TEXT PRIMARY KEY NOT NULL ," + // 0: key
                "'DATA' TEXT);"); // 1: data
    }

    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'HTTP_CACHE'");
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, HttpCacheBean entity) {
        // The bindings are cleared first, so a null field leaves its slot NULL rather than a value
        // bound for an earlier entity. A null key then breaks the NOT NULL rule on KEY and the
        // write fails.
        stmt.clearBindings();
        String key = entity.getKey();
        if (key != null) {
            stmt.bindString(1, key);
        }
        String data = entity.getData();
        if (data != null) {
            stmt.bindString(2, data);
        }
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }

    @Override
    public HttpCacheBean readEntity(Cursor cursor, int offset) {
        return new HttpCacheBean(
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // key
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1) // data
        );
    }

    @Override
    public void readEntity(Cursor cursor, HttpCacheBean entity, int offset) {
        entity.setKey(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setData(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
    }

    /**
     * The key is the caller's string, not the SQLite rowId, so it is returned unchanged.
     */
    @Override
    protected String updateKeyAfterInsert(HttpCacheBean entity, long rowId) {
        return entity.getKey();
    }

    @Override
    public String getKey(HttpCacheBean entity) {
        return entity != null ? entity.getKey() : null;
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }
}

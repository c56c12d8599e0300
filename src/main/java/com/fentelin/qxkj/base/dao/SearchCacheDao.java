/*
 * Stores SearchCacheBean records in SEARCH_CACHE through greenDAO: an integer _id key, a nullable
 * SEARCH_TEXT, and NOT NULL CREATE_TIME and TYPE columns. Property ordinals, binding slots minus
 * one, and cursor offsets all follow that column order. So bindValues, readKey and both readEntity
 * methods must change together when a column is added or moved. An insert with a null id gets its
 * row id back from SQLite through updateKeyAfterInsert.
 */
package com.fentelin.qxkj.base.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.fentelin.qxkj.base.dao.model.SearchCacheBean;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "SEARCH_CACHE".
*/
public class SearchCacheDao extends AbstractDao<SearchCacheBean, Long> {

    public static final String TABLENAME = "SEARCH_CACHE";

    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property SearchText = new Property(1, String.class, "searchText", false, "SEARCH_TEXT");
        /**
         * createTime and type are primitives. That is why their columns are NOT NULL and why they
         * are bound and read with no null checks.
         */
        public final static Property CreateTime = new Property(2, long.class, "createTime", false, "CREATE_TIME");
        public final static Property Type = new Property(3, int.class, "type", false, "TYPE");
    };

    public SearchCacheDao(DaoConfig config) {
        super(config);
    }

    public SearchCacheDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'SEARCH_CACHE' (" +
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'SEARCH_TEXT' TEXT," + // 1: searchText
                "'CREATE_TIME' INTEGER NOT NULL ," + // 2: createTime
                "'TYPE' INTEGER NOT NULL );"); // 3: type
    }

    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'SEARCH_CACHE'");
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, SearchCacheBean entity) {
        // Only id and searchText can be null; clearing first keeps them NULL instead of taking an
        // earlier entity's values.
        stmt.clearBindings();
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        String searchText = entity.getSearchText();
        if (searchText != null) {
            stmt.bindString(2, searchText);
        }
        // These two are bound every time, so every row has values in its NOT NULL columns.
        stmt.bindLong(3, entity.getCreateTime());
        stmt.bindLong(4, entity.getType());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public SearchCacheBean readEntity(Cursor cursor, int offset) {
        // Example: the row (5, NULL, 1000, 2) read at offset 0 becomes a bean with id 5, a null
        // searchText, createTime 1000 and type 2.
        return new SearchCacheBean(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // searchText
            cursor.getLong(offset + 2), // createTime
            cursor.getInt(offset + 3) // type
        );
    }

    /**
     * Refills an existing bean in place, overwriting all four fields from the same offsets.
     */
    @Override
    public void readEntity(Cursor cursor, SearchCacheBean entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setSearchText(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setCreateTime(cursor.getLong(offset + 2));
        entity.setType(cursor.getInt(offset + 3));
    }

    /**
     * The rowId that SQLite assigns becomes the bean's id, replacing a null one.
     */
    @Override
    protected Long updateKeyAfterInsert(SearchCacheBean entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(SearchCacheBean entity) {
        return entity != null ? entity.getId() : null;
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }
}

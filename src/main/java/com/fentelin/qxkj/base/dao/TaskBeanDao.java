/*
 * Maps TaskBean to TASK_BEAN through greenDAO: an integer _id key followed by five nullable
 * columns, TYPE, STATUS, UPDATE_TIME, CONTENT and MESSAGE. bindValues writes a bean into
 * greenDAO's insert or update statement. readKey and both readEntity methods rebuild a bean from a
 * cursor row starting at a given offset, and updateKeyAfterInsert records the row id SQLite gives
 * a new task. Every method relies on the same order: Property ordinal n is binding slot n + 1 and
 * cursor column offset + n.
 */
package com.fentelin.qxkj.base.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.fentelin.qxkj.base.dao.model.TaskBean;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "TASK_BEAN".
*/
public class TaskBeanDao extends AbstractDao<TaskBean, Long> {

    public static final String TABLENAME = "TASK_BEAN";

    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Type = new Property(1, String.class, "type", false, "TYPE");
        /**
         * status and updateTime are Integer, not int, so they can be absent. Their columns have no
         * NOT NULL rule, and every read and write keeps null as null.
         */
        public final static Property Status = new Property(2, Integer.class, "status", false, "STATUS");
        public final static Property UpdateTime = new Property(3, Integer.class, "updateTime", false, "UPDATE_TIME");
        public final static Property Content = new Property(4, String.class, "content", false, "CONTENT");
        public final static Property Message = new Property(5, String.class, "message", false, "MESSAGE");
    };

    public TaskBeanDao(DaoConfig config) {
        super(config);
    }

    public TaskBeanDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'TASK_BEAN' (" +
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'TYPE' TEXT," + // 1: type
                "'STATUS' INTEGER," + // 2: status
                "'UPDATE_TIME' INTEGER," + // 3: updateTime
                "'CONTENT' TEXT," + // 4: content
                "'MESSAGE' TEXT);"); // 5: message
    }

    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'TASK_BEAN'");
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, TaskBean entity) {
        // Each field below is bound only when it is non-null. Otherwise the cleared slot stays
        // NULL, so nothing carries over from an earlier task.
        stmt.clearBindings();
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        String type = entity.getType();
        if (type != null) {
            stmt.bindString(2, type);
        }
        Integer status = entity.getStatus();
        if (status != null) {
            // The Integer is unboxed and widened to long; SQLite stores it as an INTEGER, and
            // getInt reads it back as the same int.
            stmt.bindLong(3, status);
        }
        Integer updateTime = entity.getUpdateTime();
        if (updateTime != null) {
            stmt.bindLong(4, updateTime);
        }
        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(5, content);
        }
        String message = entity.getMessage();
        if (message != null) {
            stmt.bindString(6, message);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /**
     * The offset lets a caller read a task out of a wider row, such as a query whose task columns
     * start at column 3. In that case id comes from column 3 and message from column 8.
     */
    @Override
    public TaskBean readEntity(Cursor cursor, int offset) {
        return new TaskBean(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // type
            cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2), // status
            cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3), // updateTime
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // content
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5) // message
        );
    }

    @Override
    public void readEntity(Cursor cursor, TaskBean entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setType(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        // getInt returns 0 for NULL, so isNull is tested first to keep a missing status or
        // updateTime apart from 0.
        entity.setStatus(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
        entity.setUpdateTime(cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3));
        entity.setContent(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setMessage(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
    }

    @Override
    protected Long updateKeyAfterInsert(TaskBean entity, long rowId) {
        // Sets the new row id on the bean as well as returning it, so the same object can be
        // updated or deleted afterwards.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(TaskBean entity) {
        return entity != null ? entity.getId() : null;
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }
}

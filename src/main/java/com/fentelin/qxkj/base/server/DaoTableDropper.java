package com.fentelin.qxkj.base.server;

import android.database.sqlite.SQLiteDatabase;

import de.greenrobot.dao.AbstractDao;

/**
 * Schema upgrade by starting over: each DAO's table is dropped and created again, empty, through
 * the static dropTable/createTable every generated DAO carries.
 */
public class DaoTableDropper {
    private static final DaoTableDropper instance = new DaoTableDropper();

    public static DaoTableDropper getInstance() {
        return instance;
    }

    @SafeVarargs
    public final void dropTables(SQLiteDatabase db, Class<? extends AbstractDao<?, ?>>... daoClasses) {
        for (Class<?> daoClass : daoClasses) {
            try {
                daoClass.getMethod("dropTable", SQLiteDatabase.class, boolean.class).invoke(null, db, true);
                daoClass.getMethod("createTable", SQLiteDatabase.class, boolean.class).invoke(null, db, false);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
    }
}

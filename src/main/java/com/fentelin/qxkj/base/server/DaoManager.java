/*
 * Holds one greenDAO session for the current user's database and reaches each table's DAO by using
 * its type code as an index into daos. switchUser must run before getInstance returns anything but
 * null. After a user change it closes the old database and opens the new one, so DaoManager
 * references taken earlier should not be used afterwards. The task methods are thin wrappers over
 * save and queryRaw.
 */
package com.fentelin.qxkj.base.server;

import android.content.Context;

import com.fentelin.qxkj.base.dao.DaoMaster;
import com.fentelin.qxkj.base.dao.DaoSession;
import com.fentelin.qxkj.base.dao.model.TaskBean;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;

/**
 * The current user's database ("xlt_&lt;uid&gt;.db"). Tables are picked by type code: 1 feeds,
 * 2 tasks, 3 notices, 4 photo paths, 5 plaza feeds, 6 HTTP cache, 7 search history.
 * A true async flag hands the write to greenDAO's async session.
 */
public class DaoManager {
    private static DaoManager instance;

    private final Context context;
    private final long uid;
    private final DaoSession daoSession;
    private final AbstractDao[] daos;

    private DaoManager(Context context, long uid) {
        this.context = context;
        this.uid = uid;
        // One database file per uid keeps each account's data apart; uid 42 opens "xlt_42.db".
        DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(context, "xlt_" + uid + ".db", null);
        daoSession = new DaoMaster(helper.getWritableDatabase()).newSession();
        // Slot 0 is null, so type codes 1 to 7 index the array directly; a code of 0 or above 7
        // fails on access.
        daos = new AbstractDao[]{null, daoSession.getFeedsBeanDao(), daoSession.getTaskBeanDao(),
                daoSession.getNoticeBeanDao(), daoSession.getPhotoPathBeanDao(), daoSession.getPlazaFeedsBeanDao(),
                daoSession.getHttpCacheDao(), daoSession.getSearchCacheDao()};
    }

    /**
     * Opens the user's database unless it is already the current one.
     */
    public static synchronized void switchUser(Context context, long uid) {
        Context appContext = context.getApplicationContext();
        // The application context is compared too, so a different app context reopens the database
        // even for the same uid.
        if (instance == null || instance.uid != uid || instance.context != appContext) {
            if (instance != null) {
                // All the DAOs share the session's one database, so closing it through daos[1]
                // closes it for every table.
                instance.daos[1].getDatabase().close();
            }
            instance = new DaoManager(appContext, uid);
        }
    }

    public static DaoManager getInstance() {
        return instance;
    }

    public void saveTask(int type, TaskBean task, boolean async) {
        save(type, task, async);
    }

    public void replaceTask(int type, TaskBean task, boolean async) {
        save(type, task, async);
    }

    public List<TaskBean> queryTasks(String where, int type) {
        return queryRaw(where, type);
    }

    public Object loadTask(int type, long id) {
        return daos[type].load(id);
    }

    public void deleteByKey(int type, Object key) {
        daos[type].deleteByKey(key);
    }

    public QueryBuilder queryBuilder(int type) {
        return daos[type].queryBuilder();
    }

    @SuppressWarnings("unchecked")
    public <T> List<T> queryRaw(String where, int type, String... args) {
        return daos[type].queryRaw(where, args);
    }

    public void save(int type, Object entity, boolean async) {
        // On the async path the session picks the DAO from the entity's class, so type only
        // matters for the synchronous write, which is finished before save returns.
        if (async) {
            daoSession.startAsyncSession().insertOrReplace(entity);
        } else {
            daos[type].insertOrReplace(entity);
        }
    }

    public String getTableName(int type) {
        return daos[type].getTablename();
    }

    /**
     * The statement bypasses the DAOs, so their entity caches are dropped afterwards.
     */
    public void execSql(int type, String sql) {
        daos[type].getDatabase().execSQL(sql);
        // clear empties the session's identity scopes, so later loads read rows from the database
        // instead of entities cached before the statement.
        daoSession.clear();
    }
}

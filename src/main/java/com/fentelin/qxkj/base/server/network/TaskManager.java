/*
 * Static front for the task system: holds the single active TaskScheduler, the current user id and
 * the last seen connectivity flags. Every enqueue, submit, retry and release call is a no-op while
 * no scheduler exists. switchUser and startScheduler create and start the scheduler.
 * onNetworkChanged then reloads stored unfinished tasks through restoreTasks and submits them.
 * Tasks themselves call back into release, scheduleRetry and deleteExpiredTasks as they finish or
 * fail.
 */
package com.fentelin.qxkj.base.server.network;

import android.text.TextUtils;

import com.fentelin.qxkj.base.dao.TaskBeanDao;
import com.fentelin.qxkj.base.dao.model.TaskBean;
import com.fentelin.qxkj.base.server.DaoManager;
import com.fentelin.qxkj.base.util.SystemUtil;

import de.greenrobot.dao.query.DeleteQuery;
import de.greenrobot.dao.query.QueryBuilder;

import java.util.LinkedList;
import java.util.List;
import java.util.Random;

public class TaskManager {
    public static boolean wifiConnected = false;
    public static boolean networkConnected = false;
    /**
     * Chosen once per process and added to every generated id.
     */
    private static final int randomOffset = new Random().nextInt(1000);
    static final long EXPIRE_SECONDS = 7 * 24 * 3600;
    private static volatile TaskScheduler scheduler;
    private static final long SCHEDULER_INTERVAL = TaskBase.RETRY_DELAY_MS;
    private static long currentUid = -1;

    public static long generateId() {
        long now = System.currentTimeMillis();
        // The time is truncated to the whole second, the offset is added and the result is
        // negated. For example, now 1234567 with offset 42 gives -(1234000 + 42) = -1234042.
        return -(now - (now % 1000) + randomOffset);
    }

    public static void stopRetryThread() {
        synchronized (TaskManager.class) {
            if (scheduler != null) {
                scheduler.stop();
            }
            scheduler = null;
        }
    }

    /**
     * A non-positive interval stops everything. Otherwise a new scheduler is built only when none
     * exists or its interval differs. In both cases connectivity is re-read, which may resubmit
     * stored tasks.
     */
    public static void startScheduler(long interval) {
        if (interval <= 0) {
            stopRetryThread();
        } else {
            synchronized (TaskManager.class) {
                if (interval > 0 && (scheduler == null || scheduler.interval != interval)) {
                    scheduler = new TaskScheduler(interval);
                    scheduler.start();
                }
            }
            onNetworkChanged();
        }
    }

    /**
     * Runs the tasks stored for the user now current in DaoManager: a new user gets a fresh
     * scheduler, the same user keeps the running one.
     */
    public static void switchUser(long uid) {
        synchronized (TaskManager.class) {
            if (uid != currentUid) {
                stopRetryThread();
                currentUid = uid;
            }
        }
        startScheduler(SCHEDULER_INTERVAL);
    }

    /**
     * Every stored task that has not succeeded, including failed and cancelled ones, is reset to
     * waiting with zero retries and submitted. The scheduler's pendingIds set keeps already queued
     * ids from being queued twice.
     */
    public static void restoreTasks() {
        List<TaskBean> tasks = DaoManager.getInstance().queryTasks("", 2);
        for (TaskBean task : tasks) {
            TaskBase taskBase = TaskBase.fromBean(task);

            if (taskBase.status != TaskBase.STATUS_SUCCESS) {
                taskBase.status = TaskBase.STATUS_WAITING;
                taskBase.retrys = 0;

                submit(taskBase);
            }
        }
    }

    /**
     * A null or empty type returns every stored task; otherwise only tasks whose type string
     * matches exactly are returned.
     */
    public static List<TaskBase> getTasksByType(String type) {
        List<TaskBean> tasks = DaoManager.getInstance().queryTasks("", 2);
        List<TaskBase> result = new LinkedList<TaskBase>();
        for (TaskBean task : tasks) {
            TaskBase taskBase = TaskBase.fromBean(task);
            if (!TextUtils.isEmpty(type)) {
                if (type.equals(taskBase.type)) {
                    result.add(taskBase);
                }
            } else {
                result.add(taskBase);
            }
        }

        return result;
    }

    /**
     * Null once the task is no longer stored.
     */
    public static TaskBase getTask(long id) {
        TaskBean task = (TaskBean) DaoManager.getInstance().loadTask(2, id);
        return TaskBase.fromBean(task);
    }

    /**
     * Deletes the stored task and frees its id in the scheduler, dropping a pending retry.
     */
    public static void removeTask(long id) {
        TaskBase task = getTask(id);
        if (task != null) {
            // Marked cancelled before release so the scheduler also strips any copy from its retry
            // list, not just the pending id.
            task.status = TaskBase.STATUS_CANCELLED;
            release(task);
            DaoManager.getInstance().deleteByKey(2, id);
        }
    }

    /**
     * Only persists a waiting task with replaceTask; nothing is submitted to the scheduler here.
     */
    public static void createTask(long id) {
        TaskBase task = new TaskBase(id);

        DaoManager.getInstance().replaceTask(2, task.toBean(), true);
    }

    /**
     * Deletes successful rows whose updateTime is more than 7 days (604800 s) old; rows in any
     * other status are kept whatever their age.
     */
    public static void deleteExpiredTasks() {
        long timeout = System.currentTimeMillis() / 1000 - EXPIRE_SECONDS;
        QueryBuilder<TaskBean> queryBuilder = DaoManager.getInstance().queryBuilder(2);
        queryBuilder.where(TaskBeanDao.Properties.Status.eq(TaskBase.STATUS_SUCCESS),
                TaskBeanDao.Properties.UpdateTime.lt(timeout));
        DeleteQuery<TaskBean> bd = queryBuilder.buildDelete();
        bd.executeDeleteWithoutDetachingEntities();
    }

    /**
     * Tasks are restored only while a scheduler exists and at least one connection is up.
     */
    public static void onNetworkChanged() {
        wifiConnected = SystemUtil.isWifiConnected();
        networkConnected = SystemUtil.isNetworkConnected();

        if (scheduler != null && (wifiConnected || networkConnected)) {
            restoreTasks();
        }
    }

    /**
     * Re-queues only an id the scheduler already holds as pending, whereas submit registers a new
     * id.
     */
    public static void enqueue(TaskBase task) {
        if (scheduler != null) {
            scheduler.dispatchPending(task);
        }
    }

    public static void submit(TaskBase task) {
        if (scheduler != null) {
            scheduler.submit(task);
        }
    }

    public static void scheduleRetry(TaskBase task) {
        if (scheduler != null) {
            scheduler.addRetry(task);
        }
    }

    public static void release(TaskBase task) {
        if (scheduler != null) {
            scheduler.release(task);
        }
    }
}

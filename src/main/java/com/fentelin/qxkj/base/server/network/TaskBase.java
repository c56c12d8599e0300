/*
 * Base unit of background work whose state is persisted through DaoManager as a TaskBean.
 * TaskManager and TaskScheduler move it through the states waiting, running and then success,
 * failed or cancelled. fromBean rebuilds the right subclass from the stored type name. Workers
 * call execute, and finished tasks call updateStatus, which frees the id in the scheduler and
 * writes the row back. retryOrFail either schedules a delayed retry through TaskManager or marks
 * the task failed. compareTo orders tasks in the scheduler's priority queue.
 */
package com.fentelin.qxkj.base.server.network;

import com.google.gson.Gson;
import com.fentelin.qxkj.base.dao.model.TaskBean;
import com.fentelin.qxkj.base.server.ApiError;
import com.fentelin.qxkj.base.server.DaoManager;

public class TaskBase implements Comparable {

    /**
     * 任务等待中
     */
    public static final int STATUS_WAITING = 1;

    /**
     * 任务执行中
     */
    public static final int STATUS_RUNNING = 2;

    /**
     * 任务最终失败
     */
    public static final int STATUS_FAILED = 3;

    /**
     * 任务被取消
     */
    public static final int STATUS_CANCELLED = 4;

    /**
     * 任务执行成功
     */
    public static final int STATUS_SUCCESS = 5;

    /**
     * Retries are counted against this limit only for session errors; any other error fails the
     * task at once.
     */
    public static final int MAX_RETRY_COUNT = 2;

    /**
     * Also used as the retry thread's wake-up period, and by TaskManager as the scheduler
     * interval.
     */
    public static final int RETRY_DELAY_MS = 10 * 1000;

    public enum TaskPriority {
        LOW, NORMAL, HIGH, IMMEDIATE
    }

    public Long id;

    protected static Gson gson = new Gson();

    /**
     * 任务类型
     */
    public String type;

    /**
     * 任务状态
     */
    public volatile Integer status;

    /**
     * 任务重试次数
     */
    public Integer retrys;

    /**
     * 生成任务时间
     */
    public Integer updateTime;

    /**
     * 重试时间
     */
    public Long reTryTime;

    /**
     * 任务错误信息
     */
    public String message;

    /**
     * 任务内容，通常是一个 Json
     */
    public String content;

    public TaskBase() {
    }

    /**
     * Negative ids are kept as given, while zero or positive ones are replaced by
     * TaskManager.generateId(), which always returns a negative number.
     */
    public TaskBase(long id) {
        if (id < 0) {
            this.id = id;
            this.status = STATUS_WAITING;
            this.retrys = 0;
        } else {
            this.id = TaskManager.generateId();
            this.status = STATUS_WAITING;
            this.retrys = 0;
        }
    }

    /**
     * Sets retrys to 1 rather than 0, so a task rebuilt this way has one fewer session retry left
     * unless restoreTasks resets it to 0.
     */
    public TaskBase(TaskBean bean) {
        id = bean.getId();
        type = bean.getType();
        status = bean.getStatus();
        message = bean.getMessage();
        retrys = 1;
        reTryTime = 0L;
        setContent(bean.getContent());
    }

    public void applyBean(TaskBean bean) {
        id = bean.getId();
        type = bean.getType();
        status = bean.getStatus();
        message = bean.getMessage();
        updateTime = bean.getUpdateTime();
        retrys = 1;
        reTryTime = 0L;
        setContent(bean.getContent());
    }

    /**
     * updateTime in the bean is stamped with the current time in seconds, not copied from the
     * field; deleteExpiredTasks relies on that stamp.
     */
    public TaskBean toBean() {
        return new TaskBean(id, type, status, (int) (System.currentTimeMillis() / 1000),
                getContent(), message);
    }

    public TaskPriority getPriority() {
        return TaskPriority.NORMAL;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getContent() {
        return this.content;
    }

    public void execute() {
        status = STATUS_RUNNING;
        DaoManager.getInstance().saveTask(2, toBean(), false);
    }

    /**
     * Release happens first so the id leaves pendingIds (and, if cancelled, the retry list) before
     * the row is written. Cancelled tasks use replaceTask, and the rest use saveTask. Each success
     * also triggers a purge of old successful rows.
     */
    public void updateStatus(int status, String msg) {
        this.status = status;
        this.message = msg;
        TaskManager.release(this);
        if (status == STATUS_CANCELLED) {
            DaoManager.getInstance().replaceTask(2, toBean(), false);
        } else {
            DaoManager.getInstance().saveTask(2, toBean(), false);
        }

        if (status == STATUS_SUCCESS) {
            TaskManager.deleteExpiredTasks();
        }
    }

    public boolean isFinished() {
        return status == STATUS_FAILED || status == STATUS_SUCCESS || status == STATUS_CANCELLED;
    }

    public void notifyServer() {
        DaoManager.getInstance().saveTask(2, toBean(), false);
    }

    public void enqueue() {
        TaskManager.enqueue(this);
    }

    /**
     * Does nothing once finished. For a session error with retrys below 2, it bumps the count and
     * sets reTryTime to now plus retrys times 10 s. So a task from restore (retrys 0) waits 10 s,
     * then 20 s, and fails on the third session error. Rebuilt tasks start at 1 and get only one
     * retry.
     */
    public void retryOrFail(ApiError error) {
        if (!isFinished()) {
            if (error.isSessionError()) {
                if (retrys < MAX_RETRY_COUNT) {
                    retrys++;
                    reTryTime = System.currentTimeMillis() + retrys * RETRY_DELAY_MS;
                    if (status != STATUS_CANCELLED) {
                        TaskManager.scheduleRetry(this);
                    }
                    return;
                }
            }

            if (status != STATUS_CANCELLED) {
                updateStatus(STATUS_FAILED, error.getErrorMessage());
            }
        }
    }

    /**
     * A higher priority sorts first because the ordinals are subtracted in reverse. For example,
     * this HIGH (2) against NORMAL (1) gives 1 - 2 = -1. At equal priority, ids are compared in
     * ascending order, so the more negative generated id comes first.
     */
    public int compareWith(TaskBase another) {
        TaskPriority p1 = this.getPriority();
        TaskPriority p2 = another.getPriority();
        return p1 == p2 ? Long.compare(this.id, another.id) : p2.ordinal() - p1.ordinal();
    }

    @Override
    public String toString() {
        return "TaskBase [id=" + id + ", type=" + type + ", status=" + status + ", retrys="
                + retrys + ", updateTime=" + updateTime + ", reTryTime=" + reTryTime + ", message="
                + message + ", content=" + content + "]";
    }

    /**
     * The stored type is treated as a class name, instantiated through its no-argument constructor
     * and filled by applyBean. A null type or a reflection failure falls back to a plain TaskBase,
     * so the result is null only for a null bean.
     */
    public static TaskBase fromBean(TaskBean taskBean) {
        if (taskBean == null) {
            return null;
        }
        if (taskBean.getType() == null) {
            return new TaskBase(taskBean);
        }
        try {
            Class<?> clazz = Class.forName(taskBean.getType());
            TaskBase taskBase = (TaskBase) clazz.newInstance();
            taskBase.applyBean(taskBean);
            return taskBase;
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return new TaskBase(taskBean);
    }

    @Override
    public int compareTo(Object another) {
        return this.compareWith((TaskBase) another);
    }
}

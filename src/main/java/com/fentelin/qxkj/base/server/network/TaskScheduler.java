/*
 * Owns the threads and shared structures for running tasks. pendingIds records which task ids are
 * active, and retryList holds tasks waiting for their retry time. The priority queue, ordered by
 * TaskBase.compareTo, feeds the workers. start launches one retry thread and the worker threads
 * over these shared objects. submit, dispatchPending, addRetry and release control what enters
 * them, each guarded by locks on pendingIds or retryList.
 */
package com.fentelin.qxkj.base.server.network;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.PriorityBlockingQueue;

public class TaskScheduler {
    private final Set<Long> pendingIds = new HashSet<Long>();
    private final ArrayList<TaskBase> retryList = new ArrayList<TaskBase>();
    private final PriorityBlockingQueue<TaskBase> queue = new PriorityBlockingQueue<TaskBase>();
    private TaskWorker[] workers;
    private TaskRetryThread retryThread;
    private static final int DEFAULT_WORKER_COUNT = 2;
    /**
     * Kept only so TaskManager can tell whether a new scheduler is needed. The threads use
     * TaskBase.RETRY_DELAY_MS, not this value.
     */
    public long interval;

    public TaskScheduler(int workerCount) {
        workers = new TaskWorker[workerCount];
    }

    public TaskScheduler(long interval) {
        this(DEFAULT_WORKER_COUNT);
        this.interval = interval;
    }

    public void start() {
        // Stopping first means calling start again does not leave earlier threads running
        // alongside the new ones.
        stop();
        retryThread = new TaskRetryThread(retryList, queue);
        retryThread.start();

        for (int i = 0; i < workers.length; i++) {
            TaskWorker taskWorker = new TaskWorker(queue);
            workers[i] = taskWorker;
            taskWorker.start();
        }
    }

    public void stop() {
        if (retryThread != null) {
            retryThread.requestStop();
        }

        for (int i = 0; i < workers.length; i++) {
            if (workers[i] != null) {
                workers[i].requestStop();
            }
        }
    }

    /**
     * Queues the task only when its id was newly added, so resubmitting an active id has no
     * effect.
     */
    TaskBase submit(TaskBase task) {
        boolean added;
        synchronized (pendingIds) {
            added = pendingIds.add(task.id);
        }
        if (added) {
            queue.add(task);
        }
        return task;
    }

    void dispatchPending(TaskBase task) {
        synchronized (pendingIds) {
            if (!pendingIds.contains(task.id)) {
                return;
            }
        }
        queue.add(task);
    }

    /**
     * Retries are dropped for ids already released, for example after a task finished or was
     * cancelled.
     */
    void addRetry(TaskBase task) {
        synchronized (pendingIds) {
            if (!pendingIds.contains(task.id)) {
                return;
            }
        }
        synchronized (retryList) {
            retryList.add(task);
        }
    }

    /**
     * Only cancelled tasks are pulled from retryList, with ids matched null-safely. A copy still
     * in the queue stays there, but workers skip it because cancelled counts as finished.
     */
    void release(TaskBase task) {
        if (task.status == TaskBase.STATUS_CANCELLED) {
            synchronized (retryList) {
                Iterator<TaskBase> iterator = retryList.iterator();
                while (iterator.hasNext()) {
                    TaskBase t = iterator.next();
                    if (t.id == null ? task.id == null : t.id.equals(task.id)) {
                        iterator.remove();
                        break;
                    }
                }
            }
        }
        synchronized (pendingIds) {
            pendingIds.remove(task.id);
        }
    }
}

/*
 * Background thread that moves due retries from the scheduler's shared retry list into the shared
 * work queue. It wakes every RETRY_DELAY_MS. It stops only when an interrupt arrives after
 * requestStop.
 */
package com.fentelin.qxkj.base.server.network;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.BlockingQueue;

public class TaskRetryThread extends Thread {
    private final BlockingQueue<TaskBase> queue;
    private final ArrayList<TaskBase> retryList;
    private volatile boolean stopped = false;

    public TaskRetryThread(ArrayList<TaskBase> retryList, BlockingQueue<TaskBase> queue) {
        this.retryList = retryList;
        this.queue = queue;
    }

    public void requestStop() {
        stopped = true;
        interrupt();
    }

    @Override
    public void run() {
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
        TaskBase taskBase = null;
        while (true) {
            try {
                Thread.sleep(TaskBase.RETRY_DELAY_MS);

                taskBase = null;
                Long now = System.currentTimeMillis();
                // At most one due task is moved per wake-up. For example, three tasks due at once
                // reach the queue over about 30 s.
                synchronized (retryList) {
                    Iterator<TaskBase> iterator = retryList.iterator();
                    while (iterator.hasNext()) {
                        TaskBase t = iterator.next();
                        if (t.reTryTime <= now) {
                            taskBase = t;
                            iterator.remove();
                            break;
                        }
                    }
                }
                if (taskBase != null && taskBase.reTryTime <= now) {
                    queue.put(taskBase);
                }
            } catch (InterruptedException e) {
                if (stopped) {
                    return;
                }
            }
        }
    }
}

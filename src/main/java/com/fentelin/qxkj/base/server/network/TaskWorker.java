/*
 * Worker thread that repeatedly takes the highest-priority task from the shared queue and executes
 * it unless the task is already finished. It exits when interrupted after requestStop.
 */
package com.fentelin.qxkj.base.server.network;

import java.util.concurrent.BlockingQueue;

public class TaskWorker extends Thread {
    private final BlockingQueue<TaskBase> queue;
    private volatile boolean stopped = false;

    public TaskWorker(BlockingQueue<TaskBase> queue) {
        this.queue = queue;
    }

    public void requestStop() {
        stopped = true;
        interrupt();
    }

    @Override
    public void run() {
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);

        while (!stopped) {
            TaskBase task;
            try {
                task = queue.take();
            } catch (InterruptedException e) {
                if (stopped) {
                    return;
                }
                continue;
            }

            // Any exception from execute is swallowed so one failing task cannot end the worker;
            // the task's status is left as execute last set it.
            try {
                if (!task.isFinished()) {
                    task.execute();
                }
            } catch (Exception e) {
            }
        }
    }
}

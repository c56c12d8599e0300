/*
 * Tests the task manager's run of stored tasks for a user and its retry rule. FailOnceTask counts
 * its runs per id in a static map. Its first run reports, through retryOrFail, the error code held
 * in its content, and later runs mark it a success. The test stores two tasks, switches the
 * manager to user 7 and polls for up to 40 seconds. The 502 task is retried and succeeds on its
 * second run, while the 500 task fails after one run. Removing a task makes getTask return null.
 */
package com.fentelin.qxkj.base.server.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.fentelin.qxkj.base.server.ApiError;
import com.fentelin.qxkj.base.server.DaoManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

@RunWith(RobolectricTestRunner.class)
public class TaskManagerTest {

    /** Its first run fails with the error code held in its content; later runs succeed. */
    public static class FailOnceTask extends TaskBase {
        /**
         * Static, so the count for an id carries over across separate instances of the task.
         */
        static final Map<Long, Integer> runs = new ConcurrentHashMap<>();

        public FailOnceTask() {
        }

        FailOnceTask(long id, int errorCode) {
            super(id);
            type = FailOnceTask.class.getName();
            content = String.valueOf(errorCode);
        }

        @Override
        public void execute() {
            super.execute();
            // merge adds 1 and returns the new count, so only the first run of an id sees 1.
            if (runs.merge(id, 1, Integer::sum) == 1) {
                retryOrFail(new ApiError(Integer.parseInt(content), "failed"));
            } else {
                updateStatus(STATUS_SUCCESS, "");
            }
        }
    }

    @After
    public void tearDown() {
        // Stops the retry thread so it does not keep running into later tests.
        TaskManager.stopRetryThread();
    }

    @Test
    public void storedTasksRunAfterSwitchUserSessionErrorsAreRetried() throws Exception {
        DaoManager.switchUser(RuntimeEnvironment.getApplication(), 7);
        // Both tasks are stored under user 7's storage before the manager switches to that user,
        // which is when they get run.
        new FailOnceTask(-11, 502).notifyServer();
        new FailOnceTask(-12, 500).notifyServer();

        TaskManager.switchUser(7);
        // Polls until task -11 succeeds or 40 seconds pass; the asserts below then check both
        // tasks either way.
        long end = System.currentTimeMillis() + 40000;
        while (TaskManager.getTask(-11).status != TaskBase.STATUS_SUCCESS && System.currentTimeMillis() < end) {
            Thread.sleep(100);
        }

        assertEquals(TaskBase.STATUS_SUCCESS, (int) TaskManager.getTask(-11).status);
        assertEquals(2, (int) FailOnceTask.runs.get(-11L));
        assertEquals(TaskBase.STATUS_FAILED, (int) TaskManager.getTask(-12).status);
        assertEquals(1, (int) FailOnceTask.runs.get(-12L));

        TaskManager.removeTask(-11);
        assertNull(TaskManager.getTask(-11));
    }
}

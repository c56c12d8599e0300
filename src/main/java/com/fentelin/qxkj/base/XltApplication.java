/*
 * Provides the base Application, which does its one-time setup only in the app's main process and
 * keeps a stack of activities. onCreate compares the current process name with the package name.
 * Only when they match does it store the static instance and context, then set up JSON parsing,
 * preferences, storage paths, image loading, the saved session and crash reporting, in that order.
 * Callers push and remove activities themselves. clearActivityStack finishes each activity and
 * empties the stack, and exitApp calls it before ending the process.
 */
package com.fentelin.qxkj.base;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

import com.fentelin.qxkj.base.okhttp.GsonManager;
import com.fentelin.qxkj.base.server.AccountManager;
import com.fentelin.qxkj.base.util.FileUtil;
import com.fentelin.qxkj.base.util.ImageLoaderManager;
import com.fentelin.qxkj.base.util.Preference;
import com.tencent.bugly.crashreport.CrashReport;

import java.util.List;
import java.util.Stack;

public class XltApplication extends Application {

    /**
     * Set only in the main process, so getInstance and getContext return null in any other
     * process.
     */
    protected static XltApplication sInstance;

    protected static Context sContext;

    public static long startTime = 0;
    /**
     * Time in milliseconds when onCreate started; it is set in every process, before the
     * main-process check.
     */
    public static long createTime = 0;

    protected Stack<Activity> activityStack = new Stack<Activity>();

    protected String processName;

    @Override
    public void onCreate() {
        super.onCreate();

        createTime = System.currentTimeMillis();

        if (this.isMainProcess()) {
            sInstance = this;
            sContext = this.getApplicationContext();
            GsonManager.getInstance().init();

            Preference.getInstance().init(this);
            FileUtil.initStoragePath(this);
            ImageLoaderManager.getInstance().initImageLoader(this);

            AccountManager.restoreSession();

            CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", false);
        }

    }

    /**
     * Returns false when no running process has this pid, which also skips all setup in onCreate.
     */
    public boolean isMainProcess() {
        String procName = getProcessName(android.os.Process.myPid());
        if (procName != null) {
            return procName.equals(this.getPackageName());
        }
        return false;
    }

    public static XltApplication getInstance() {
        return sInstance;
    }

    public static Context getContext() {
        return sContext;
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    @Override
    public void onTerminate() {
        this.clearActivityStack();
        super.onTerminate();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    public void pushActivity(Activity activity) {
        activityStack.push(activity);
    }

    public void removeActivity(Activity activity) {
        activityStack.remove(activity);
    }

    /**
     * Finishes each non-null activity but leaves it in the stack; clearActivityStack empties the
     * stack afterward.
     */
    public void finishAllActivities() {
        for (int i = 0; i < activityStack.size(); i++) {
            Activity activity = activityStack.get(i);
            if (activity != null) {
                activity.finish();
            }
        }
    }

    public void exitApp() {
        this.clearActivityStack();
        // Ends the process with exit status 0 once the activities have been finished.
        System.exit(0);
    }

    public void clearActivityStack() {
        this.finishAllActivities();
        activityStack.clear();
    }

    /**
     * Stack.pop throws EmptyStackException when no activity has been pushed.
     */
    public Activity popTopActivity() {
        return activityStack.pop();
    }

    /**
     * Scans the running app processes for a matching pid and returns null if the list is null or
     * nothing matches.
     */
    public String getProcessName(int pid) {
        ActivityManager mActivityManager = (ActivityManager)getSystemService(Context.ACTIVITY_SERVICE);
        List<RunningAppProcessInfo> procList = mActivityManager.getRunningAppProcesses();
        if (procList != null) {
            for (RunningAppProcessInfo info : procList) {
                if (info.pid == pid) {
                    return info.processName;
                }
            }
        }
        return null;
    }
}

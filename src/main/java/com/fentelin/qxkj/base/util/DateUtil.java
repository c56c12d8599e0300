/*
 * Formats server timestamps given in seconds, multiplying by 1000 for Java dates. parseTime with a
 * context picks relative or absolute text, and the plain formatters share format.
 */
package com.fentelin.qxkj.base.util;

import android.content.Context;

import com.fentelin.qxkj.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Display text for server times, which are in seconds.
 */
public class DateUtil {

    /**
     * Relative within a day ("刚刚", "5分钟前", "3小时前"), then month and day in this year, else
     * the full date.
     */
    public static String parseTime(Context context, long seconds) {
        // diff is in seconds: a time 150 s ago gives diff 150 and so the minutes text with 2,
        // while a time in the future gives a negative diff and the "just now" text.
        long diff = System.currentTimeMillis() / 1000 - seconds;
        if (diff < 60) {
            return context.getString(R.string.date_just_now);
        } else if (diff < 3600) {
            return context.getString(R.string.date_minutes_ago, (int) (diff / 60));
        } else if (diff < 24 * 3600) {
            return context.getString(R.string.date_hours_ago, (int) (diff / 3600));
        }
        Calendar then = Calendar.getInstance();
        then.setTimeInMillis(seconds * 1000);
        // Only the year is compared, so anything from this calendar year that is over a day old
        // shows month, day and time.
        if (then.get(Calendar.YEAR) == Calendar.getInstance().get(Calendar.YEAR)) {
            return format("MM-dd HH:mm", seconds);
        }
        return parseTimeToYMD(seconds);
    }

    public static String parseTime(long seconds) {
        return format("yyyy-MM-dd HH:mm", seconds);
    }

    public static String parseTimeToYMD(long seconds) {
        return format("yyyy-MM-dd", seconds);
    }

    private static String format(String pattern, long seconds) {
        // SimpleDateFormat is not thread-safe, so making one per call, for the default locale,
        // lets these static methods run on any thread.
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(seconds * 1000));
    }
}

/*
 * parseTime takes seconds. Times under a minute old read "刚刚" ("just now"), then whole minutes
 * ago, then whole hours ago within a day. Anything older reads as a yyyy-MM-dd date.
 */
package com.fentelin.qxkj.base.util;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class DateUtilTest {

    @Test
    public void parseTimeIsRelativeWithinADayThenADate() {
        Context context = RuntimeEnvironment.getApplication();
        // Seconds, not milliseconds. The extra 10 seconds put each sample just past its mark: 310
        // seconds reads as 5 minutes and 10810 seconds as 3 hours.
        long now = System.currentTimeMillis() / 1000;
        assertEquals("刚刚", DateUtil.parseTime(context, now - 30));
        assertEquals("5分钟前", DateUtil.parseTime(context, now - 5 * 60 - 10));
        assertEquals("3小时前", DateUtil.parseTime(context, now - 3 * 3600 - 10));

        Calendar old = Calendar.getInstance();
        old.set(2001, Calendar.MARCH, 4, 10, 20);
        assertEquals("2001-03-04", DateUtil.parseTime(context, old.getTimeInMillis() / 1000));
    }
}

/*
 * Checks RemindTimeUtils.calculateTimeInMillis for cycle reminds by comparing it, to the second,
 * with a plain search. The search starts today at the remind's hour and minute and steps forward
 * one day at a time until the time is in the future and the day fits the cycle.
 */
package com.dalridor.xmalarm.alarm;

import com.dalridor.xmalarm.db.dao.RemindInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class RemindTimeUtilsTest {

    /**
     * Every weekday, every day of the month and dates across the year, at a time of day already
     * past and one still to come, against a search that walks day by day.
     */
    @Test
    public void cycleRemindsRingOnTheirNextDay() {
        Calendar now = Calendar.getInstance();
        // 61 minutes either side of now gives one ring time already passed today and one still to
        // come; near midnight the shift crosses the day, so both can fall on the same side.
        for (int shift : new int[]{-61, 61}) {
            Calendar time = (Calendar) now.clone();
            time.add(Calendar.MINUTE, shift);
            int hour = time.get(Calendar.HOUR_OF_DAY);
            int minute = time.get(Calendar.MINUTE);
            for (int week = 1; week <= 7; week++) {
                check(0, String.valueOf(week), hour, minute);
            }
            for (int day = 1; day <= 31; day++) {
                check(1, String.valueOf(day), hour, minute);
            }
            for (int month = 0; month < 12; month++) {
                // Months are 0-based as in Calendar, and every month has a 28th, so each of these
                // dates is reachable.
                check(2, month + ".1", hour, minute);
                check(2, month + ".28", hour, minute);
            }
            // today's date, but not the 29th of February that most years lack
            if (now.get(Calendar.MONTH) != Calendar.FEBRUARY || now.get(Calendar.DAY_OF_MONTH) != 29) {
                check(2, now.get(Calendar.MONTH) + "." + now.get(Calendar.DAY_OF_MONTH), hour, minute);
            }
        }
    }

    private static void check(int cycleType, String days, int hour, int minute) {
        RemindInfo info = RemindInfo.defaultRemindInfo(RemindInfo.TYPE_CYCLE);
        info.setCycleType(cycleType);
        info.setDays(days);
        info.setHour(hour);
        info.setMinute(minute);
        long actual = RemindTimeUtils.calculateTimeInMillis(info);

        String[] md = days.split("\\.");
        int value = Integer.parseInt(md[0]);
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, minute);
        // The expected ring falls at second 2 of the minute; the milliseconds left over from now
        // are dropped by the seconds-only comparison below.
        c.set(Calendar.SECOND, 2);
        // Weekdays are numbered Monday 1 to Sunday 7: Calendar's Sunday 1 gives (1+5)%7+1 = 7 and
        // Monday 2 gives 1. A day of month past the month's end matches its last day, so day 31
        // rings on 30 April.
        while (c.getTimeInMillis() <= System.currentTimeMillis()
                || cycleType == 0 && (c.get(Calendar.DAY_OF_WEEK) + 5) % 7 + 1 != value
                || cycleType == 1 && c.get(Calendar.DAY_OF_MONTH) != Math.min(value, c.getActualMaximum(Calendar.DAY_OF_MONTH))
                || cycleType == 2 && (c.get(Calendar.MONTH) != value || c.get(Calendar.DAY_OF_MONTH) != Integer.parseInt(md[1]))) {
            c.add(Calendar.DAY_OF_MONTH, 1);
        }
        assertEquals(cycleType + " " + days + " " + hour + ":" + minute, c.getTimeInMillis() / 1000, actual / 1000);
    }
}

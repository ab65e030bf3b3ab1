/*
 * Computes the next trigger time in milliseconds for a RemindInfo. A one-time reminder fires on
 * its stored date and time. A repeating reminder fires on its next weekday, day of month, or month
 * and day at the stored hour and minute. Each branch fills in one shared Calendar that starts as
 * today at the reminder's hour and minute. It returns -1 when no future time applies.
 */
package com.dalridor.xmalarm.alarm;

import com.dalridor.commonlibs.utils.TimeUtils;
import com.dalridor.xmalarm.db.dao.RemindInfo;

import java.util.Calendar;

public class RemindTimeUtils {

    // Returns the next trigger time, or -1 when there is none
    public static long calculateTimeInMillis(RemindInfo remindInfo) {
        // Starting from today's date means a branch only has to move the day, month or year.
        // Second 2 keeps the trigger just past the minute boundary that isTimePass compares
        // against.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, remindInfo.getHour());
        calendar.set(Calendar.MINUTE, remindInfo.getMinute());
        calendar.set(Calendar.SECOND, 2);
        long timeInMillis;
        // For a one-time reminder, the stored date plus the reminder's hour and minute is checked
        // against now first. A moment already past gives -1 rather than a time in the past.
        if (remindInfo.getRemindType() == RemindInfo.TYPE_TEMP) {
            long remindAlarmTime = remindInfo.getRemindAlarmDate();

            Calendar remindTime = Calendar.getInstance();
            remindTime.setTimeInMillis(remindAlarmTime);
            remindTime.set(Calendar.HOUR_OF_DAY, remindInfo.getHour());
            remindTime.set(Calendar.MINUTE, remindInfo.getMinute());

            remindAlarmTime = remindTime.getTimeInMillis();
            if (remindAlarmTime < System.currentTimeMillis())
                timeInMillis = -1;
            else {
                // Only year, month and day are copied onto calendar, so the result keeps
                // calendar's second of 2 rather than the stored date's seconds.
                calendar.set(Calendar.YEAR, TimeUtils.getYear(remindAlarmTime));
                calendar.set(Calendar.MONTH, TimeUtils.getMonth(remindAlarmTime));
                calendar.set(Calendar.DAY_OF_MONTH, TimeUtils.getDate(remindAlarmTime));
                timeInMillis = calendar.getTimeInMillis();
            }
        } else if (remindInfo.getRemindType() == RemindInfo.TYPE_CYCLE) {
            String days = remindInfo.getDays();
            if (remindInfo.getCycleType() == RemindInfo.CYCLE_TYPE_WEEK) {
                // days holds one weekday number, compared with TimeUtils.getWeek(). An empty
                // string parses to 0.
                int week = Utils.parseIntSafely(days);
                if (week == TimeUtils.getWeek()) {
                    if (Utils.isTimePass(remindInfo.getHour(), remindInfo.getMinute())) {
                        // Calendar is lenient by default, so day + 7 past month end rolls into the
                        // next month.
                        calendar.set(Calendar.DAY_OF_MONTH, calendar.get(Calendar.DAY_OF_MONTH) + 7);
                        timeInMillis = calendar.getTimeInMillis();
                    } else timeInMillis = calendar.getTimeInMillis();
                } else {
                    if (week > TimeUtils.getWeek()) {
                        int delta = week - TimeUtils.getWeek();
                        calendar.set(Calendar.DAY_OF_MONTH, calendar.get(Calendar.DAY_OF_MONTH) + delta);
                    } else {
                        // Wraps into next week. Example: reminder weekday 2 and today 5 give 7 - 5
                        // + 2 = 4 days ahead.
                        int delta = 7 - TimeUtils.getWeek() + week;
                        calendar.set(Calendar.DAY_OF_MONTH, calendar.get(Calendar.DAY_OF_MONTH) + delta);
                    }
                    timeInMillis = calendar.getTimeInMillis();
                }
            } else if (remindInfo.getCycleType() == RemindInfo.CYCLE_TYPE_MONTH) {
                int date = Utils.parseIntSafely(days);
                // days holds a day of month. Each target month's length from TimeUtils.getMaxDate
                // is used to clamp days that month lacks, such as 31 in a 30-day month.
                if (date == TimeUtils.getCurrentDate()) {
                    if (Utils.isTimePass(remindInfo.getHour(), remindInfo.getMinute())) {
                        int maxDate = TimeUtils.getMaxDate(TimeUtils.getCurrentYear(), TimeUtils.getCurrentMonth() + 1);
                        if (date > maxDate) {
                            date = maxDate;
                        }
                        calendar.set(Calendar.DAY_OF_MONTH, date);
                        calendar.set(Calendar.MONTH, TimeUtils.getCurrentMonth() + 1);
                        timeInMillis = calendar.getTimeInMillis();
                    } else timeInMillis = calendar.getTimeInMillis();
                } else if (date > TimeUtils.getCurrentDate()) {
                    int maxDate = TimeUtils.getMaxDate(TimeUtils.getCurrentYear(), TimeUtils.getCurrentMonth());
                    // The reminder day is at or past this month's last day. Example: day 31 with
                    // today the 10th in a 30-day month fires on the 30th.
                    if (date >= maxDate) {
                        // Today is already the last day and its time has passed, so the reminder
                        // moves to next month, again clamped to that month's length.
                        if (maxDate == TimeUtils.getCurrentDate() && Utils.isTimePass(remindInfo.getHour(), remindInfo.getMinute())) {
                            maxDate = TimeUtils.getMaxDate(TimeUtils.getCurrentYear(), TimeUtils.getCurrentMonth() + 1);
                            if (date > maxDate) {
                                date = maxDate;
                            }
                            calendar.set(Calendar.DAY_OF_MONTH, date);
                            calendar.set(Calendar.MONTH, TimeUtils.getCurrentMonth() + 1);
                            timeInMillis = calendar.getTimeInMillis();
                        } else {
                            calendar.set(Calendar.DAY_OF_MONTH, maxDate);
                            timeInMillis = calendar.getTimeInMillis();
                        }
                    } else {
                        calendar.set(Calendar.DAY_OF_MONTH, date);
                        timeInMillis = calendar.getTimeInMillis();
                    }
                } else {
                    // The day already went by this month, so it moves to next month with the same
                    // clamping.
                    int maxDate = TimeUtils.getMaxDate(TimeUtils.getCurrentYear(), TimeUtils.getCurrentMonth() + 1);
                    if (date > maxDate) {
                        date = maxDate;
                    }
                    calendar.set(Calendar.DAY_OF_MONTH, date);
                    calendar.set(Calendar.MONTH, TimeUtils.getCurrentMonth() + 1);
                    timeInMillis = calendar.getTimeInMillis();
                }
            } else if (remindInfo.getCycleType() == RemindInfo.CYCLE_TYPE_YEAR) {
                // days holds "month.day"
                String[] cycleDays = days.split("\\.");
                if (cycleDays.length == 0) {
                    return -1;
                }
                // Month and day from days are used directly as Calendar.set arguments, the same
                // values compared with TimeUtils.getCurrentMonth() and getCurrentDate().
                int cycleMonth = Integer.parseInt(cycleDays[0]);
                int cycleDay = Integer.parseInt(cycleDays[1]);
                if (cycleMonth == TimeUtils.getCurrentMonth() &&
                        cycleDay == TimeUtils.getCurrentDate()) {
                    if (Utils.isTimePass(remindInfo.getHour(), remindInfo.getMinute())) {
                        // Today is the anniversary but its time has passed, so next year.
                        // calendar.set(y, m, d) keeps the hour, minute and second set earlier.
                        calendar.set(TimeUtils.getCurrentYear() + 1, cycleMonth, cycleDay);
                        timeInMillis = calendar.getTimeInMillis();
                    } else timeInMillis = calendar.getTimeInMillis();
                } else if (cycleMonth > TimeUtils.getCurrentMonth() ||
                        (cycleMonth == TimeUtils.getCurrentMonth() &&
                                cycleDay > TimeUtils.getCurrentDate())) {
                    // The date is still ahead this year.
                    calendar.set(TimeUtils.getCurrentYear(), cycleMonth, cycleDay);
                    timeInMillis = calendar.getTimeInMillis();
                } else {
                    // The date already passed this year.
                    calendar.set(TimeUtils.getCurrentYear() + 1, cycleMonth, cycleDay);
                    timeInMillis = calendar.getTimeInMillis();
                }
            } else timeInMillis = -1;
        } else timeInMillis = -1;
        return timeInMillis;
    }
}

/*
 * Computes the next ring time in epoch millis for get-up, custom and cycle alarms, all in local
 * time at second 1 of the minute via ringCalendar. calculateTimeInMillis(AlarmInfo) handles
 * weekday schedules and passes cycle alarms to cycleMinTime. cycleMinTime takes the earliest
 * per-day result over the working days. alarmIntervalTime prefers a time stored through
 * Utils.queryAlarmTime and computes one only when the stored value is -1.
 */
package com.dalridor.xmalarm.alarm;

import com.dalridor.xmalarm.db.dao.AlarmInfo;
import com.dalridor.xmalarm.db.dao.CycleAlarmInfo;
import com.dalridor.xmalarm.utils.TypeUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

/**
 * 计算闹钟下次响铃的时间（绝对毫秒值）。
 * weeks 中 1=周一 … 7=周日，"-1" 表示只响一次；响铃时间的秒为 1，毫秒为 0。
 */
public final class AlarmTimeUtils {

    private static final long DAY_MILLIS = 24 * 60 * 60 * 1000L;

    private AlarmTimeUtils() {
    }

    /**
     * 起床闹钟(0)、自定义闹钟(2)的下次响铃时间。
     * 自定义的单次闹钟返回所选日期的那个时间点，即使已经过去，调用方据此判断"时间已过"。
     */
    public static long calculateTimeInMillis(AlarmInfo alarmInfo) {
        // A cycle alarm ignores the weeks, hour and minute of the AlarmInfo, because each cycle
        // day carries its own time.
        if (alarmInfo.getAlarmType() == AlarmInfo.ALARM_TYPE_CYCLE) {
            return cycleMinTime(alarmInfo, false);
        }
        int hour = alarmInfo.getHour();
        int minute = alarmInfo.getMinute();
        int[] weeks = TypeUtils.splitDates(alarmInfo.getWeeks());
        // 今天的响铃时间点，以及它是否已经过去
        Calendar calendar = ringCalendar(System.currentTimeMillis(), hour, minute);
        // isPass refers to today's ring time; it is reset below when the search starts on a later
        // custom date.
        boolean isPass = Utils.isTimePass(hour, minute);
        if (alarmInfo.getAlarmType() == AlarmInfo.ALARM_TYPE_GETUP) {
            // 起床闹钟不看日期，单次时今天已过则是明天
            if (isOnce(weeks)) {
                if (isPass) calendar.add(Calendar.DAY_OF_MONTH, 1);
                return calendar.getTimeInMillis();
            }
        } else {
            Calendar date = ringCalendar(alarmInfo.getCustomAlarmDate(), hour, minute);
            if (isOnce(weeks)) return date.getTimeInMillis();
            // 重复的自定义闹钟从所选日期和今天中较晚的一天开始找
            if (date.after(calendar)) {
                calendar = date;
                isPass = false;
            }
        }
        // Maps Calendar's Sunday 1 through Saturday 7 to Monday 1 through Sunday 7: Sunday gives
        // (1+5)%7+1 = 7 and Monday gives (2+5)%7+1 = 1.
        int startWeek = (calendar.get(Calendar.DAY_OF_WEEK) + 5) % 7 + 1;
        int[] deltas = new int[weeks.length];
        for (int i = 0; i < weeks.length; i++) {
            // Counts days forward from the start day to each chosen weekday. With a Friday start
            // (5) and weeks {1, 3}, (1-5+7)%7 = 3 and (3-5+7)%7 = 5, so Monday, 3 days on, wins.
            int delta = (weeks[i] - startWeek + 7) % 7;
            // 同一天但时间已过，顺延一周
            deltas[i] = delta == 0 && isPass ? 7 : delta;
        }
        // Adding calendar days rather than millis keeps the hour and minute fixed across
        // daylight-saving changes.
        calendar.add(Calendar.DAY_OF_MONTH, Utils.min(deltas));
        return calendar.getTimeInMillis();
    }

    /**
     * 周期闹钟中某一天的下次响铃时间。
     * 周期从 customAlarmDate 那天开始，dayNo 从 1 算起，用这一天自己的时和分；
     * cycleDays 是周期的总天数（含休息日）。
     */
    public static long calculateTimeInMillis(AlarmInfo alarmInfo, CycleAlarmInfo cycleAlarmInfo, int cycleDays) {
        // A zero or negative cycle length returns -1, the same "no time" value cycleMinTime uses.
        if (cycleDays <= 0) return -1;
        Calendar calendar = ringCalendar(alarmInfo.getCustomAlarmDate(), cycleAlarmInfo.getHour(), cycleAlarmInfo.getMinute());
        // Day 1 rings on the start date itself, and day 3 two days later.
        calendar.add(Calendar.DAY_OF_MONTH, cycleAlarmInfo.getDayNo() - 1);
        long now = System.currentTimeMillis();
        if (calendar.getTimeInMillis() > now) return calendar.getTimeInMillis();
        // 已经开始：跳过完整的周期，按日历日期计算天数
        Calendar today = Calendar.getInstance();
        // Counts whole calendar days from this cycle day's first occurrence to today; UTC day
        // indices avoid the 23- or 25-hour days that a millis difference would meet.
        long days = dayIndex(today) - dayIndex(calendar);
        // Rounds down to whole cycles. With cycleDays 4 and 10 days elapsed it jumps 8 days, which
        // lands two days before today and has passed, so one more cycle makes it 12.
        calendar.add(Calendar.DAY_OF_MONTH, (int) (days / cycleDays * cycleDays));
        if (calendar.getTimeInMillis() <= now) calendar.add(Calendar.DAY_OF_MONTH, cycleDays);
        return calendar.getTimeInMillis();
    }

    /**
     * 周期闹钟所有工作日中最近的响铃时间，没有工作日时返回 -1。
     *
     * @param isQueryStored 是否优先使用已记录的响铃时间（例如贪睡后的时间）
     */
    public static long cycleMinTime(AlarmInfo alarmInfo, boolean isQueryStored) {
        if (alarmInfo.cycleAlarmInfos == null) return -1;
        // Iterates a copy of the list; its size, rest days included, serves as the cycle length.
        List<CycleAlarmInfo> cycleAlarmInfos = new ArrayList<>(alarmInfo.cycleAlarmInfos);
        long minTime = -1;
        for (CycleAlarmInfo info : cycleAlarmInfos) {
            if (info.getWorkStatus() != CycleAlarmInfo.STATUS_WORK) continue;
            long time = -1;
            if (isQueryStored) {
                // Only when isQueryStored is set is the time stored under the cycle action and
                // this day's id tried first; -1 means nothing is stored.
                time = Utils.queryAlarmTime("com.dalridor.alarm.alarm.cycle.clock", info.getCycleAlarmId());
            }
            if (time == -1) {
                time = calculateTimeInMillis(alarmInfo, info, cycleAlarmInfos.size());
            }
            if (minTime == -1 || time < minTime) minTime = time;
        }
        // With no working day the loop never assigns, so -1 is returned.
        return minTime;
    }

    /**
     * 闹钟下次响铃的时间：优先用已记录的时间，没有再计算
     */
    public static long alarmIntervalTime(AlarmInfo alarmInfo) {
        if (alarmInfo.getAlarmType() == AlarmInfo.ALARM_TYPE_CYCLE) {
            return cycleMinTime(alarmInfo, true);
        }
        // A time stored under the ordinary alarm action and id wins; -1 means none is stored, and
        // the time is computed instead.
        long time = Utils.queryAlarmTime("com.dalridor.alarm.alarm.clock", alarmInfo.getAlarmId());
        return time == -1 ? calculateTimeInMillis(alarmInfo) : time;
    }

    /**
     * 是否只响一次（weeks 为空或为 "-1"）
     */
    public static boolean isOnceAlarm(AlarmInfo alarmInfo) {
        return isOnce(TypeUtils.splitDates(alarmInfo.getWeeks()));
    }

    private static boolean isOnce(int[] weeks) {
        // Only the first element is checked for the once marker.
        return weeks == null || weeks.length == 0 || weeks[0] == AlarmInfo.ALARM_ONCE;
    }

    // timeInMillis 所在日期的 hour:minute:01
    private static Calendar ringCalendar(long timeInMillis, int hour, int minute) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timeInMillis);
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        // Every ring time lands at second 1 of its minute, so 7:30 becomes 07:30:01.000.
        calendar.set(Calendar.SECOND, 1);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar;
    }

    // 日期的序号：同一年月日在 UTC 下的天数，不受夏令时影响
    private static long dayIndex(Calendar calendar) {
        Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        utc.clear();
        utc.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        // UTC midnights lie exactly one day apart, so dividing by DAY_MILLIS gives an exact count
        // of days since the epoch.
        return utc.getTimeInMillis() / DAY_MILLIS;
    }
}

/*
 * Checks the app's next-ring arithmetic for alarms, reminds and driving-limit days. Each assertion
 * builds a record with small helpers, lets AlarmTimeUtils, RemindTimeUtils or LimitTimeUtils
 * compute a time, and compares the result with one of two things. The first is next(), which steps
 * day by day under a DayRule lambda; the second is a fixed time for the limit-rule cases. Limit
 * cases save rules, limit records and holidays through OrmDBUtils, so setUp resets the singletons
 * and database before each test. Alarms are compared to the millisecond at second 1, reminds at
 * second 2 and limits at second 3.
 */
package com.dalridor.xmalarm.alarm;

import com.dalridor.commonlibs.utils.TimeUtils;
import com.dalridor.xmalarm.TestSupport;
import com.dalridor.xmalarm.db.OrmDBUtils;
import com.dalridor.xmalarm.db.dao.AlarmInfo;
import com.dalridor.xmalarm.db.dao.CycleAlarmInfo;
import com.dalridor.xmalarm.db.dao.HolidayInfo;
import com.dalridor.xmalarm.db.dao.LimitInfo;
import com.dalridor.xmalarm.db.dao.LimitRule;
import com.dalridor.xmalarm.db.dao.RemindInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;

/**
 * Next ring times, checked against a brute-force walk from today (expected values never come
 * from the app's own arithmetic). Times of day are kept 3 minutes away from now.
 */
@RunWith(RobolectricTestRunner.class)
public class NextTimeTest {

    /**
     * Predicate that next() applies to each candidate day, written as a lambda per assertion.
     */
    interface DayRule {
        boolean rings(Calendar day);
    }

    @Before
    public void setUp() throws Exception {
        // Tests save rules, limits and holidays, so each one starts with fresh singletons and a
        // new database file.
        TestSupport.reset();
    }

    @Test
    public void nextRingTimesOfAlarmsRemindsAndLimits() throws Exception {
        // Three minutes ahead, so today's slot is still open and today counts whenever its weekday
        // fits. Near midnight the hour wraps: 23:58 gives 00:01, which has already passed today,
        // so next() moves to tomorrow.
        final int[] t = at(3);
        AlarmInfo getUp = alarm(AlarmInfo.ALARM_TYPE_GETUP, "1,3,5", t);
        // Weeks use 1 = Monday, so "1,3,5" rings Monday, Wednesday and Friday.
        assertEquals(next(t, 1, d -> Arrays.asList(1, 3, 5).contains(week(d))), AlarmTimeUtils.calculateTimeInMillis(getUp));

        final Calendar date = day(2);
        // Weeks "-1" makes it a one-off on the chosen date, two days ahead.
        AlarmInfo custom = alarm(AlarmInfo.ALARM_TYPE_CUSTOM, "-1", t);
        custom.setCustomAlarmDate(TimeUtils.getTime(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH)));
        assertEquals(next(t, 1, d -> same(d, date)), AlarmTimeUtils.calculateTimeInMillis(custom));
        // 重复的自定义闹钟从所选日期起按星期响
        Calendar from = day(10);
        final long fromDay = TimeUtils.getTime(from.get(Calendar.YEAR), from.get(Calendar.MONTH), from.get(Calendar.DAY_OF_MONTH));
        custom.setWeeks("2,6");
        custom.setCustomAlarmDate(fromDay);
        // With weeks "2,6" the alarm rings on Tuesdays and Saturdays that fall after fromDay.
        assertEquals(next(t, 1, d -> d.getTimeInMillis() > fromDay && (week(d) == 2 || week(d) == 6)), AlarmTimeUtils.calculateTimeInMillis(custom));

        // 倒班：2 天上班、2 天休息，9 天前开始
        final Calendar start = day(-9);
        AlarmInfo shift = alarm(AlarmInfo.ALARM_TYPE_CYCLE, "-1", t);
        shift.setCustomAlarmDate(start.getTimeInMillis());
        // Saved before its days, which point back to it through alarmInfo.
        OrmDBUtils.saveAlarmInfo(shift);
        List<CycleAlarmInfo> days = new ArrayList<>();
        for (int dayNo = 1; dayNo <= 4; dayNo++) {
            CycleAlarmInfo info = new CycleAlarmInfo();
            info.alarmInfo = shift;
            info.setDayNo(dayNo);
            // Days 1 and 2 are work days and days 3 and 4 rest days, repeating every four days.
            info.setWorkStatus(dayNo <= 2 ? CycleAlarmInfo.STATUS_WORK : CycleAlarmInfo.STATUS_REST);
            info.setHour(t[0]);
            info.setMinute(t[1]);
            days.add(info);
        }
        OrmDBUtils.saveCycleAlarmInfos(days);
        // Re-read after the days are saved, so the calculation runs on the stored record.
        shift = OrmDBUtils.queryAlarmById(shift.getAlarmId());
        // A day index from start modulo 4 below 2 means a work day. Today is 9 days on and 9 % 4 =
        // 1, so it works and the expected time is today at t; days 10 and 11 rest.
        assertEquals(next(t, 1, d -> daysFrom(start, d) % 4 < 2), AlarmTimeUtils.calculateTimeInMillis(shift));

        final int weekday = week(day(2));
        // Weekly remind on the weekday two days ahead.
        assertSecond(next(t, 2, d -> week(d) == weekday), remind(RemindInfo.CYCLE_TYPE_WEEK, String.valueOf(weekday), t));
        final int dayOfMonth = day(5).get(Calendar.DAY_OF_MONTH);
        // Math.min pins a day past a month's end to its last day, so the 31st is expected on the
        // 30th of a 30-day month.
        assertSecond(next(t, 2, d -> d.get(Calendar.DAY_OF_MONTH) == Math.min(dayOfMonth, d.getActualMaximum(Calendar.DAY_OF_MONTH))),
                remind(RemindInfo.CYCLE_TYPE_MONTH, String.valueOf(dayOfMonth), t));
        final Calendar yearly = day(40);
        // Yearly days are written "month.day" with the zero-based Calendar month, so day 5 of the
        // third month is "2.5".
        assertSecond(next(t, 2, d -> d.get(Calendar.MONTH) == yearly.get(Calendar.MONTH) && d.get(Calendar.DAY_OF_MONTH) == yearly.get(Calendar.DAY_OF_MONTH)),
                remind(RemindInfo.CYCLE_TYPE_YEAR, yearly.get(Calendar.MONTH) + "." + yearly.get(Calendar.DAY_OF_MONTH), t));

        // 尾号 3，模式 2（尾号对 5 取余）：周三限行，跳过存储的节假日
        LimitInfo limit = limit("京A12343", String.format("00%02d%02d", t[0], t[1]));
        // Remind times here are "00hhmm", for example "001407" for 14:07. The expected day is the
        // first Wednesday slot, ignoring holidays.
        final long plain = next(t, 3, d -> week(d) == 3);
        // Marks the day of plain as a holiday.
        OrmDBUtils.saveHolidayInfos(Collections.singletonList(new HolidayInfo(TimeUtils.getTimeToSeconds(TimeUtils.SDF_YMD_OOO, plain))));
        // So the limit must move on to the next Wednesday that is not that day, a week later.
        assertSecond(next(t, 3, d -> week(d) == 3 && !TimeUtils.isSameDay(d.getTimeInMillis(), plain)), LimitTimeUtils.calculateTimeInMillis(limit));
    }

    @Test
    public void passedTimesRollToTheNextDayWeekMonthOrYear() throws Exception {
        // Three minutes ago, so today's slot has already passed.
        final int[] t = at(-3);
        final int today = week(Calendar.getInstance());
        // A weekly alarm on today's weekday is therefore due exactly seven days later.
        assertEquals(next(t, 1, d -> week(d) == today), AlarmTimeUtils.calculateTimeInMillis(alarm(AlarmInfo.ALARM_TYPE_GETUP, String.valueOf(today), t)));
        // 单次起床闹钟（以及 weeks 为空）：今天已过则明天
        assertEquals(next(t, 1, d -> true), AlarmTimeUtils.calculateTimeInMillis(alarm(AlarmInfo.ALARM_TYPE_GETUP, "-1", t)));
        // null weeks behave like "-1": tomorrow at t.
        assertEquals(next(t, 1, d -> true), AlarmTimeUtils.calculateTimeInMillis(alarm(AlarmInfo.ALARM_TYPE_GETUP, null, t)));
        // 单次自定义闹钟返回所选日期，即使已经过去
        AlarmInfo custom = alarm(AlarmInfo.ALARM_TYPE_CUSTOM, "-1", t);
        Calendar yesterday = day(-1);
        custom.setCustomAlarmDate(yesterday.getTimeInMillis());
        // Built by hand, because next() never returns a past time; second 1 and zero milliseconds
        // match the alarm format.
        yesterday.set(Calendar.HOUR_OF_DAY, t[0]);
        yesterday.set(Calendar.MINUTE, t[1]);
        yesterday.set(Calendar.SECOND, 1);
        yesterday.set(Calendar.MILLISECOND, 0);
        assertEquals(yesterday.getTimeInMillis(), AlarmTimeUtils.calculateTimeInMillis(custom));

        // A weekly remind on today's passed weekday is likewise seven days on. The "31" monthly
        // remind below expects each month's last day, and if today is that day, next month's.
        assertSecond(next(t, 2, d -> week(d) == today), remind(RemindInfo.CYCLE_TYPE_WEEK, String.valueOf(today), t));
        // 每月 31 日：短的月份在月末提醒
        assertSecond(next(t, 2, d -> d.get(Calendar.DAY_OF_MONTH) == d.getActualMaximum(Calendar.DAY_OF_MONTH)),
                remind(RemindInfo.CYCLE_TYPE_MONTH, "31", t));
        final Calendar now = Calendar.getInstance();
        // Today's month and day with t already passed: the expected time is the same date next
        // year.
        assertSecond(next(t, 2, d -> d.get(Calendar.MONTH) == now.get(Calendar.MONTH) && d.get(Calendar.DAY_OF_MONTH) == now.get(Calendar.DAY_OF_MONTH)),
                remind(RemindInfo.CYCLE_TYPE_YEAR, now.get(Calendar.MONTH) + "." + now.get(Calendar.DAY_OF_MONTH), t));
        // 已过的临时提醒没有下次
        RemindInfo temp = RemindInfo.defaultRemindInfo(RemindInfo.TYPE_TEMP);
        // Reuses yesterday, which was already moved to t above.
        temp.setRemindAlarmDate(yesterday.getTimeInMillis());
        // -1 means there is no next time.
        assertEquals(-1, RemindTimeUtils.calculateTimeInMillis(temp));
    }

    /**
     * The second assertion shows that null remindTimes falls back to the same 07:10 default as an
     * empty string. It also shows that a plate ending in a letter takes tail 4 from the rule built
     * in limit().
     */
    @Test
    public void limitRemindDefaultsTo0710OnTheDayAndUsesTheRuleForLetters() throws Exception {
        // remindTimes 为空时在限行当天 07:10 提醒；尾号 5 或 0 周五限行
        assertSecond(next(new int[]{7, 10}, 3, d -> week(d) == 5), LimitTimeUtils.calculateTimeInMillis(limit("京A12340", "")));
        // 以字母结尾的车牌按规则中的尾号（这里是 4，周四）
        assertSecond(next(new int[]{7, 10}, 3, d -> week(d) == 4), LimitTimeUtils.calculateTimeInMillis(limit("京A1234B", null)));
    }

    @Test
    public void rotatingLimitDayStaysOnWorkdaysAndPairsTails() {
        LimitRule rule = new LimitRule();
        rule.setLimitMode(LimitRule.LIMIT_MODE_ONE);
        // Rotation starts now, with tail 3 as the first number, and shifts every week.
        rule.setShiftStartNumber(3);
        rule.setShiftWeeks(1);
        rule.setShiftStartDate(System.currentTimeMillis());
        for (int week = 0; week < 5; week++) {
            // The L keeps the product long: for week 4, 28 * 86400000 = 2419200000, which exceeds
            // Integer.MAX_VALUE.
            long time = System.currentTimeMillis() + week * 7 * 86400000L;
            for (int tail = 0; tail < 5; tail++) {
                int day = LimitTimeUtils.limitModeOne(rule, "京A1234" + tail, time);
                // Tails n and n + 5 must share a day, and that day must be Monday to Friday (1 to
                // 5).
                assertEquals(day, LimitTimeUtils.limitModeOne(rule, "京A1234" + (tail + 5), time));
                assertEquals(true, day >= 1 && day <= 5);
            }
        }
        // 轮换周数 0 按 1 周算，轮换结束日照样算得出
        rule.setShiftStartDate(System.currentTimeMillis() - 10 * 86400000L);
        long weekly = LimitTimeUtils.cycleEndDate(rule).getTime();
        rule.setShiftWeeks(0);
        // Weeks 0 must give the same end date as weeks 1.
        assertEquals(weekly, LimitTimeUtils.cycleEndDate(rule).getTime());
    }

    @Test
    public void dayBeforeRemindsCountFromTheRestrictedDay() throws Exception {
        LimitRule rule = new LimitRule();
        // In mode two, tails n and n + 5 share a weekday; here tail 1 limits on Monday.
        rule.setLimitMode(LimitRule.LIMIT_MODE_TWO);
        LimitInfo info = LimitInfo.defaultLimitInfo();
        // 尾号 1 周一限行，前一天 21:30 提醒；周日 22:00 已过，下次是下个周日
        info.setCarNum("京A12341");
        // A leading "01" marks the day before, followed by 21:30.
        info.setRemindTimes("012130");
        // Now is a Sunday at 22:00, past that evening's 21:30, so the next remind is the following
        // Sunday, a week later.
        assertSecond(time(2026, 12, 20, 21, 30, 3), LimitTimeUtils.limitRemindTime(rule, info, time(2026, 12, 13, 22, 0, 0)));
        // 每 5 天限行（1、6、11 日…）：1 日的前一天在上个月，当天 07:00 仍在 1 日
        rule.setLimitMode(4);
        info.setRemindTimes("012130,000700");
        // At 00:30 on the 1st, the day-before remind already fell in the previous month, so the
        // same-day 07:00 entry comes next.
        assertSecond(time(2026, 12, 1, 7, 0, 3), LimitTimeUtils.limitRemindTime(rule, info, time(2026, 12, 1, 0, 30, 0)));
        // 每 10 天限行，尾号 0：10、20、30 日；2 月没有 30 日，下次是 3 月 10 日
        rule.setLimitMode(3);
        info.setCarNum("京A12340");
        info.setRemindTimes("000700");
        // From the 25th at 08:00 of a 28-day February, the next tail-0 day is the 10th of the
        // following month.
        assertSecond(time(2027, 3, 10, 7, 0, 3), LimitTimeUtils.limitRemindTime(rule, info, time(2027, 2, 25, 8, 0, 0)));
        // 按周轮换，12 月 7 日（周一）起尾号 1 为周一：尾号 3 本周三、下周四限行；
        // 周二 22:00 已过前一天 21:30，下次是下周三 21:30
        rule.setLimitMode(LimitRule.LIMIT_MODE_ONE);
        rule.setShiftStartNumber(1);
        rule.setShiftWeeks(1);
        // The rotation starts on a Monday at midnight, with tail 1 on Monday that week.
        rule.setShiftStartDate(time(2026, 12, 7, 0, 0, 0));
        info.setCarNum("京A12343");
        info.setRemindTimes("012130");
        // Now is that Tuesday at 22:00. The remind for this Wednesday's limit was due at 21:30 and
        // has passed, and next week tail 3 limits on Thursday, so the remind falls on the
        // Wednesday eight days on.
        assertSecond(time(2026, 12, 16, 21, 30, 3), LimitTimeUtils.limitRemindTime(rule, info, time(2026, 12, 8, 22, 0, 0)));
    }

    @Test
    public void daysToTheRestrictedDayNeedARuleAndRunIntoNextMonth() throws Exception {
        LimitRule rule = new LimitRule();
        rule.setServerId("r12");
        rule.setCityId(12);
        rule.setLimitMode(3);
        // After this save city 12 has a rule, while city 13 has none.
        OrmDBUtils.saveLimitRules(Collections.singletonList(rule));
        LimitInfo info = LimitInfo.defaultLimitInfo();
        info.setCarNum("京A12341");
        // 城市没有限行规则：今天不限行
        info.setCityId(13);
        // With no rule for the city, there is no limit today.
        assertEquals(false, LimitTimeUtils.isTodayLimit(info));
        // 尾号 1：1、11、21 日；12 月 25 日之后是 1 月 1 日
        info.setCityId(12);
        // From the 25th of a 31-day month: 31 - 25 = 6 days to the end, plus 1 to reach the 1st,
        // gives 7.
        assertEquals(7, LimitTimeUtils.limitIntervalDay(info, time(2026, 12, 25, 8, 0, 0)));
        // 尾号 0：2 月没有 30 日，2 月 25 日之后是 3 月 10 日
        info.setCarNum("京A12340");
        // 28 - 25 = 3 days to the end of February, plus 10, gives 13.
        assertEquals(13, LimitTimeUtils.limitIntervalDay(info, time(2027, 2, 25, 8, 0, 0)));
    }

    private static long time(int year, int month1, int day, int hour, int minute, int second) {
        // Milliseconds keep their current value, so results built from these times are compared
        // with assertSecond.
        Calendar calendar = Calendar.getInstance();
        // month1 is one-based, while Calendar months start at 0.
        calendar.set(year, month1 - 1, day, hour, minute, second);
        return calendar.getTimeInMillis();
    }

    private static AlarmInfo alarm(int type, String weeks, int[] time) {
        // Starts from the app defaults and overrides only weeks and time; nothing is saved.
        AlarmInfo info = AlarmInfo.defaultAlarmInfo(type);
        info.setWeeks(weeks);
        info.setHour(time[0]);
        info.setMinute(time[1]);
        return info;
    }

    private static long remind(int cycleType, String days, int[] time) {
        RemindInfo info = RemindInfo.defaultRemindInfo(RemindInfo.TYPE_CYCLE);
        info.setCycleType(cycleType);
        info.setDays(days);
        info.setHour(time[0]);
        info.setMinute(time[1]);
        // Returns the computed time directly; the remind is never saved.
        return RemindTimeUtils.calculateTimeInMillis(info);
    }

    // 北京的模式 2 规则，字母结尾按尾号 4
    private static LimitInfo limit(String carNum, String remindTimes) throws Exception {
        LimitRule rule = new LimitRule();
        rule.setServerId("r11");
        rule.setCityId(11);
        rule.setLimitMode(LimitRule.LIMIT_MODE_TWO);
        rule.setLetterRule(LimitRule.LETTER_RULE_SPECIFIC_NUM);
        rule.setLetterNumber(4);
        // Each call saves the rule again under the same server id and saves a new limit record.
        OrmDBUtils.saveLimitRules(Collections.singletonList(rule));
        LimitInfo info = LimitInfo.defaultLimitInfo();
        info.setCityId(11);
        info.setCarNum(carNum);
        info.setRemindTimes(remindTimes);
        OrmDBUtils.saveLimitInfo(info);
        return info;
    }

    // 独立的预期：从今天起逐日找第一个在 hh:mm:second 晚于现在、且符合规则的日子
    private static long next(int[] time, int second, DayRule rule) {
        long now = System.currentTimeMillis();
        Calendar day = Calendar.getInstance();
        day.set(Calendar.HOUR_OF_DAY, time[0]);
        day.set(Calendar.MINUTE, time[1]);
        day.set(Calendar.SECOND, second);
        day.set(Calendar.MILLISECOND, 0);
        // Using <= skips a slot equal to the current moment. Adding one day at a time keeps
        // hh:mm:ss across month and year ends.
        while (day.getTimeInMillis() <= now || !rule.rings(day)) {
            day.add(Calendar.DAY_OF_MONTH, 1);
        }
        return day.getTimeInMillis();
    }

    // 提醒和限行保留当前的毫秒，按秒比较
    private static void assertSecond(long expected, long actual) {
        assertEquals(TimeUtils.getDate(TimeUtils.SDF_ALL, expected), TimeUtils.getDate(TimeUtils.SDF_ALL, actual));
    }

    // 现在之后 minutes 分钟的时和分
    private static int[] at(int minutes) {
        Calendar time = Calendar.getInstance();
        time.add(Calendar.MINUTE, minutes);
        return new int[]{time.get(Calendar.HOUR_OF_DAY), time.get(Calendar.MINUTE)};
    }

    private static Calendar day(int offset) {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, offset);
        return day;
    }

    // 1=周一 … 7=周日
    private static int week(Calendar day) {
        // Calendar numbers Sunday 1 to Saturday 7. Sunday gives (1 + 5) % 7 + 1 = 7, Monday gives
        // (2 + 5) % 7 + 1 = 1, and Saturday gives (7 + 5) % 7 + 1 = 6.
        return (day.get(Calendar.DAY_OF_WEEK) + 5) % 7 + 1;
    }

    private static boolean same(Calendar a, Calendar b) {
        return TimeUtils.isSameDay(a.getTimeInMillis(), b.getTimeInMillis());
    }

    private static int daysFrom(Calendar start, Calendar day) {
        Calendar walk = (Calendar) start.clone();
        int days = 0;
        // day must not lie before start, or this loop never ends. Here it is always today or
        // later, while start is 9 days back.
        while (!same(walk, day)) {
            walk.add(Calendar.DAY_OF_MONTH, 1);
            days++;
        }
        return days;
    }
}

/*
 * Computes restriction days and the next reminder time for a plate under a city's rule, for five
 * rule modes. Each mode has a pair of functions: one maps the plate's last digit to a weekday or
 * to days of the month, and one moves a Calendar to the next such day and then takes the first
 * configured reminder time after the reference time, via sortRemindTime. limitRemindTime picks the
 * mode and, when the rule exempts holidays, moves the reference time forward a day at a time past
 * stored holidays. Rules and holidays are read through OrmDBUtils, and the text helpers format
 * results with app string resources.
 */
package com.dalridor.xmalarm.alarm;

import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.dalridor.commonlibs.utils.TimeUtils;
import com.dalridor.commonlibs.utils.Utility;
import com.dalridor.xmalarm.R;
import com.dalridor.xmalarm.XMApp;
import com.dalridor.xmalarm.db.OrmDBUtils;
import com.dalridor.xmalarm.db.dao.HolidayInfo;
import com.dalridor.xmalarm.db.dao.LimitInfo;
import com.dalridor.xmalarm.db.dao.LimitRule;
import com.dalridor.xmalarm.utils.TypeUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public final class LimitTimeUtils {

    public LimitTimeUtils() {
    }

    /**
     * Returns the day before the next cycle start that is not earlier than now. It steps from the
     * shift start date in whole cycles of max(shiftWeeks, 1) * 7 days, then goes back one day.
     * Example: start 1 March with 2-week shifts, today 20 March: the date moves to 15 March, then
     * 29 March, and 28 March is returned. If the start date is still in the future, the loop never
     * runs and the day before the start date is returned.
     */
    public static Date cycleEndDate(LimitRule limitRule) {
        long time = limitRule.getShiftStartDate();
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(time);
        // Setting DATE past the month's length relies on Calendar's default lenient mode to roll
        // into the next month.
        while (cal.getTimeInMillis() < System.currentTimeMillis()) {
            // 轮换周数为 0 时按 1 周算，与 limitModeOne 一致
            cal.set(Calendar.DATE, cal.get(Calendar.DATE) + Math.max(limitRule.getShiftWeeks(), 1) * 7);
        }
        cal.set(Calendar.DATE, cal.get(Calendar.DATE) - 1);
        return cal.getTime();
    }

    /**
     * Parses comma-separated entries of at least six characters. The first two characters choose
     * the day: "00" means the day of cal, and anything else means the day before. The next two
     * give the hour, and the rest gives the minute. Example: "000710" gives 07:10:03 on cal's day.
     * Milliseconds are kept from cal. Shorter or empty entries are skipped. A non-numeric hour or
     * minute makes Integer.parseInt throw NumberFormatException. The result is sorted ascending
     * and is empty when the input is empty.
     */
    public static List<Long> sortRemindTime(String remindTimes, Calendar cal) {
        List<Long> times = new ArrayList<>();
        if (!TextUtils.isEmpty(remindTimes)) {
            String[] periodArr = remindTimes.split(",");
            if (periodArr.length != 0) {
                for (String periodStr : periodArr) {
                    if (TextUtils.isEmpty(periodStr) || periodStr.length() < 6) continue;
                    boolean isToday = "00".equals(periodStr.substring(0, 2));
                    int hour = Integer.parseInt(periodStr.substring(2, 4));
                    int minute = Integer.parseInt(periodStr.substring(4));
                    // 每个时间点从限行日算起，不改动传入的日期（前一天可跨月）
                    Calendar day = (Calendar) cal.clone();
                    day.set(Calendar.HOUR_OF_DAY, hour);
                    day.set(Calendar.MINUTE, minute);
                    // The seconds are fixed at 3, so every reminder lands a few seconds past the
                    // minute.
                    day.set(Calendar.SECOND, 3);
                    if (!isToday)
                        day.add(Calendar.DAY_OF_MONTH, -1);
                    times.add(day.getTimeInMillis());
                }
            }
        }
        Collections.sort(times, new Comparator<Long>() {
            @Override
            public int compare(Long lhs, Long rhs) {
                return (int) (lhs - rhs);
            }
        });
        return times;
    }

    /**
     * Builds a human-readable description of when this plate is restricted. It returns an empty
     * string for a null rule, for a plate that fails Utility.carNumIsValid, or for a mode not
     * listed.
     */
    public static String limitExplain(LimitRule limitRule, String carNum) {
        String result = "";
        if (null == limitRule || !Utility.carNumIsValid(carNum))
            return result;
        switch (limitRule.getLimitMode()) {
            case LimitRule.LIMIT_MODE_ONE:
                int week = limitModeOne(limitRule, carNum);
                result = String.format(XMApp.getInstance().getString(R.string.remind_cycle_week), TypeUtils.translateWeek(week));
                int shiftWeek = limitRule.getShiftWeeks();
                // Only mode one appends the shift length, because only that mode rotates weekdays
                // over time.
                result += String.format(XMApp.getInstance().getString(R.string.shift_week), shiftWeek);
                break;
            case LimitRule.LIMIT_MODE_TWO:
                week = limitModeTwo(limitRule, carNum);
                result = String.format(XMApp.getInstance().getString(R.string.remind_cycle_week), TypeUtils.translateWeek(week));
                break;
            case LimitRule.LIMIT_MODE_THREE:
                final int[] days = limitModeThree(limitRule, carNum);
                result = String.format(XMApp.getInstance().getString(R.string.limit_mode_three), days[0], days[1], days[2]);
                break;
            case LimitRule.LIMIT_MODE_FOUR:
                // Mode four lists the month's days joined with commas, for example
                // "4,9,14,19,24,29".
                result = limitDays(limitModeFour(limitRule, carNum));
                break;
            case LimitRule.LIMIT_MODE_FIVE:
                int weekFive = limitModeFive(limitRule, carNum);
                result = String.format(XMApp.getInstance().getString(R.string.remind_cycle_week), TypeUtils.translateWeek(weekFive));
                break;
        }
        return result;
    }

    /**
     * @param limitRule
     * @param limitInfo
     * @return 返回限行提醒时距离当前时间的描述
     */
    public static String limitRemindIntervalStr(LimitRule limitRule, LimitInfo limitInfo) {
        // Returns an empty string when neither a stored alarm nor a computed reminder exists.
        String intervalStr = "";
        long limitRemindTime = limitRemindTime(limitRule, limitInfo);//根据限行规则计算的提醒时间
        long alarmTime = Utils.queryAlarmTime("com.dalridor.alarm.limit.clock", limitInfo.getLimitId());
        // An alarm already stored for this limit id takes precedence over the time recomputed from
        // the rule.
        long remindTime = alarmTime == -1 ? limitRemindTime : alarmTime;
        if (remindTime != -1) {
            long interval = remindTime - System.currentTimeMillis();
            // The interval is truncated to whole minutes before hours and days are derived.
            // Example: 90,061,000 ms is 1501 minutes, which is 25 hours, which is 1 day, 1 hour
            // and 1 minute.
            int minute = (int) (interval / (1 * 60 * 1000));
            int hour = minute / 60;
            int day = hour / 24;
            if (day > 0) {
                hour = hour % 24;
                minute = minute % 60;
                intervalStr = String.format(XMApp.getInstance().getString(R.string.alarm_interval_day_hour), day, hour, minute);
            } else if (hour == 0) {
                if (minute == 0)
                    intervalStr = String.format(XMApp.getInstance().getString(R.string.alarm_not_minute), 1);
                else
                    intervalStr = String.format(XMApp.getInstance().getString(R.string.alarm_interval_minute), minute);
            } else {
                minute = minute % 60;
                intervalStr = String.format(XMApp.getInstance().getString(R.string.alarm_interval_hour), hour, minute);
            }
        }
        return intervalStr;
    }

    /**
     * 根据当前时间，判断什么时候提醒（不需要假期限行时跳过假期）
     *
     * @param limitRule
     * @param limitInfo
     * @return 返回限行提醒时间，millis，无则返回-1
     */
    public static long limitRemindTime(LimitRule limitRule, LimitInfo limitInfo) {
        // The first candidate is computed from now. It is only replaced when it falls on a holiday
        // that the rule exempts.
        long limitRemindTime = limitRemindTime(limitRule, limitInfo, System.currentTimeMillis());

        // Holiday skipping is active only when the rule does not restrict on holidays. A failed
        // holiday query leaves infos null and skips it.
        if (!limitRule.isHolidayNeedLimit()) {
            List<HolidayInfo> infos = null;
            try {
                infos = OrmDBUtils.queryAllLaterHoliday();
            } catch (SQLException e) {
                e.printStackTrace();
            }
            if (null != infos && !infos.isEmpty()) {
                long time = System.currentTimeMillis();
                boolean remindHoliday = isRemindHoliday(limitRemindTime, infos);
                // Each pass moves the reference time one more day and recomputes. The loop stops
                // at the first reminder that does not share a day with any stored holiday.
                while (remindHoliday) {
                    time += 86400000L;
                    limitRemindTime = limitRemindTime(limitRule, limitInfo, time);
                    remindHoliday = isRemindHoliday(limitRemindTime, infos);
                }
            }
        }
        return limitRemindTime;
    }

    /**
     * Returns true when the reminder falls on the same calendar day, as judged by
     * TimeUtils.isSameDay, as any listed holiday.
     */
    private static boolean isRemindHoliday(long limitRemindTime, List<HolidayInfo> infos) {
        for (HolidayInfo info : infos) {
            Long date = info.getHoliday();
            if (TimeUtils.isSameDay(date, limitRemindTime)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 根据当前时间，判断什么时候提醒
     *
     * @param limitRule
     * @param limitInfo
     * @param currentTime
     * @return 返回限行提醒时间，millis，无则返回-1
     */
    public static long limitRemindTime(LimitRule limitRule, LimitInfo limitInfo, long currentTime) {
        // This stays -1 for a limit mode that none of the cases handle.
        long limitRemindTime = -1;
        switch (limitRule.getLimitMode()) {
            case LimitRule.LIMIT_MODE_ONE:
                limitRemindTime = limitRemindIntervalModeOne(limitRule, limitInfo, currentTime);
                break;
            case LimitRule.LIMIT_MODE_TWO:
                limitRemindTime = limitRemindIntervalModeTwo(limitRule, limitInfo, currentTime);
                break;
            case LimitRule.LIMIT_MODE_THREE:
                limitRemindTime = limitRemindIntervalModeThree(limitRule, limitInfo, currentTime);
                break;
            case LimitRule.LIMIT_MODE_FOUR:
                limitRemindTime = limitRemindIntervalModeFour(limitRule, limitInfo, currentTime);
                break;
            case LimitRule.LIMIT_MODE_FIVE:
                limitRemindTime = limitRemindIntervalModeFive(limitRule, limitInfo, currentTime);
                break;
        }
        return limitRemindTime;
    }

    /**
     * 限行日按轮换周期（shiftWeeks）轮换
     *
     * @param limitRule
     * @param carNum
     * @return 返回周几
     */
    public static int limitModeOne(LimitRule limitRule, String carNum) {
        return limitModeOne(limitRule, carNum, System.currentTimeMillis());
    }

    /**
     * Rotates the restricted weekday by one every shift period. weekOrder counts the full shift
     * periods since the shift start date, modulo 5, and the weekday is ((lastNum - startNumber +
     * weekOrder) mod 5) + 1, which is always in 1..5. Example: last digit 3, start number 1,
     * 13-week shifts and 100 days elapsed. Then weekOrder = 100 / 91 = 1, and (3 - 1 + 1) mod 5 =
     * 3, so the method returns 4.
     */
    public static int limitModeOne(LimitRule limitRule, String carNum, long currentTime) {
        int lastNum = LimitTimeUtils.getLastNum(limitRule, carNum);
        long shiftStartDate = limitRule.getShiftStartDate();
        // A currentTime before the shift start gives a negative interval and weekOrder. The
        // normalization below still brings the weekday back into range.
        int interval = (int) ((currentTime - shiftStartDate) / 86400000L);

        int shiftWeeks = limitRule.getShiftWeeks();
        // A shift length of 0 is treated as 1 week, which also avoids dividing by zero.
        shiftWeeks = shiftWeeks == 0 ? 1 : shiftWeeks;
        int weekOrder = interval / (shiftWeeks * 7);
        weekOrder = weekOrder % 5;
        int startNumber = limitRule.getShiftStartNumber();
        int weekDay = lastNum - startNumber + weekOrder;
        // 尾号 n 与 n+5 同一天限行，取模后落在周一到周五
        weekDay = (weekDay % 5 + 5) % 5;
        weekDay = weekDay + 1;
        return weekDay;
    }

    /**
     * 限行日按轮换周期（shiftWeeks）轮换
     *
     * @param limitRule
     * @param limitInfo
     * @return 返回限行提醒时间，millis，无则返回-1
     */
    public static long limitRemindIntervalModeOne(LimitRule limitRule, LimitInfo limitInfo) {
        return limitRemindIntervalModeOne(limitRule, limitInfo, System.currentTimeMillis());
    }

    public static long limitRemindIntervalModeOne(LimitRule limitRule, LimitInfo limitInfo, long currentTime) {
        String carNum = limitInfo.getCarNum();
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(currentTime);
        // The weekday is computed for currentTime because the rotation may give a different day in
        // another week.
        int weekLimit = limitModeOne(limitRule, carNum, currentTime);
        int currentWeek = TimeUtils.getWeek(cal);
        // When this week's restricted day has passed, the target is computed from next week's
        // rotation rather than by adding 7 days.
        if (currentWeek > weekLimit) {
            setModeOneNextDay(limitRule, carNum, cal, currentWeek, currentTime);
        } else {
            cal.set(Calendar.DATE, cal.get(Calendar.DATE) + (weekLimit - currentWeek));
        }
        long remindTime = limitRemindTime(limitInfo, cal, currentTime);
        // This also runs when no reminder time is left on the target day, because the -1 returned
        // in that case is less than currentTime.
        if (remindTime < currentTime) {
            // setModeOneNextDay 从今天起算
            cal.setTimeInMillis(currentTime);
            setModeOneNextDay(limitRule, carNum, cal, currentWeek, currentTime);
            remindTime = limitRemindTime(limitInfo, cal, currentTime);
        }
        return remindTime;
    }

    /**
     * Moves cal to next week's restricted day, using the rotation one week ahead. The shift (7 -
     * currentWeek) + weekday assumes currentWeek is the last day of a 7-day week when it equals 7.
     * Example: currentWeek 6 and next week's weekday 2 give 3 days ahead.
     */
    private static void setModeOneNextDay(LimitRule limitRule, String carNum, Calendar cal, int currentWeek, long currentTime) {
        int weekLimitNextWeek = limitModeOne(limitRule, carNum, currentTime + 604800000L);
        int intervalDays = (7 - currentWeek) + weekLimitNextWeek;
        cal.set(Calendar.DATE, cal.get(Calendar.DATE) + intervalDays);
    }

    /**
     * 尾号对5取余对应周几限行
     *
     * @param limitRule
     * @param carNum
     * @return 返回周几
     */
    public static int limitModeTwo(LimitRule limitRule, String carNum) {
        // Maps the last digit to a weekday from 1 to 5, so n and n+5 share a day. Example: 1 and 6
        // give 1, and 5 and 0 give 5.
        int weekOrder = 0;
        int lastNum = LimitTimeUtils.getLastNum(limitRule, carNum);
        lastNum = lastNum < 5 ? (lastNum + 5) : lastNum;
        weekOrder = lastNum % 5;
        weekOrder = weekOrder == 0 ? 5 : weekOrder;
        return weekOrder;
    }

    /**
     * 尾号对5取余对应周几限行
     *
     * @param limitRule
     * @param limitInfo
     * @return 返回限行提醒时间，millis，无则返回-1
     */
    public static long limitRemindIntervalModeTwo(LimitRule limitRule, LimitInfo limitInfo) {
        return limitRemindIntervalModeTwo(limitRule, limitInfo, System.currentTimeMillis());
    }

    public static long limitRemindIntervalModeTwo(LimitRule limitRule, LimitInfo limitInfo, long currentTime) {
        String carNum = limitInfo.getCarNum();
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(currentTime);
        // The weekday is fixed for this mode, so no reference time is needed.
        int weekLimit = limitModeTwo(limitRule, carNum);
        int currentWeek = TimeUtils.getWeek(cal);
        if (currentWeek > weekLimit) {
            int intervalDays = (7 - currentWeek) + weekLimit;
            cal.set(Calendar.DATE, cal.get(Calendar.DATE) + intervalDays);
        } else {
            cal.set(Calendar.DATE, cal.get(Calendar.DATE) + (weekLimit - currentWeek));
        }
        long remindTime = limitRemindTime(limitInfo, cal, currentTime);
        if (remindTime < currentTime) {
            // The fallback is the same weekday one week later, counted from the day cal already
            // points to.
            cal.set(Calendar.DATE, cal.get(Calendar.DATE) + 7);
            remindTime = limitRemindTime(limitInfo, cal, currentTime);
        }
        return remindTime;
    }

    /**
     * 例如：3个限行日，10天为一个间隔
     *
     * @param limitRule
     * @param carNum
     * @return 返回样例
     * 尾号为9：9 19 29
     * 尾号为0：10 20 30
     */
    public static int[] limitModeThree(LimitRule limitRule, String carNum) {
        int lastNum = LimitTimeUtils.getLastNum(limitRule, carNum);
        // Digit 0 maps to the 10th, 20th and 30th. Any other digit n maps to n, n+10 and n+20.
        return lastNum == 0 ? new int[]{10, 20, 30} : new int[]{lastNum, lastNum + 10, lastNum + 20};
    }

    /**
     * 例如：3个限行日，10天为一个间隔
     *
     * @param limitRule
     * @param limitInfo
     * @return 返回限行提醒时间，millis，无则返回-1
     */
    public static long limitRemindIntervalModeThree(LimitRule limitRule, LimitInfo limitInfo) {
        return limitRemindIntervalModeThree(limitRule, limitInfo, System.currentTimeMillis());
    }

    public static long limitRemindIntervalModeThree(LimitRule limitRule, LimitInfo limitInfo, long currentTime) {
        String carNum = limitInfo.getCarNum();
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(currentTime);
        int today = cal.get(Calendar.DAY_OF_MONTH);
        int[] days = limitModeThree(limitRule, carNum);
        // The first pass includes today, so a reminder later today on a restricted day is still
        // found.
        int lastDay = findLastDay(today, days, true);
        setModeThreeNextDay(cal, days, lastDay);
        long remindTime = limitRemindTime(limitInfo, cal, currentTime);
        if (remindTime < currentTime) {
            // The second pass looks only at days after today. It is needed when today's reminders
            // have already passed.
            lastDay = findLastDay(today, days, false);
            setModeThreeNextDay(cal, days, lastDay);
            remindTime = limitRemindTime(limitInfo, cal, currentTime);
        }
        return remindTime;
    }

    /**
     * A lastDay of -1 means no restricted day is left this month. Both cases move to the month's
     * first listed day in the next month.
     */
    private static void setModeThreeNextDay(Calendar cal, int[] days, int lastDay) {
        // 本月没有的限行日（如 2 月 30 日）算到下个月
        if (lastDay == -1 || lastDay > cal.getActualMaximum(Calendar.DAY_OF_MONTH)) {
            cal.set(Calendar.MONTH, cal.get(Calendar.MONTH) + 1);
            cal.set(Calendar.DAY_OF_MONTH, days[0]);
        } else {
            cal.set(Calendar.DAY_OF_MONTH, lastDay);
        }
    }

    /**
     * 每5天一个限行日，返回当月的限行日（0 表示无效）
     *
     * @param limitRule
     * @param carNum    返回样例：
     *                  尾号为9：4 9 14 19 24 29
     *                  尾号为0：0 5 10 15 20 25 30
     */
    public static int[] limitModeFour(LimitRule limitRule, String carNum) {
        int lastNum = LimitTimeUtils.getLastNum(limitRule, carNum);
        // Reduces the digit to 0..4, since digits n and n+5 share the same 5-day series.
        lastNum = lastNum >= 5 ? lastNum - 5 : lastNum;
        // Seven slots fit the longest series, 0 to 30. Unused trailing slots stay 0, and 0 is
        // skipped everywhere as a non-day.
        int[] limitDays = new int[7];
        int day = lastNum;
        for (int i = 0; day <= 31; i++) {
            limitDays[i] = day;
            day += 5;
        }
        return limitDays;
    }

    /**
     * 每5天一个限行日
     *
     * @param limitRule
     * @param limitInfo
     * @return 返回限行提醒时间，millis，无则返回-1
     */
    public static long limitRemindIntervalModeFour(LimitRule limitRule, LimitInfo limitInfo) {
        return limitRemindIntervalModeFour(limitRule, limitInfo, System.currentTimeMillis());
    }

    public static long limitRemindIntervalModeFour(LimitRule limitRule, LimitInfo limitInfo, long currentTime) {
        String carNum = limitInfo.getCarNum();
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(currentTime);
        int today = cal.get(Calendar.DAY_OF_MONTH);
        int[] days = limitModeFour(limitRule, carNum);
        int lastDay = findLastDay(today, days, true);
        setModeFourNextDay(cal, days, lastDay);
        long remindTime = limitRemindTime(limitInfo, cal, currentTime);
        if (remindTime < currentTime) {
            lastDay = findLastDay(today, days, false);
            setModeFourNextDay(cal, days, lastDay);
            remindTime = limitRemindTime(limitInfo, cal, currentTime);
        }
        return remindTime;
    }

    private static void setModeFourNextDay(Calendar cal, int[] days, int lastDay) {
        // Falls to the next month when nothing is left this month or the day does not exist in it.
        // A leading 0 is skipped so the month starts on its first real day, for example the 5th.
        if (lastDay == -1 || lastDay > cal.getActualMaximum(Calendar.DAY_OF_MONTH)) {
            cal.set(Calendar.MONTH, cal.get(Calendar.MONTH) + 1);
            cal.set(Calendar.DAY_OF_MONTH, days[0] == 0 ? days[1] : days[0]);
        } else {
            cal.set(Calendar.DAY_OF_MONTH, lastDay);
        }
    }

    /**
     * Scans the days in ascending order and returns the first one that is at or after today
     * (hasToday) or strictly after today. It skips 0 entries and returns -1 when none is found.
     */
    private static int findLastDay(int today, int[] days, boolean hasToday) {
        int lastDay = -1;
        for (int i = 0, len = days.length; i < len; i++) {
            if (days[i] == 0)
                continue;
            if (hasToday) {
                if (days[i] >= today) {//本月内今天或之后的第一个限行日
                    lastDay = days[i];
                    break;
                }
            } else {//今天之后的第一个限行日，不含今天
                if (days[i] > today) {
                    lastDay = days[i];
                    break;
                }
            }
        }
        return lastDay;
    }

    /**
     * 尾号n与10-n在同一天限行
     *
     * @param limitRule
     * @param carNum
     * @return 返回周几
     */
    public static int limitModeFive(LimitRule limitRule, String carNum) {
        int week = 0;
        int lastNum = LimitTimeUtils.getLastNum(limitRule, carNum);
        // Pairs digit n with 10 - n: 9 gives 1, 8 gives 2, 7 gives 3 and 6 gives 4. Digits 5 and 0
        // both give 5.
        week = lastNum > 5 ? 10 - lastNum : lastNum;
        week = week == 0 ? 5 : week;
        return week;
    }

    /**
     * 尾号n与10-n在同一天限行
     *
     * @param limitRule
     * @param limitInfo
     * @return 返回限行提醒时间，millis，无则返回-1
     */
    public static long limitRemindIntervalModeFive(LimitRule limitRule, LimitInfo limitInfo) {
        return limitRemindIntervalModeFive(limitRule, limitInfo, System.currentTimeMillis());
    }

    public static long limitRemindIntervalModeFive(LimitRule limitRule, LimitInfo limitInfo, long currentTime) {
        String carNum = limitInfo.getCarNum();
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(currentTime);
        int weekLimit = limitModeFive(limitRule, carNum);
        int currentWeek = TimeUtils.getWeek(cal);
        if (currentWeek > weekLimit) {
            int intervalDays = (7 - currentWeek) + weekLimit;
            cal.set(Calendar.DATE, cal.get(Calendar.DATE) + intervalDays);
        } else {
            cal.set(Calendar.DATE, cal.get(Calendar.DATE) + (weekLimit - currentWeek));
        }
        long remindTime = limitRemindTime(limitInfo, cal, currentTime);
        if (remindTime < currentTime) {
            cal.set(Calendar.DATE, cal.get(Calendar.DATE) + 7);
            remindTime = limitRemindTime(limitInfo, cal, currentTime);
        }
        return remindTime;
    }

    /**
     * Applies the plate's reminder times to the restricted day held in cal. It returns the
     * earliest one strictly after currentTime, or -1 if every one has passed.
     */
    private static long limitRemindTime(LimitInfo limitInfo, Calendar cal, long currentTime) {
        String remindTimes = limitInfo.getRemindTimes();
        // With no configured times, the default is 07:10 on the restricted day itself.
        remindTimes = TextUtils.isEmpty(remindTimes) ? "000710" : remindTimes;
        List<Long> times = sortRemindTime(remindTimes, cal);
        for (Long time : times) {
            if (time > currentTime) {
                return time;
            }
        }
        return -1;
    }

    /**
     * Joins the non-zero days with commas and removes the trailing comma. If all entries are 0,
     * the result is empty.
     */
    public static String limitDays(int[] limitDays) {
        StringBuilder sb = new StringBuilder();
        for (int day : limitDays) {
            if (day == 0) {
                continue;
            }
            sb.append(day).append(",");
        }
        if (sb.length() > 0) {
            sb.deleteCharAt(sb.length() - 1);
        }
        return sb.toString();
    }

    /**
     * 返回最后一位车牌号
     *
     * @param limitRule
     * @param carNum    车牌号，可能以字母或者数字结尾（按字母规则时，以字母结尾则使用规则中的字母对应尾号）
     * @return
     */
    public static int getLastNum(LimitRule limitRule, String carNum) {
        int lastNum = -1;
        if (limitRule.getLetterRule() == LimitRule.LETTER_RULE_SPECIFIC_NUM) {
            if (!Character.isDigit(carNum.charAt(carNum.length() - 1))) {
                lastNum = limitRule.getLetterNumber();
            } else {
                lastNum = LimitTimeUtils.getLastNum(carNum);
            }
        } else {
            lastNum = LimitTimeUtils.getLastNum(carNum);
        }
        return lastNum;
    }

    /**
     * 返回最后一位可用的数字
     *
     * @param carNum 车牌号，可以用于判断的数字，不存在返回-1
     * @return
     */
    public static int getLastNum(String carNum) {
        // Scans from the end, so the rightmost digit wins. Example: a plate whose last characters
        // are "3A" gives 3. The result is -1 when the plate has no digit.
        int lastNum = -1;
        for (int i = carNum.length() - 1; i >= 0; i--) {
            char c = carNum.charAt(i);
            if (Character.isDigit(c)) {
                lastNum = Integer.parseInt(Character.toString(c));
                break;
            }
        }
        return lastNum;
    }

    /**
     * Returns -1 when limitInfo is null or no rule can be loaded for its city. Otherwise it
     * returns the holiday-aware reminder time.
     */
    public static long calculateTimeInMillis(LimitInfo limitInfo) {
        if (null != limitInfo) {
            LimitRule limitRule = loadLimitRule(limitInfo.getCityId());
            if (null != limitRule) {
                return limitRemindTime(limitRule, limitInfo);
            }
        }
        return -1;
    }

    /**
     * @return 距离限行日的天数，今天限行为 0；无规则、车牌或未知模式时为 -1
     */
    public static int limitIntervalDay(LimitInfo limitInfo, long time) {
        int days = -1;
        if (null != limitInfo) {
            String carNum = limitInfo.getCarNum();
            int cityId = limitInfo.getCityId();
            // A city id of -1 or an empty plate leaves the result at -1.
            if (!TextUtils.isEmpty(carNum) && cityId != -1) {
                LimitRule limitRule = loadLimitRule(cityId);
                if (null != limitRule) {
                    int limitDate = -1;
                    int[] limitDays = null;
                    switch (limitRule.getLimitMode()) {
                        case LimitRule.LIMIT_MODE_ONE:
                            limitDate = limitModeOne(limitRule, carNum);
                            break;
                        case LimitRule.LIMIT_MODE_TWO:
                            limitDate = limitModeTwo(limitRule, carNum);
                            break;
                        case LimitRule.LIMIT_MODE_THREE:
                            limitDays = limitModeThree(limitRule, carNum);
                            break;
                        case LimitRule.LIMIT_MODE_FOUR:
                            limitDays = limitModeFour(limitRule, carNum);
                            break;
                        case LimitRule.LIMIT_MODE_FIVE:
                            limitDate = limitModeFive(limitRule, carNum);
                            break;
                    }
                    if (limitDate != -1) {
                        // The weekday modes count from the current day through
                        // TimeUtils.getWeek(), while the day-of-month modes below use the passed
                        // time. Example: today 5 and limit day 2 give (7 - 5) + 2 = 4 days.
                        int todayOfWeek = TimeUtils.getWeek();
                        days = 0;
                        if (todayOfWeek != limitDate) {
                            if (todayOfWeek < limitDate) {
                                days = limitDate - todayOfWeek;
                            } else {
                                days = (7 - todayOfWeek) + limitDate;
                            }
                        }
                    } else if (null != limitDays) {
                        Calendar calendar = Calendar.getInstance();
                        calendar.setTimeInMillis(time);
                        int today = calendar.get(Calendar.DAY_OF_MONTH);
                        int lastDay = LimitTimeUtils.findLastDay(today, limitDays, true);
                        int maxDay = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
                        // 本月已无限行日时，数到下个月的第一个限行日
                        if (lastDay == -1 || lastDay > maxDay) {
                            // Counts the days left in this month plus the next month's first
                            // non-zero restricted day. Example: on the 31st of a 31-day month in
                            // mode three, the result is 0 + 10 = 10.
                            days = maxDay - today + LimitTimeUtils.findLastDay(0, limitDays, false);
                        } else {
                            days = lastDay - today;
                        }
                    }
                }
            }
        }
        return days;
    }

    @Nullable
    private static LimitRule loadLimitRule(int cityId) {
        // A failed query is only logged, and the method returns null, so every caller must handle
        // a missing rule.
        LimitRule limitRule = null;
        try {
            limitRule = OrmDBUtils.queryLimitRuleByCityId(cityId);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return limitRule;
    }

    public static boolean isTodayLimit(LimitInfo limitInfo) {
        // Today counts as restricted only when the day interval is 0 and today is not a holiday
        // that the rule exempts.
        boolean isTodayLimit = LimitTimeUtils.limitIntervalDay(limitInfo, System.currentTimeMillis()) == 0;
        boolean isHoliday = false;
        if (null != limitInfo) {
            LimitRule limitRule = LimitTimeUtils.loadLimitRule(limitInfo.getCityId());
            if (null != limitRule) {
                isHoliday = isPassHoliday(limitRule, System.currentTimeMillis());
            }
        }
        return isTodayLimit && !isHoliday;
    }

    /**
     * Returns false when the rule restricts on holidays or when the holiday query fails. Otherwise
     * it returns true if currentTime shares a calendar day with any stored holiday.
     */
    public static boolean isPassHoliday(LimitRule limitRule, long currentTime) {
        if (limitRule.isHolidayNeedLimit())
            return false;
        List<HolidayInfo> holidayInfos = null;
        try {
            holidayInfos = OrmDBUtils.queryAllLaterHoliday();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        if (null != holidayInfos && !holidayInfos.isEmpty()) {
            for (HolidayInfo info : holidayInfos) {
                Long holiday = info.getHoliday();
                if (TimeUtils.isSameDay(currentTime, holiday)) {
                    return true;
                }
            }
        }
        return false;
    }
}

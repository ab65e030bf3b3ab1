/*
 * Formats epoch milliseconds, splits them into fields, builds midnight timestamps and counts the
 * time left until a target, all in the default time zone. Each call creates its own
 * SimpleDateFormat or Calendar, so no formatter state is shared between threads. Months are
 * zero-based like Calendar.MONTH, while getWeek returns 1 for Monday through 7 for Sunday.
 */
package com.dalridor.commonlibs.utils;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 时间工具类，使用本地时区。
 * 格式常量是SimpleDateFormat的pattern，每次调用新建SimpleDateFormat(会在子线程调用)。
 * 月份一律从0开始(与Calendar.MONTH相同)。
 */
public class TimeUtils {
    public static final String SDF_ALL = "yyyy-MM-dd HH:mm:ss";
    public static final String SDF_HM = "HH:mm";
    public static final String SDF_MD_CN = "MM月dd日";
    public static final String SDF_YMD_CN = "yyyy年MM月dd日";
    public static final String SDF_YMD_POINT = "yyyy.MM.dd";
    public static final String SDF_YMDHM_POINT = "yyyy.MM.dd HH:mm";
    /** 只含日期，配合getTimeToSeconds把时间截到当天零点 */
    public static final String SDF_YMD_OOO = "yyyy-MM-dd";

    private static SimpleDateFormat format(String fmt) {
        return new SimpleDateFormat(fmt, Locale.getDefault());
    }

    private static Calendar calendar(long millis) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(millis);
        return cal;
    }

    /**
     * 按格式把毫秒时间转为字符串
     */
    public static String getTime(String fmt, long millis) {
        return format(fmt).format(new Date(millis));
    }

    public static String getTime(String fmt, Date date) {
        return format(fmt).format(date);
    }

    /**
     * 同getTime(String, long)
     */
    public static String getDate(String fmt, long millis) {
        return getTime(fmt, millis);
    }

    /**
     * 某天零点的毫秒值
     *
     * @param month 月份，从0开始
     */
    public static long getTime(int year, int month, int day) {
        Calendar cal = Calendar.getInstance();
        // clear() zeroes hour, minute, second and millisecond, which getInstance would otherwise
        // fill with the current time of day; month 0 is January.
        cal.clear();
        cal.set(year, month, day);
        return cal.getTimeInMillis();
    }

    /**
     * 按格式格式化后再解析回来，得到截断后的时间。
     * 注意：返回的是毫秒(节假日以当天零点的毫秒值保存)，不是秒。
     */
    public static long getTimeToSeconds(String fmt, long millis) {
        SimpleDateFormat sdf = format(fmt);
        // Formatting drops the fields the pattern lacks, and parsing fills them with zero. So
        // SDF_YMD_OOO truncates to local midnight, and SDF_HM keeps only the hour and minute on
        // the epoch day.
        return sdf.parse(sdf.format(new Date(millis)), new ParsePosition(0)).getTime();
    }

    public static int getYear(long millis) {
        return calendar(millis).get(Calendar.YEAR);
    }

    /**
     * 月份，从0开始
     */
    public static int getMonth(long millis) {
        return calendar(millis).get(Calendar.MONTH);
    }

    /**
     * 当月第几天，1-31
     */
    public static int getDate(long millis) {
        return calendar(millis).get(Calendar.DAY_OF_MONTH);
    }

    public static int getHour(long millis, boolean is24h) {
        // HOUR is the 12-hour field, running 0 to 11, so noon and midnight both read 0;
        // HOUR_OF_DAY runs 0 to 23.
        return calendar(millis).get(is24h ? Calendar.HOUR_OF_DAY : Calendar.HOUR);
    }

    public static int getMinutes(long millis) {
        return calendar(millis).get(Calendar.MINUTE);
    }

    /**
     * 当前小时
     */
    public static int getHour(boolean is24h) {
        return getHour(System.currentTimeMillis(), is24h);
    }

    /**
     * 当前分钟
     */
    public static int getMinute() {
        return getMinutes(System.currentTimeMillis());
    }

    public static int getCurrentYear() {
        return getYear(System.currentTimeMillis());
    }

    /**
     * 当前月份，从0开始
     */
    public static int getCurrentMonth() {
        return getMonth(System.currentTimeMillis());
    }

    public static int getCurrentDate() {
        return getDate(System.currentTimeMillis());
    }

    /**
     * 今天星期几：1=周一 ... 7=周日
     */
    public static int getWeek() {
        return getWeek(Calendar.getInstance());
    }

    /**
     * 星期几：1=周一 ... 7=周日
     */
    public static int getWeek(Calendar cal) {
        int dayOfWeek = cal.get(Calendar.DAY_OF_WEEK); // 1=周日
        // Calendar numbers Sunday 1 through Saturday 7. Subtracting one and mapping Sunday to 7
        // gives Monday 1 through Sunday 7; Wednesday, which is 4, becomes 3.
        return dayOfWeek == Calendar.SUNDAY ? 7 : dayOfWeek - 1;
    }

    /**
     * 某月的天数
     *
     * @param month 月份，从0开始；12表示下一年1月(Calendar宽松计算)
     */
    public static int getMaxDate(int year, int month) {
        Calendar cal = Calendar.getInstance();
        cal.clear();
        // getActualMaximum accounts for leap years, so February gives 28 or 29 depending on the
        // year.
        cal.set(year, month, 1);
        return cal.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    /**
     * 是否为同一天
     */
    public static boolean isSameDay(long time1, long time2) {
        Calendar cal1 = calendar(time1);
        Calendar cal2 = calendar(time2);
        // Compares year and day-of-year in the local zone rather than the millisecond difference,
        // so 23:59 and 00:01 on the next day count as different days though they are two minutes
        // apart.
        return cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR)
                && cal1.get(Calendar.DAY_OF_YEAR) == cal2.get(Calendar.DAY_OF_YEAR);
    }

    /**
     * 距目标时间还有多久
     *
     * @return {天, 小时, 分钟}；目标时间已过时返回null
     */
    public static int[] getTimeInterval(long target) {
        // A target equal to now yields {0, 0, 0}; only a target in the past gives null.
        long interval = target - System.currentTimeMillis();
        if (interval < 0) {
            return null;
        }
        // Integer division drops the remainders. For 90061000 ms left: 1501 minutes, then 25
        // hours, then 1 day, giving {1, 25 % 24 = 1, 1501 % 60 = 1}.
        int minute = (int) (interval / (60 * 1000));
        int hour = minute / 60;
        int day = hour / 24;
        return new int[]{day, hour % 24, minute % 60};
    }
}

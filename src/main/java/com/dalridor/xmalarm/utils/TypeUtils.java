/*
 * Turns alarm and reminder records into the text the UI shows: type labels, repeat descriptions,
 * time-until-ring text, clock times and limit-reminder times. All strings come from resources
 * through the XMApp instance. Day lists are comma-separated numbers that splitDates parses and
 * sorts, and week numbers are 1-based indexes into the ring_weeks array, read through
 * translateWeek. Interval text takes a target time in milliseconds, either computed by
 * AlarmTimeUtils or RemindTimeUtils or read back through Utils.queryAlarmTime.
 */
package com.dalridor.xmalarm.utils;

import android.content.Context;
import android.text.TextUtils;

import com.dalridor.commonlibs.utils.TimeUtils;
import com.dalridor.xmalarm.R;
import com.dalridor.xmalarm.XMApp;
import com.dalridor.xmalarm.alarm.AlarmTimeUtils;
import com.dalridor.xmalarm.alarm.RemindTimeUtils;
import com.dalridor.xmalarm.alarm.Utils;
import com.dalridor.xmalarm.db.dao.AlarmInfo;
import com.dalridor.xmalarm.db.dao.RemindInfo;

import java.util.Arrays;
import java.util.Calendar;

public final class TypeUtils {

    //闹钟类型
    public static String alarmTypeStr(int alarmType) {
        String tips;
        // Unknown types fall back to the custom alarm label.
        switch (alarmType) {
            case AlarmInfo.ALARM_TYPE_GETUP:
                tips = XMApp.getInstance().getString(R.string.get_up_alarm);
                break;
            case AlarmInfo.ALARM_TYPE_CYCLE:
                tips = XMApp.getInstance().getString(R.string.cycle_alarm);
                break;
            case AlarmInfo.ALARM_TYPE_CUSTOM:
                tips = XMApp.getInstance().getString(R.string.custom_alarm);
                break;
            default:
                tips = XMApp.getInstance().getString(R.string.custom_alarm);
                break;
        }
        return tips;
    }

    public static String remindTypeStr(int remindType) {
        String tips;
        switch (remindType) {
            case RemindInfo.TYPE_CYCLE:
                tips = XMApp.getInstance().getString(R.string.cycle_remind);
                break;
            case RemindInfo.TYPE_TEMP:
                tips = XMApp.getInstance().getString(R.string.temp_remind);
                break;
            case RemindInfo.TYPE_WAIT_ITEM:
                tips = XMApp.getInstance().getString(R.string.wait_items);
                break;
            default:
                tips = XMApp.getInstance().getString(R.string.cycle_alarm);
                break;
        }
        return tips;
    }


    /**
     * Temporary reminders show their date. Cyclic reminders describe their repeat from the days
     * string: a week number, a day of the month, or "month.day" for yearly repeats. Any other type
     * gives an empty string.
     */
    public static String alarmExplainStr(RemindInfo remindInfo) {
        String explainStr = "";
        if (remindInfo.getRemindType() == RemindInfo.TYPE_TEMP) {
            long remindAlarmTime = remindInfo.getRemindDate();
            explainStr = TimeUtils.getTime(TimeUtils.SDF_YMD_POINT, remindAlarmTime);
        } else if (remindInfo.getRemindType() == RemindInfo.TYPE_CYCLE) {
            String days = remindInfo.getDays();
            if (remindInfo.getCycleType() == RemindInfo.CYCLE_TYPE_WEEK) {
                int week = Utils.parseIntSafely(days);
                explainStr = String.format(XMApp.getInstance().getString(R.string.remind_cycle_week), translateWeek(week));
            } else if (remindInfo.getCycleType() == RemindInfo.CYCLE_TYPE_MONTH) {
                int date = Utils.parseIntSafely(days);
                explainStr = String.format(XMApp.getInstance().getString(R.string.remind_cycle_month), date);
            } else if (remindInfo.getCycleType() == RemindInfo.CYCLE_TYPE_YEAR) {
                // Yearly days are stored as month.day with a zero-based month, hence the month + 1
                // below: "0.15" is shown as month 1, day 15.
                String[] mdArr = days.split("\\.");
                if (mdArr.length == 0) return "";
                int month = Integer.parseInt(mdArr[0]);
                int day = Integer.parseInt(mdArr[1]);
                explainStr = String.format(XMApp.getInstance().getString(R.string.remind_cycle_year), month + 1, day);
            }
        }
        return explainStr;
    }

    /**
     * 闹钟的说明
     */
    public static String alarmExplainStr(int alarmType, String days, int cycleDay) {
        String explainStr = "";
        // Getup and custom alarms describe their weekdays; every other type shows the cycle length
        // from cycleDay.
        if (alarmType == AlarmInfo.ALARM_TYPE_GETUP || alarmType == AlarmInfo.ALARM_TYPE_CUSTOM) {
            explainStr = days;
            int[] week = splitDates(explainStr);
            if (week == null || week.length == 0) return "";
            // After sorting, the smallest value equal to ALARM_ONCE marks a one-time alarm.
            if (week[0] == AlarmInfo.ALARM_ONCE) {
                explainStr = XMApp.getInstance().getString(R.string.alarm_once);
            } else if (week[week.length - 1] - week[0] == week.length - 1) {//每天，工作日等有规律的
                // Within a run, seven days gives the every-day label, five starting at day 1 gives
                // the work-day label, one day is named on its own, and any other run is shown as
                // its first to its last day.
                if (week.length == 7) {
                    explainStr = XMApp.getInstance().getString(R.string.every_day);
                } else if (week.length == 5 && week[0] == 1) {
                    explainStr = XMApp.getInstance().getString(R.string.work_day);
                } else if (week.length == 1) {
                    explainStr = String.format(XMApp.getInstance().getString(R.string.ring_flag_week), translateWeek(week[0]));
                } else {
                    explainStr = String.format(XMApp.getInstance().getString(R.string.alarm_explain), translateWeek(week[0]), translateWeek(week[week.length - 1]));
                }
            } else {//无规律
                String[] ringWeeks = XMApp.getInstance().getResources().getStringArray(R.array.ring_weeks);
                StringBuilder sb = new StringBuilder();
                for (int w : week) {
                    // Values outside 1 to the array length are skipped, and the comma after the
                    // last name is removed below.
                    if (w > 0) {
                        if (w <= ringWeeks.length){
                            String weekStr = ringWeeks[w - 1];
                            sb.append(weekStr).append(",");
                        }
                    }
                }
                if (sb.length() > 0) {
                    sb = sb.deleteCharAt(sb.length() - 1);
                }
                explainStr = String.format(XMApp.getInstance().getString(R.string.ring_flag_week), sb.toString());
            }
        } else {
            explainStr = String.format(XMApp.getInstance().getString(R.string.alarm_cycle_explain), cycleDay);
        }
        return explainStr;
    }


    public static String alarmIntervalStr(AlarmInfo alarmInfo) {
        long timeInMillis = AlarmTimeUtils.alarmIntervalTime(alarmInfo);
        return alarmIntervalStr(timeInMillis);
    }

    public static String remindIntervalStr(RemindInfo remindInfo) {
        String intervelStr = "";
        // A temporary reminder's target is its alarm date with the reminder's hour and minute
        // applied. A result from queryAlarmTime other than -1 replaces that target, and a target
        // already in the past gives the has-passed label.
        if (remindInfo.getRemindType() == RemindInfo.TYPE_TEMP) {
            long remindAlarmTime = remindInfo.getRemindAlarmDate();
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(remindAlarmTime);
            calendar.set(Calendar.HOUR_OF_DAY, remindInfo.getHour());
            calendar.set(Calendar.MINUTE, remindInfo.getMinute());
            remindAlarmTime = calendar.getTimeInMillis();
            long nextAlarmTime = Utils.queryAlarmTime("com.dalridor.alarm.remind.clock", remindInfo.getRemindId());
            if (nextAlarmTime != -1) {
                remindAlarmTime = nextAlarmTime;
            }
            if (remindAlarmTime < System.currentTimeMillis()) {
                intervelStr = XMApp.getInstance().getString(R.string.remind_has_pass);
            } else {
                intervelStr = alarmIntervalStr(remindAlarmTime);
            }
        } else {
            // Cyclic reminders use the queried time and fall back to RemindTimeUtils when it is
            // -1; no past check is made here.
            long alarmTime = Utils.queryAlarmTime("com.dalridor.alarm.remind.clock", remindInfo.getRemindId());
            if (alarmTime == -1) {
                alarmTime = RemindTimeUtils.calculateTimeInMillis(remindInfo);
            }
            intervelStr = alarmIntervalStr(alarmTime);
        }
        return intervelStr;
    }

    /**
     * 距离闹钟的时间
     */
    public static String alarmIntervalStr(long timeInMillis) {
        String intervalStr = "";
        // A null interval is shown as the time-has-passed label; otherwise index 0 holds days, 1
        // hours and 2 minutes.
        int[] interval = TimeUtils.getTimeInterval(timeInMillis);
        if (interval == null) {
            return XMApp.getInstance().getString(R.string.time_has_pass);
        }
        int day = interval[0];
        int hour = interval[1];
        int minute = interval[2];
        if (day > 0) {
            intervalStr = String.format(XMApp.getInstance().getString(R.string.alarm_interval_day_hour), day, hour, minute);
        } else {
            // Zero hours and zero minutes are shown with the value 1, so less than a minute is
            // never shown as zero. For example, 45 minutes uses the minute form, and 2 hours 5
            // minutes uses the hour form.
            if (hour == 0) {
                if (minute == 0) {
                    intervalStr = String.format(XMApp.getInstance().getString(R.string.alarm_not_minute), 1);
                } else {
                    intervalStr = String.format(XMApp.getInstance().getString(R.string.alarm_interval_minute), minute);
                }
            } else {
                intervalStr = String.format(XMApp.getInstance().getString(R.string.alarm_interval_hour), hour, minute);
            }
        }

        return intervalStr;
    }


    public static String alarmTime(int hour, int minute) {
        return String.format(XMApp.getInstance().getString(R.string.alarm_time), hour, minute);
    }

    /**
     * Parses "3,1,5" into the sorted array [1,3,5]; empty or null input gives null. Items are not
     * trimmed, so " 3" or any non-number throws NumberFormatException.
     */
    public static int[] splitDates(String dates) {
        if (TextUtils.isEmpty(dates)) return null;
        String[] dateChars = dates.split(",");
        int[] dateInts = new int[dateChars.length];
        for (int i = 0, len = dateChars.length; i < len; i++) {
            dateInts[i] = Integer.parseInt(dateChars[i]);
        }
        Arrays.sort(dateInts);
        return dateInts;
    }

    /**
     * 1-based: index 1 selects the first entry of ring_weeks, and 0, negative numbers or values
     * past the array give an empty string.
     */
    public static String translateWeek(int index) {
        String week = "";
        String[] weeks = XMApp.getInstance().getResources().getStringArray(R.array.ring_weeks);
        for (int i = 0; i < weeks.length; i++) {
            if (i == index - 1) {
                week = weeks[i];
                break;
            }
        }
        return week;
    }

    //闹钟时间
    public static String alarmTime(AlarmInfo alarmInfo) {
        String hourMinute;
        // Cycle alarms take the hour and minute from the milliseconds returned by
        // AlarmTimeUtils.cycleMinTime, read in the device's default time zone; other types use the
        // stored hour and minute.
        if (alarmInfo.getAlarmType() == AlarmInfo.ALARM_TYPE_CYCLE) {
            long timeMills = AlarmTimeUtils.cycleMinTime(alarmInfo, true);
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(timeMills);
            int hour = calendar.get(Calendar.HOUR_OF_DAY);
            int minute = calendar.get(Calendar.MINUTE);
            hourMinute = alarmTime(hour, minute);
        } else {
            int hour = alarmInfo.getHour();
            int minute = alarmInfo.getMinute();
            hourMinute = alarmTime(hour, minute);
        }
        return hourMinute;
    }

    public static String remindTime(RemindInfo remindInfo) {
        int hour = remindInfo.getHour();
        int minute = remindInfo.getMinute();
        return alarmTime(hour, minute);
    }

    /**
     * 1, 2 and 3 map to Chinese numerals; any other value gives an empty string.
     */
    public static String translate(int position) {
        String value;
        switch (position) {
            case 1:
                value = "一";
                break;
            case 2:
                value = "二";
                break;
            case 3:
                value = "三";
                break;
            default:
                value = "";
                break;
        }
        return value;
    }


    public static String translateLimitRemindTime(Context context, String time) {
        String realTime = "";
        // The string packs a two-digit day offset, a two-digit hour and the rest as minutes. For
        // example, "000830" gives day "00", which uses the today text with 08 and 30, while
        // "010830" or any other non-"00" day uses the yesterday text. Strings shorter than six
        // characters give an empty string.
        if (TextUtils.isEmpty(time) || time.length() < 6) return realTime;
        String day = time.substring(0, 2);
        String hour = time.substring(2, 4);
        String minute = time.substring(4);
        if ("00".equals(day)) {
            realTime = String.format(context.getString(R.string.limit_remind_today), hour, minute);
        } else {
            realTime = String.format(context.getString(R.string.limit_remind_yesterday), hour, minute);
        }
        return realTime;
    }


}

/*
 * Schedules and cancels exact wake-up broadcasts through AlarmManager and mirrors each one as a
 * stored ring time through OrmDBUtils. Setting and cancelling build the same PendingIntent from
 * action, id and flag, so a cancel matches what a set created. The flag shifts the request code,
 * so a second alarm for an id can exist beside the ordinary one.
 */
package com.dalridor.xmalarm.alarm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.dalridor.xmalarm.db.OrmDBUtils;
import com.dalridor.xmalarm.db.dao.AlarmDetailInfo;

import java.sql.SQLException;

/**
 * 系统闹钟的设置与取消。
 * 广播只带 action 和 "alarmId"，由 HeartbeatService 动态注册的 XmmAlarmReceiver 接收。
 */
public final class AlarmManagerUtil {

    /**
     * 同步起床的限行闹钟（isNewAlarm）用的 requestCode 偏移，
     * 这样它不会替换同一 action、同一 id 的普通闹钟
     */
    private static final int NEW_ALARM_REQUEST_OFFSET = 100000;

    private AlarmManagerUtil() {
    }

    public static void setAlarm(Context context, String action, long timeInMillis, int id) {
        setAlarm(context, action, timeInMillis, id, false);
    }

    /**
     * 设置闹钟并记录响铃时间，时间不在将来（包括 -1，表示没有下次）时不设置
     *
     * @param isNewAlarm 是否是同步起床后的那一次限行提醒
     */
    public static void setAlarm(Context context, String action, long timeInMillis, int id, boolean isNewAlarm) {
        // A time that is not in the future, including -1, returns before anything is scheduled or
        // stored, so an earlier alarm for the same id stays in place.
        if (timeInMillis <= System.currentTimeMillis()) return;
        Context appContext = context.getApplicationContext();
        AlarmManager am = (AlarmManager) appContext.getSystemService(Context.ALARM_SERVICE);
        PendingIntent pi = getPendingIntent(appContext, action, id, isNewAlarm);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // From API 23, setExactAndAllowWhileIdle also fires during Doze; on older versions
            // setExact is the exact variant.
            am.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, timeInMillis, pi);
        } else {
            am.setExact(AlarmManager.RTC_WAKEUP, timeInMillis, pi);
        }
        try {
            // The record is written after scheduling; a SQLException is only printed, which leaves
            // the alarm set without its stored time.
            OrmDBUtils.saveAlarmDetailInfo(new AlarmDetailInfo(action, id, timeInMillis));
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public static void cancelAlarm(Context context, String action, int id) {
        cancelAlarm(context, action, id, false);
    }

    /**
     * 取消闹钟并删除它记录的响铃时间
     *
     * @param isCancelNewAlarm 是否同时取消同步起床的那一次限行提醒
     */
    public static void cancelAlarm(Context context, String action, int id, boolean isCancelNewAlarm) {
        Context appContext = context.getApplicationContext();
        AlarmManager am = (AlarmManager) appContext.getSystemService(Context.ALARM_SERVICE);
        // The ordinary alarm is always cancelled and the offset one only on request; either way
        // the stored record is deleted by action and id.
        am.cancel(getPendingIntent(appContext, action, id, false));
        if (isCancelNewAlarm) {
            am.cancel(getPendingIntent(appContext, action, id, true));
        }
        try {
            OrmDBUtils.deleteAlarmDetailByAlarmId(action, id);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    private static PendingIntent getPendingIntent(Context appContext, String action, int id, boolean isNewAlarm) {
        // 只用 action 匹配：动态注册的过滤器没有 data 和 category
        Intent intent = new Intent(action)
                .setPackage(appContext.getPackageName())
                .putExtra("alarmId", id);
        // For id 7 the request code is 7 or 100007, two distinct PendingIntents;
        // FLAG_UPDATE_CURRENT lets a reschedule with the same code reuse the existing
        // PendingIntent and refresh its extras.
        int requestCode = isNewAlarm ? id + NEW_ALARM_REQUEST_OFFSET : id;
        return PendingIntent.getBroadcast(appContext, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }
}

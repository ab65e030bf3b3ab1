/*
 * Schedules or cancels a reminder's alarm under the "com.dalridor.alarm.remind.clock" action,
 * keyed by the remind id. The trigger time comes from RemindTimeUtils.
 */
package com.dalridor.xmalarm.alarm;

import android.content.Context;

import com.dalridor.xmalarm.db.dao.RemindInfo;

public final class RemindUtils {

    public static void createOrUpdateRemind(Context context, RemindInfo remindInfo) {
        createOrCancelRemind(context, remindInfo, false);
    }

    public static void createOrCancelRemind(Context context, RemindInfo remindInfo, boolean isCancel) {
        if (isCancel) {
            // Cancel needs only the action and id, so it works without recomputing a time.
            AlarmManagerUtil.cancelAlarm(context, "com.dalridor.alarm.remind.clock", remindInfo.getRemindId());
        } else {
            // The computed time can be -1 when RemindTimeUtils finds no future trigger, and it is
            // passed on unchanged.
            AlarmManagerUtil.setAlarm(context, "com.dalridor.alarm.remind.clock", RemindTimeUtils.calculateTimeInMillis(remindInfo), remindInfo.getRemindId());
        }
    }
}

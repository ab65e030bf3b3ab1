/*
 * Schedules or cancels system alarms for one AlarmInfo through AlarmManagerUtil, with one action
 * string for cycle alarms and another for single ones. A cycle alarm has one entry per working
 * CycleAlarmInfo, keyed by its cycle id; a single alarm has one entry keyed by the alarm id.
 */
package com.dalridor.xmalarm.alarm;

import android.content.Context;

import com.dalridor.xmalarm.db.dao.AlarmInfo;
import com.dalridor.xmalarm.db.dao.CycleAlarmInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Class    AlarmUtils
 * package  com.dalridor.xmalarm.alarm
 * Desc     管理普通闹钟
 */
public final class AlarmUtils {

    //创建并更新闹钟
    public static void createOrUpdateAlarm(Context context, AlarmInfo alarmInfo) {
        // Same path as cancelling, with isCancel false, so the entry is set.
        createOrCancelAlarm(context, alarmInfo, false);
    }

    /**
     * 管理闹钟
     *
     * @param context
     * @param alarmInfo
     * @param isCancel  是否取消此闹钟
     */
    public static void createOrCancelAlarm(Context context, AlarmInfo alarmInfo, boolean isCancel) {
        if (alarmInfo.getAlarmType() == AlarmInfo.ALARM_TYPE_CYCLE) {  //循环闹钟
            if (alarmInfo.cycleAlarmInfos == null || alarmInfo.cycleAlarmInfos.isEmpty())
                return;
            // Loops over a copy, so changes to the record's list mid-loop do not disturb
            // iteration; the size passed below still reads the record's own list.
            List<CycleAlarmInfo> cycleAlarmInfos = new ArrayList<>(alarmInfo.cycleAlarmInfos);
            for (CycleAlarmInfo cycleAlarmInfo : cycleAlarmInfos) {
                // Entries not in working status are skipped in both modes.
                if (cycleAlarmInfo.getWorkStatus() == CycleAlarmInfo.STATUS_WORK) {
                    if (isCancel) {
                        AlarmManagerUtil.cancelAlarm(context, "com.dalridor.alarm.alarm.cycle.clock", cycleAlarmInfo.getCycleAlarmId());
                        continue;
                    }
                    // The trigger time is derived from the parent alarm, this entry and the total
                    // number of entries.
                    AlarmManagerUtil.setAlarm(context, "com.dalridor.alarm.alarm.cycle.clock",
                            AlarmTimeUtils.calculateTimeInMillis(alarmInfo, cycleAlarmInfo, alarmInfo.cycleAlarmInfos.size()),
                            cycleAlarmInfo.getCycleAlarmId());
                }
            }
        } else {
            if (isCancel) {  //普通闹钟，单个
                AlarmManagerUtil.cancelAlarm(context, "com.dalridor.alarm.alarm.clock", alarmInfo.getAlarmId());
                return;
            }
            AlarmManagerUtil.setAlarm(context, "com.dalridor.alarm.alarm.clock",
                    AlarmTimeUtils.calculateTimeInMillis(alarmInfo), alarmInfo.getAlarmId());
        }
    }
}

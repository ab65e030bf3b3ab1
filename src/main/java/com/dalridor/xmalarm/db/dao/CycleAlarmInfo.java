/*
 * Maps one day of a cycle alarm to a cycleAlarmInfo row, holding its day number, work or rest
 * status and time. The alarmInfo field is a foreign key stored under AlarmInfo's alarmId column,
 * which lets AlarmInfo.cycleAlarmInfos gather these rows; with foreignAutoRefresh the parent alarm
 * is loaded whenever a row is read, and without foreignAutoCreate the parent must already be saved
 * so it has an id.
 */
package com.dalridor.xmalarm.db.dao;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 周期闹钟Info
 *
 */
@DatabaseTable(tableName = CycleAlarmInfo.TABLE_NAME)
public class CycleAlarmInfo {
    public static final String TABLE_NAME = "cycleAlarmInfo";
    public static final String COLUMN_CYCLE_ALARM_ID = "cycleAlarmId";

    /**
     * Values for workStatus; a status that is never set reads as 0, STATUS_WORK.
     */
    public static final int STATUS_WORK = 0;//工作
    public static final int STATUS_REST = 1;//休息

    // 周期闹铃Id
    @DatabaseField(columnName = COLUMN_CYCLE_ALARM_ID, generatedId = true, unique = true)
    private int cycleAlarmId;


    // 表AlarmInfo (外键表)
    @DatabaseField(columnName = AlarmInfo.COLUMN_ALARM_ID, foreign = true, foreignAutoCreate = false, foreignAutoRefresh = true)
    public AlarmInfo alarmInfo;

    // 周期中的第几天
    @DatabaseField(columnName = "dayNo")
    private int dayNo;

    @DatabaseField(columnName = "workStatus")
    private int workStatus;

    @DatabaseField(columnName = "hour")
    private int hour;
    @DatabaseField(columnName = "minute")
    private int minute;

    public int getCycleAlarmId() {
        return cycleAlarmId;
    }

    public void setCycleAlarmId(int cycleAlarmId) {
        this.cycleAlarmId = cycleAlarmId;
    }


    public int getDayNo() {
        return dayNo;
    }

    public void setDayNo(int dayNo) {
        this.dayNo = dayNo;
    }

    public int getWorkStatus() {
        return workStatus;
    }

    public void setWorkStatus(int workStatus) {
        this.workStatus = workStatus;
    }

    public int getHour() {
        return hour;
    }

    public void setHour(int hour) {
        this.hour = hour;
    }

    public int getMinute() {
        return minute;
    }

    public void setMinute(int minute) {
        this.minute = minute;
    }
}

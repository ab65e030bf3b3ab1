/*
 * Persists one reminder as a remindInfo row, adding content, type, cycle, label and time columns
 * to BaseInfo's ring and mode columns. remindType selects cycle, temporary or to-do use, cycleType
 * and days describe the repeat, and remindAlarmDate is kept apart from remindDate.
 * defaultRemindInfo builds an unsaved reminder whose ring depends on the type.
 */
package com.dalridor.xmalarm.db.dao;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.dalridor.xmalarm.R;
import com.dalridor.xmalarm.utils.G;

/**
 * 提醒Info
 */
@DatabaseTable(tableName = RemindInfo.TABLE_NAME)
public class RemindInfo extends BaseInfo {

    public static final String TABLE_NAME = "remindInfo";
    public static final String COLUMN_REMIND_ID = "remindId";
    /**
     * Values for remindType, matching the codes in that field's comment.
     */
    public static final int TYPE_CYCLE = 0;
    public static final int TYPE_TEMP = 1;
    public static final int TYPE_WAIT_ITEM = 2;
    /**
     * Values for cycleType; declared as byte but stored in an int column, and a cycleType that is
     * never set reads as 0, CYCLE_TYPE_WEEK.
     */
    public static final byte CYCLE_TYPE_WEEK = 0;
    public static final byte CYCLE_TYPE_MONTH = 1;
    public static final byte CYCLE_TYPE_YEAR = 2;

    /**
     * Generated on insert, so it is 0 until the DAO creates the row.
     */
    @DatabaseField(columnName = COLUMN_REMIND_ID, generatedId = true, unique = true)
    private int remindId; // 提醒事件
    @DatabaseField(columnName = "remindContent")
    private String remindContent; // 提醒内容

    @DatabaseField(columnName = "cycleType")
    private int cycleType; // 周期循环

    /**
     * Held as one string beside cycleType; this class does not parse it.
     */
    @DatabaseField(columnName = "days")
    private String days; // 周期循环

    @DatabaseField(columnName = "remindName")
    private String remindName; // 提醒标签名称 工作 生活
    @DatabaseField(columnName = "remindType")
    private int remindType; // 提醒类型 周期提醒为0 临时提醒为1 待办事项2

    @DatabaseField(columnName = "remindDate")
    private long remindDate;// 完成日期时间
    @DatabaseField(columnName = "hour")
    private int hour;
    @DatabaseField(columnName = "minute")
    private int minute;
    @DatabaseField(columnName = "remindAlarmDate")
    private long remindAlarmDate;// 绑定的闹钟日期时间

    public int getCycleType() {
        return cycleType;
    }

    public void setCycleType(int cycleType) {
        this.cycleType = cycleType;
    }

    public String getDays() {
        return days;
    }

    public void setDays(String days) {
        this.days = days;
    }

    public long getRemindAlarmDate() {
        return remindAlarmDate;
    }

    public void setRemindAlarmDate(long remindAlarmDate) {
        this.remindAlarmDate = remindAlarmDate;
    }

    public int getRemindId() {
        return remindId;
    }

    public void setRemindId(int remindId) {
        this.remindId = remindId;
    }

    public int getRemindType() {
        return remindType;
    }

    public void setRemindType(int remindType) {
        this.remindType = remindType;
    }

    public String getRemindName() {
        return remindName;
    }

    public void setRemindName(String remindName) {
        this.remindName = remindName;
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

    public long getRemindDate() {
        return remindDate;
    }

    public void setRemindDate(long remindDate) {
        this.remindDate = remindDate;
    }

    public String getRemindContent() {
        return remindContent;
    }

    public void setRemindContent(String remindContent) {
        this.remindContent = remindContent;
    }

    /**
     * 获取默认提醒数据
     *
     * @param remindType 提醒类型
     */
    public static RemindInfo defaultRemindInfo(int remindType) {
        // enable is never set here, so the default reminder keeps 0, which is FALSE, matching the
        // other defaults that set it explicitly.
        RemindInfo info = new RemindInfo();

        // The 9:00 time is independent of remindDate, which is set to the current instant, so hour
        // and minute are not derived from the date fields.
        info.setHour(9);
        info.setMinute(0);
        // Two separate currentTimeMillis calls, so remindDate and remindAlarmDate can differ by a
        // few milliseconds.
        info.setRemindDate(System.currentTimeMillis());
        info.setRemindAlarmDate(System.currentTimeMillis());
        info.setRemindType(remindType);
        info.setAlarmFlag(SOUND_VIBRATOR);
        info.setRingType(RING_TYPE_RAW_RING);
        // Only TYPE_CYCLE gets the first ring; TYPE_TEMP, TYPE_WAIT_ITEM and any other value take
        // the else branch.
        if (remindType == TYPE_CYCLE) {
            info.setRingId(R.raw.limingxuanlv);
            info.setRingName(G.getRawRingName(info.getRingId()));
        } else {
            info.setRingId(R.raw.poxiaozhiying);
            info.setRingName(G.getRawRingName(info.getRingId()));
        }

        return info;
    }

}

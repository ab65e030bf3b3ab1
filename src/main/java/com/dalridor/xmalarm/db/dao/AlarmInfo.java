/*
 * Persists one alarm as a row of the alarmInfo table through ORMLite annotations, inheriting the
 * ring, reminder-mode, enable and user columns from BaseInfo. Plain accessors carry each column,
 * and defaultAlarmInfo builds an unsaved instance whose time, ring and repeat days depend on the
 * alarm type. CycleAlarmInfo rows point back through the alarmId column, and ORMLite gathers them
 * into cycleAlarmInfos when an alarm is read from its DAO.
 */
package com.dalridor.xmalarm.db.dao;

import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;
import com.dalridor.commonlibs.utils.TimeUtils;
import com.dalridor.xmalarm.R;
import com.dalridor.xmalarm.utils.G;
import com.dalridor.xmalarm.utils.TypeUtils;

import java.util.Calendar;

/**
 * 闹钟Info
 *
 */
@DatabaseTable(tableName = AlarmInfo.TABLE_NAME)
public class AlarmInfo extends BaseInfo {
    public static final String TABLE_NAME = "alarmInfo";
    public static final String COLUMN_ALARM_ID = "alarmId";
    public static final String COLUMN_ALARM_TYPE = "alarmType";

    /**
     * Values stored in alarmType; defaultAlarmInfo handles ALARM_TYPE_GETUP and ALARM_TYPE_CYCLE
     * in their own branches and sends every other value, ALARM_TYPE_CUSTOM included, to its last
     * branch.
     */
    public static final int ALARM_TYPE_CYCLE = 1;// 周期性
    public static final int ALARM_TYPE_CUSTOM = 2;// 自定义闹钟
    public static final int ALARM_TYPE_GETUP = 0;// 起床闹钟

    /**
     * 只响一次的闹钟
     */
    public static final int ALARM_ONCE = -1;
    /**
     * Generated by the database on insert, so it stays 0 on a new instance until the DAO creates
     * the row.
     */
    @DatabaseField(columnName = COLUMN_ALARM_ID, generatedId = true, unique = true)
    private int alarmId; // 闹铃Id
    @DatabaseField(columnName = "alarmTips")
    private String alarmTips; // 闹钟提示语
    @DatabaseField(columnName = "hour")
    private int hour;
    @DatabaseField(columnName = "minute")
    private int minute;
    /**
     * Stored as text; defaultAlarmInfo writes either ALARM_ONCE as the string "-1" or a
     * comma-separated list such as "1,2,3,4,5".
     */
    @DatabaseField(columnName = "weeks")
    private String weeks;// 周闹钟,月闹钟,年闹钟
    @DatabaseField(columnName = "months")
    private String months;// 以月 ,年闹钟
    @DatabaseField(columnName = COLUMN_ALARM_TYPE)
    private int alarmType;
    @DatabaseField(columnName = "sleepTime")
    private int sleepTime;

    /**
     * Milliseconds from Calendar or System.currentTimeMillis, kept beside the separate hour and
     * minute columns, which the defaults set to the same time.
     */
    @DatabaseField(columnName = "customAlarmDate")
    private long customAlarmDate;// 提醒时间

    @DatabaseField(columnName = "alarmName")
    private String alarmName;

    public AlarmInfo() {
        super();
    }

    public int getAlarmId() {
        return alarmId;
    }

    public void setAlarmId(int alarmId) {
        this.alarmId = alarmId;
    }

    public String getAlarmTips() {
        return alarmTips;
    }

    public void setAlarmTips(String alarmTips) {
        this.alarmTips = alarmTips;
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

    public String getWeeks() {
        return weeks;
    }

    public void setWeeks(String weeks) {
        this.weeks = weeks;
    }

    public String getMonths() {
        return months;
    }

    public void setMonths(String months) {
        this.months = months;
    }

    public int getAlarmType() {
        return alarmType;
    }

    public void setAlarmType(int alarmType) {
        this.alarmType = alarmType;
    }

    public String getAlarmName() {
        return alarmName;
    }

    public void setAlarmName(String alarmName) {
        this.alarmName = alarmName;
    }

    public int getSleepTime() {
        return sleepTime;
    }

    public void setSleepTime(int sleepTime) {
        this.sleepTime = sleepTime;
    }

    public long getCustomAlarmDate() {
        return customAlarmDate;
    }

    public void setCustomAlarmDate(long customAlarmDate) {
        this.customAlarmDate = customAlarmDate;
    }

    /**
     * Not a column of this table: ORMLite fills it lazily with CycleAlarmInfo rows whose alarmId
     * matches this alarm, and it is null on an instance built with new.
     */
    @ForeignCollectionField(columnName = "cycleAlarmInfos")
    public ForeignCollection<CycleAlarmInfo> cycleAlarmInfos;


    /**
     * 获取一个默认闹钟数据
     */
    public static AlarmInfo defaultAlarmInfo(int type) {
        AlarmInfo info = new AlarmInfo();
        // Every default alarm starts disabled, with sleep time 5 and both sound and vibration.
        info.setEnable(FALSE);
        info.setSleepTime(5);
        info.setAlarmFlag(SOUND_VIBRATOR);
        info.setAlarmName(TypeUtils.alarmTypeStr(type));
        info.setAlarmType(type);
        info.setRingType(RING_TYPE_RAW_RING);
        // Only the getup branch replaces this "-1", so cycle and custom defaults keep the one-shot
        // value.
        info.setWeeks(String.valueOf(ALARM_ONCE));
        if (type == ALARM_TYPE_GETUP) {
            info.setRingId(R.raw.zhulinniaoyu);
            info.setRingName(G.getRawRingName(info.getRingId()));

            info.setWeeks("1,2,3,4,5");
            info.setHour(7);
            info.setMinute(30);
            // Calendar.getInstance keeps today's date and the current seconds and milliseconds, so
            // a call at 14:05:12.300 yields today at 07:30:12.300, which may already be past.
            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.HOUR_OF_DAY, 7);// 小时
            calendar.set(Calendar.MINUTE, 30);// 分钟
            info.setCustomAlarmDate(calendar.getTimeInMillis());

        } else if (type == ALARM_TYPE_CYCLE) {
            info.setRingId(R.raw.hefengsongluan);
            info.setRingName(G.getRawRingName(info.getRingId()));
            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.HOUR_OF_DAY, 9);// 小时
            calendar.set(Calendar.MINUTE, 0);// 分钟
            info.setCustomAlarmDate(calendar.getTimeInMillis());
            info.setHour(9);
            info.setMinute(0);
        } else {
            info.setRingId(R.raw.bowuqincheng);
            // Custom and other types take the current hour and minute from TimeUtils and the
            // current instant, so the default alarm points at now.
            info.setHour(TimeUtils.getHour(true));
            info.setMinute(TimeUtils.getMinute());
            info.setRingName(G.getRawRingName(info.getRingId()));
            info.setCustomAlarmDate(System.currentTimeMillis());
        }
        return info;
    }


}

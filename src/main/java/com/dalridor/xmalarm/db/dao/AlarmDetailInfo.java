/*
 * Maps one row of the ORMLite table of alarm times already set with the system. Each row records
 * the broadcast action, the id it carries, the ring time and the owning local user. The
 * three-argument constructor fills a row before it is saved, and detailId is generated by the
 * database.
 */
package com.dalridor.xmalarm.db.dao;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 已设置到系统的闹钟时间点，每个时间点一行
 *
 */
@DatabaseTable(tableName = AlarmDetailInfo.TABLE_NAME)
public class AlarmDetailInfo {
    public static final String TABLE_NAME = "alarmDetailInfo";

    /**
     * Generated on insert, so a new object holds 0 here until it is saved.
     */
    @DatabaseField(columnName = "detailId", generatedId = true, unique = true)
    private int detailId;

    // 闹钟广播的 action
    @DatabaseField(columnName = "alarmAction")
    private String alarmAction;

    /**
     * The id sent with the broadcast: alarmId, cycleAlarmId, remindId or limitId, depending on
     * alarmAction.
     */
    @DatabaseField(columnName = "alarmId")
    private int alarmId;

    // 响铃时间，毫秒
    @DatabaseField(columnName = "alarmTime")
    private long alarmTime;

    /**
     * Holds the owner's UserInfo.userId in the shared uid column. The constructors leave it 0
     * until setUserId is called.
     */
    @DatabaseField(columnName = BaseInfo.COLUMN_UID)
    private int userId;

    /**
     * ORMLite builds rows through this no-argument constructor when it reads the table.
     */
    public AlarmDetailInfo() {
    }

    public AlarmDetailInfo(String alarmAction, int alarmId, long alarmTime) {
        this.alarmAction = alarmAction;
        this.alarmId = alarmId;
        this.alarmTime = alarmTime;
    }

    public long getAlarmTime() {
        return alarmTime;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }
}

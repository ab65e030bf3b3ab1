/*
 * Stores one holiday per row as the server's time value, with a generated id. The value is a boxed
 * Long, so a row may hold null.
 */
package com.dalridor.xmalarm.db.dao;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 节假日
 *
 */
@DatabaseTable(tableName = HolidayInfo.TABLE_NAME)
public class HolidayInfo {
    public static final String TABLE_NAME = "holidayInfo";

    @DatabaseField(columnName = "holidayId", generatedId = true, unique = true)
    private int holidayId;

    // 节假日当天的时间值，与服务器返回的一致
    @DatabaseField(columnName = "holiday")
    private Long holiday;

    /**
     * No-argument constructor that ORMLite uses when it reads rows.
     */
    public HolidayInfo() {
    }

    public HolidayInfo(Long holiday) {
        this.holiday = holiday;
    }

    public Long getHoliday() {
        return holiday;
    }
}

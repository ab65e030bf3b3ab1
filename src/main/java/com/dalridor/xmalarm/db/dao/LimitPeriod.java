/*
 * Maps one time window of a LimitRule to a LimitPeriod row, linked through the ruleId foreign
 * column so LimitRule.periods can gather the windows.
 */
package com.dalridor.xmalarm.db.dao;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 承接Rule
 *
 */
@DatabaseTable(tableName = LimitPeriod.TABLE_NAME)
public class LimitPeriod {
    public static final String TABLE_NAME = "LimitPeriod";

    public static final String COLUMN_LIMIT_PERIOD_ID = "limitPeriodId";

    @DatabaseField(columnName = COLUMN_LIMIT_PERIOD_ID, generatedId = true, unique = true)
    private int periodId; // limitRulePeriodId

    /**
     * Without foreignAutoRefresh, a period read from the database carries a LimitRule holding only
     * its ruleId until that rule is refreshed.
     */
    @DatabaseField(columnName = LimitRule.COLUMN_RULE_ID, foreign = true, foreignAutoCreate = false)
    public LimitRule limitRule;

    /**
     * Fields time1 and time2 map to columns timeStart and timeEnd, so queries must use the column
     * names.
     */
    @DatabaseField(columnName = "timeStart")
    private long time1;

    @DatabaseField(columnName = "timeEnd")
    private long time2;


    public int getPeriodId() {
        return periodId;
    }

    public void setPeriodId(int periodId) {
        this.periodId = periodId;
    }

    public long getTime1() {
        return time1;
    }

    public void setTime1(long time1) {
        this.time1 = time1;
    }

    public long getTime2() {
        return time2;
    }

    public void setTime2(long time2) {
        this.time2 = time2;
    }
}

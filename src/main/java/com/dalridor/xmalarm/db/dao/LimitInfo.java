/*
 * Stores one driving-restriction reminder as a LimitInfo row, combining BaseInfo's ring and mode
 * columns with city, plate-tail, remind-time and sync settings. The city links to LimitRule only
 * by sharing the cityId column name, not through an ORMLite foreign field, so lookups must match
 * the value themselves. defaultLimitInfo returns an unsaved instance with ring and reminder
 * defaults and the city fields left empty.
 */
package com.dalridor.xmalarm.db.dao;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.dalridor.xmalarm.R;
import com.dalridor.xmalarm.utils.G;

/**
 * 限行提醒关联数据
 *
 */
@DatabaseTable(tableName = LimitInfo.TABLE_NAME)
public class LimitInfo extends BaseInfo {
    public static final String TABLE_NAME = "LimitInfo";

    public static final String COLUMN_LIMIT_ID = "limitId";

    @DatabaseField(columnName = COLUMN_LIMIT_ID, generatedId = true, unique = true)
    private int limitId; // 限行Id

    @DatabaseField(columnName = "cityName")
    private String cityName;

    /**
     * Uses LimitRule.COLUMN_CITY_ID so both tables are queried by one constant; defaultLimitInfo
     * leaves it 0.
     */
    @DatabaseField(columnName = LimitRule.COLUMN_CITY_ID)
    private int cityId;

    @DatabaseField(columnName = "carNum")
    private String carNum; // 车牌尾号

    /**
     * Int flags rather than booleans, following the 0 and 1 codes in their field comments.
     */
    @DatabaseField(columnName = "isOtherCity")
    private int isOtherCity; // 0 本市  1 其他城市

    /**
     * Kept as one string; defaultLimitInfo stores "000710" and nothing in this class parses it.
     */
    @DatabaseField(columnName = "remindTimes")
    private String remindTimes;

    @DatabaseField(columnName = "isSyncGetup")
    private int isSyncGetup; // 是否和起床闹钟同步 0 不同步  1 同步

    @DatabaseField(columnName = "sleepTime")
    private int sleepTime; // 贪睡时间

    public int getLimitId() {
        return limitId;
    }

    public void setLimitId(int limitId) {
        this.limitId = limitId;
    }

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public int getCityId() {
        return cityId;
    }

    public void setCityId(int cityId) {
        this.cityId = cityId;
    }

    public String getCarNum() {
        return carNum;
    }

    public void setCarNum(String carNum) {
        this.carNum = carNum;
    }

    public int getIsOtherCity() {
        return isOtherCity;
    }

    public void setIsOtherCity(int isOtherCity) {
        this.isOtherCity = isOtherCity;
    }

    public String getRemindTimes() {
        return remindTimes;
    }

    public void setRemindTimes(String remindTimes) {
        this.remindTimes = remindTimes;
    }

    public int getIsSyncGetup() {
        return isSyncGetup;
    }

    public void setIsSyncGetup(int isSyncGetup) {
        this.isSyncGetup = isSyncGetup;
    }

    public int getSleepTime() {
        return sleepTime;
    }

    public void setSleepTime(int sleepTime) {
        this.sleepTime = sleepTime;
    }

    public static LimitInfo defaultLimitInfo() {
        LimitInfo info = new LimitInfo();
        // Starts disabled with sleep time 10 rather than AlarmInfo's 5 and isSyncGetup 1, while
        // cityName, cityId and carNum stay null or 0.
        info.setEnable(FALSE);
        info.setAlarmFlag(SOUND_VIBRATOR);
        info.setSleepTime(10);
        info.setRingType(RING_TYPE_RAW_RING);
        info.setRingId(R.raw.chuxingtianlan);
        info.setIsSyncGetup(1);
        info.setRingName(G.getRawRingName(info.getRingId()));
        info.setRemindTimes("000710");
        return info;
    }

}

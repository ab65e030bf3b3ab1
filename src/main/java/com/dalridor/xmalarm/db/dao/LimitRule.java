/*
 * Describes one city's driving-restriction rule as a LimitRule row: mode, plate-tail rule, weekday
 * or day list, rotation settings, holiday and non-local flags and tip texts. Time windows live in
 * LimitPeriod rows that ORMLite gathers into periods, while limitPeriods is a separate in-memory
 * list with no column. The class only stores values through accessors and applies no rule logic
 * itself.
 */
package com.dalridor.xmalarm.db.dao;

import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.List;

/**
 * 规则
 *
 */
@DatabaseTable(tableName = LimitRule.TABLE_NAME)
public class LimitRule {
    public static final String TABLE_NAME = "LimitRule";

    /**
     * Shared column names: LimitPeriod uses COLUMN_RULE_ID for its foreign key and LimitInfo uses
     * COLUMN_CITY_ID for its city column.
     */
    public static final String COLUMN_RULE_ID = "ruleId";
    public static final String COLUMN_CITY_ID = "cityId";
    public static final String COLUMN_SERVER_ID = "serverId";

    /**
     * Codes for limitMode; nothing in this class reads them.
     */
    public static final int LIMIT_MODE_ONE = 1;
    public static final int LIMIT_MODE_TWO = 2;
    public static final int LIMIT_MODE_THREE = 3;
    public static final int LIMIT_MODE_FOUR = 4;
    public static final int LIMIT_MODE_FIVE = 5;
    public static final int LIMIT_MODE_SIX = 6;

    /**
     * Codes for letterRule, where the field comment gives 1 as a specific digit and 2 as the last
     * two digits.
     */
    public static final int LETTER_RULE_SPECIFIC_NUM = 1; // 特定的数字
    public static final int LETTER_RULE_LAST_NUM = 2;


    /**
     * Generated locally on insert and separate from serverId, which is stored as text.
     */
    @DatabaseField(columnName = COLUMN_RULE_ID, generatedId = true, unique = true)
    private int ruleId; // 限行Id

    @DatabaseField(columnName = COLUMN_SERVER_ID)
    private String serverId; //服务器id

    @DatabaseField(columnName = COLUMN_CITY_ID)
    private int cityId; //城市id

    @DatabaseField(columnName = "cityName")
    private String cityName;

    @DatabaseField(columnName = "limitMode")
    private int limitMode; //规则

    /**
     * shiftStartNumber, shiftWeeks and shiftStartDate are stored as given; any rotation arithmetic
     * happens in callers.
     */
    @DatabaseField(columnName = "shiftStartNumber")
    private int shiftStartNumber; //轮换 几号开始轮换

    @DatabaseField(columnName = "shiftWeeks")
    private int shiftWeeks; //轮换 多少周轮换一次

    @DatabaseField(columnName = "letterRule")
    private int letterRule; // 尾号规则 1 具体数字 2 最后两位

    @DatabaseField(columnName = "letterNumber")
    private int letterNumber; // 限行尾号

    @DatabaseField(columnName = "weekday")
    private int weekday; // 周几

    @DatabaseField(columnName = "daysStr")
    private String daysStr; // 多天情况

    @DatabaseField(columnName = "shiftStartDate")
    private long shiftStartDate; // 从哪天开始计算轮换情况

    /**
     * Real boolean columns, unlike the 0 and 1 ints in BaseInfo, and false on a new instance.
     */
    @DatabaseField(columnName = "holidayNeedLimit")
    private boolean holidayNeedLimit = false; // 节假日是否限行

    /**
     * Stored independently of periods; nothing here keeps it equal to the number of LimitPeriod
     * rows.
     */
    @DatabaseField(columnName = "periodsCount")
    private int periodsCount; // period 的个数

    @DatabaseField(columnName = "plateNumberPre")
    private String plateNumberPre; // 车牌号前缀

    @DatabaseField(columnName = "limitOtherCity")
    private boolean limitOtherCity = false; // 是否限制外牌车牌

    /**
     * Filled by ORMLite from LimitPeriod rows whose ruleId matches this rule when read from a DAO;
     * null on an instance created with new.
     */
    @ForeignCollectionField(columnName = "limitPeriods")
    public ForeignCollection<LimitPeriod> periods;

    /**
     * Not annotated, so it is never saved or loaded; it holds only what setLimitPeriods was given
     * and is null otherwise.
     */
    private List<LimitPeriod> limitPeriods;

    @DatabaseField(columnName = "limitTip")
    private String limitTip;

    @DatabaseField(columnName = "otherTip")
    private String otherTip;

    /**
     * Long timestamps stored as given; this class never sets them itself.
     */
    @DatabaseField(columnName = "createTime")
    private long createTime;// 创建时间
    @DatabaseField(columnName = "updateTime")
    private long updateTime;// 更新时间

    public int getRuleId() {
        return ruleId;
    }

    public void setRuleId(int ruleId) {
        this.ruleId = ruleId;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public int getCityId() {
        return cityId;
    }

    public void setCityId(int cityId) {
        this.cityId = cityId;
    }

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public int getLimitMode() {
        return limitMode;
    }

    public void setLimitMode(int limitMode) {
        this.limitMode = limitMode;
    }

    public int getShiftStartNumber() {
        return shiftStartNumber;
    }

    public void setShiftStartNumber(int shiftStartNumber) {
        this.shiftStartNumber = shiftStartNumber;
    }

    public int getShiftWeeks() {
        return shiftWeeks;
    }

    public void setShiftWeeks(int shiftWeeks) {
        this.shiftWeeks = shiftWeeks;
    }

    public int getLetterRule() {
        return letterRule;
    }

    public void setLetterRule(int letterRule) {
        this.letterRule = letterRule;
    }

    public int getLetterNumber() {
        return letterNumber;
    }

    public void setLetterNumber(int letterNumber) {
        this.letterNumber = letterNumber;
    }

    public int getWeekday() {
        return weekday;
    }

    public void setWeekday(int weekday) {
        this.weekday = weekday;
    }

    public String getDaysStr() {
        return daysStr;
    }

    public void setDaysStr(String daysStr) {
        this.daysStr = daysStr;
    }

    public long getShiftStartDate() {
        return shiftStartDate;
    }

    public void setShiftStartDate(long shiftStartDate) {
        this.shiftStartDate = shiftStartDate;
    }

    public boolean isHolidayNeedLimit() {
        return holidayNeedLimit;
    }

    public void setHolidayNeedLimit(boolean holidayNeedLimit) {
        this.holidayNeedLimit = holidayNeedLimit;
    }

    public int getPeriodsCount() {
        return periodsCount;
    }

    public void setPeriodsCount(int periodsCount) {
        this.periodsCount = periodsCount;
    }

    public String getPlateNumberPre() {
        return plateNumberPre;
    }

    public void setPlateNumberPre(String plateNumberPre) {
        this.plateNumberPre = plateNumberPre;
    }

    public boolean isLimitOtherCity() {
        return limitOtherCity;
    }

    public void setLimitOtherCity(boolean limitOtherCity) {
        this.limitOtherCity = limitOtherCity;
    }

    /**
     * Returns the in-memory list, not the database-backed periods collection, so after a DAO read
     * it is null unless a caller copied periods into it.
     */
    public List<LimitPeriod> getLimitPeriods() {
        return limitPeriods;
    }

    public void setLimitPeriods(List<LimitPeriod> limitPeriods) {
        this.limitPeriods = limitPeriods;
    }

    public String getLimitTip() {
        return limitTip;
    }

    public void setLimitTip(String limitTip) {
        this.limitTip = limitTip;
    }

    public String getOtherTip() {
        return otherTip;
    }

    public void setOtherTip(String otherTip) {
        this.otherTip = otherTip;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }
}

/*
 * Holds one city's restriction rule as received from the server and converts it into the LimitRule
 * record the app stores. toDao copies each scalar field across one to one, converts each
 * LimitPeriodEntity with that entity's own toDao, and picks the server id. Callers should
 * therefore fill the fields first and call toDao last. The fields id, cityId and cityName have no
 * accessors in this class, so outside code reads them only through the LimitRule that toDao
 * builds.
 */
package com.dalridor.xmalarm.beans.response;

import com.dalridor.xmalarm.db.dao.LimitPeriod;
import com.dalridor.xmalarm.db.dao.LimitRule;

import java.util.ArrayList;
import java.util.List;

/**
 * 限行规则
 */
public class LimitRuleResponse {

    //服务器id
    private String id;
    //城市id，与CityInfo.mid同一套id
    private int cityId;
    //城市名称
    private String cityName;

    //限行模式
    private int limitMode;
    //轮换开始日期
    private long shiftStartDate;
    //轮换起始序号
    private int shiftStartNumber;
    //轮换周数
    private int shiftWeeks;
    //尾号规则
    private int letterRule;
    //尾号数
    private int letterNumber;
    //星期几限行
    private int weekday;
    //限行日期
    private String daysStr;
    //假日是否限行
    private boolean holidayNeedLimit = false;
    //限行时段个数
    private int periodsCount;
    //车牌号前缀
    private String plateNumberPre;
    //是否限行外地车
    private boolean limitOtherCity = false;
    //限行时段信息
    private List<LimitPeriodEntity> limitPeriods;
    //限行提示信息
    private String limitTip;
    //其他提示信息
    private String otherTip;

    /**
     * Builds a new LimitRule on each call, and the periods go into a freshly built list, so later
     * changes to this object's period list do not reach a rule already returned.
     */
    public LimitRule toDao() {
        LimitRule limitRule = new LimitRule();
        limitRule.setLimitMode(limitMode);
        limitRule.setShiftStartDate(shiftStartDate);
        limitRule.setShiftStartNumber(shiftStartNumber);
        limitRule.setShiftWeeks(shiftWeeks);
        limitRule.setLetterRule(letterRule);
        limitRule.setLetterNumber(letterNumber);
        limitRule.setPeriodsCount(periodsCount);
        limitRule.setWeekday(weekday);
        limitRule.setDaysStr(daysStr);
        limitRule.setHolidayNeedLimit(holidayNeedLimit);
        limitRule.setPlateNumberPre(plateNumberPre);
        limitRule.setLimitOtherCity(limitOtherCity);
        limitRule.setLimitTip(limitTip);
        limitRule.setOtherTip(otherTip);
        // When limitPeriods is null, the rule keeps whatever period list a new LimitRule starts
        // with, while an empty list yields an empty converted list; periodsCount is copied as
        // given and never checked against the list size.
        if (limitPeriods != null) {
            List<LimitPeriod> limitPeriodList = new ArrayList<>();
            // Keeps the server's order of periods; a null element throws a NullPointerException at
            // entity.toDao().
            for (LimitPeriodEntity entity : limitPeriods) {
                limitPeriodList.add(entity.toDao());
            }
            limitRule.setLimitPeriods(limitPeriodList);
        }
        // serverId must not be null, because stored rules are matched by it; a rule sent without
        // an id falls back to its city id (one rule per city).
        limitRule.setServerId(id != null ? id : String.valueOf(cityId));
        limitRule.setCityId(cityId);
        limitRule.setCityName(cityName);
        return limitRule;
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

    /**
     * Stays false unless set, because of the field initializer.
     */
    public boolean isHolidayNeedLimit() {
        return holidayNeedLimit;
    }

    public void setHolidayNeedLimit(boolean holidayNeedLimit) {
        this.holidayNeedLimit = holidayNeedLimit;
    }

    /**
     * Counts are not derived from limitPeriods, so this value and the list size can differ.
     */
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

    /**
     * Like holidayNeedLimit, false unless set.
     */
    public boolean isLimitOtherCity() {
        return limitOtherCity;
    }

    public void setLimitOtherCity(boolean limitOtherCity) {
        this.limitOtherCity = limitOtherCity;
    }

    /**
     * Returns the live list, so edits made through it show up in the next toDao call.
     */
    public List<LimitPeriodEntity> getLimitPeriods() {
        return limitPeriods;
    }

    /**
     * Stores the caller's list itself; passing null makes toDao skip the period list.
     */
    public void setLimitPeriods(List<LimitPeriodEntity> limitPeriods) {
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

    /**
     * Passed to the rule as is, null included, just like limitTip.
     */
    public void setOtherTip(String otherTip) {
        this.otherTip = otherTip;
    }
}

/*
 * One traffic-limit period from the server; toDao copies it into a new LimitPeriod with the start
 * as time1 and the end as time2.
 */
package com.dalridor.xmalarm.beans.response;

import com.dalridor.xmalarm.db.dao.LimitPeriod;

/**
 * 限行时段，起止为一天内的毫秒数
 */
public class LimitPeriodEntity {

    private long timeStart;
    private long timeEnd;

    public LimitPeriod toDao() {
        LimitPeriod limitPeriod = new LimitPeriod();
        limitPeriod.setTime1(timeStart);
        limitPeriod.setTime2(timeEnd);
        return limitPeriod;
    }
}

/*
 * Checks OrmDBUtils storage under Robolectric, starting from the state TestSupport.reset() gives
 * each test. The first test saves records while no user is logged in, then saves a user through
 * UserManager and checks that the records now belong to that user's local id. It also checks that
 * cities and rules keep one row per item when saved twice, and how holidays are filtered. The
 * second test checks that saving a LimitRule again with the same server id replaces its periods.
 */
package com.dalridor.xmalarm.db;

import com.dalridor.commonlibs.utils.TimeUtils;
import com.dalridor.xmalarm.TestSupport;
import com.dalridor.xmalarm.beans.response.AllCityResponse;
import com.dalridor.xmalarm.db.dao.AlarmInfo;
import com.dalridor.xmalarm.db.dao.CityInfo;
import com.dalridor.xmalarm.db.dao.HolidayInfo;
import com.dalridor.xmalarm.db.dao.LimitInfo;
import com.dalridor.xmalarm.db.dao.LimitPeriod;
import com.dalridor.xmalarm.db.dao.LimitRule;
import com.dalridor.xmalarm.db.dao.RemindInfo;
import com.dalridor.xmalarm.db.dao.UserInfo;
import com.dalridor.xmalarm.utils.UserManager;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class OrmDBUtilsTest {

    @Before
    public void setUp() throws Exception {
        // Both tests assume no logged-in user and no stored rows, for example the -1 uid check and
        // the single stored rule.
        TestSupport.reset();
    }

    @Test
    public void recordsRoundTripAndMoveToTheFirstUser() throws Exception {
        // 未登录时保存的记录 uid 为 -1
        AlarmInfo alarm = AlarmInfo.defaultAlarmInfo(AlarmInfo.ALARM_TYPE_GETUP);
        alarm.setWeeks("1,3,5");
        OrmDBUtils.saveAlarmInfo(alarm);
        RemindInfo remind = RemindInfo.defaultRemindInfo(RemindInfo.TYPE_CYCLE);
        remind.setDays("3");
        OrmDBUtils.saveRemindInfo(remind);
        LimitInfo limit = LimitInfo.defaultLimitInfo();
        limit.setCarNum("京A12345");
        OrmDBUtils.saveLimitInfo(limit);
        // With no current user, a saved alarm carries user id -1.
        assertEquals(-1, OrmDBUtils.queryAllAlarms().get(0).getUserId());

        UserInfo user = new UserInfo();
        user.setServerId("u1");
        user.setMobile("13800000000");
        // Saving the first user is what should take over the -1 records; the asserts below check
        // that each record keeps its fields and that none is left under -1.
        UserManager.getInstance().saveUserInfo(user);
        int uid = UserManager.getInstance().getUserId();
        assertNotEquals(-1, uid);
        assertEquals("13800000000", UserManager.getInstance().getUserPhone());
        assertEquals("1,3,5", OrmDBUtils.queryAlarmById(alarm.getAlarmId()).getWeeks());
        assertEquals("3", OrmDBUtils.queryRemindById(remind.getRemindId()).getDays());
        assertEquals("京A12345", OrmDBUtils.queryLimitById(limit.getLimitId()).getCarNum());
        // All three record kinds must leave -1, not only alarms.
        assertTrue(OrmDBUtils.queryAllAlarms(-1).isEmpty() && OrmDBUtils.queryAllReminds(-1).isEmpty()
                && OrmDBUtils.queryAllLimits(-1).isEmpty());
        // 同一个服务器用户再次登录，本地 id 不变
        UserInfo again = new UserInfo();
        again.setServerId("u1");
        // The second UserInfo has only the server id "u1", so it must map to the same local id.
        // The alarm count staying at 1 shows this second save neither copies nor drops records.
        UserManager.getInstance().saveUserInfo(again);
        assertEquals(uid, UserManager.getInstance().getUserId());
        assertEquals(1, OrmDBUtils.queryAllAlarms().size());

        // The JSON is parsed through AllCityResponse, so the cities have the shape the network
        // layer yields: ids 1 and 2, mids 11 and 12.
        List<CityInfo> cities = new Gson().fromJson("{\"body\":[{\"id\":1,\"name\":\"北京\",\"pinyin\":\"beijing\",\"mid\":11},"
                + "{\"id\":2,\"name\":\"天津\",\"pinyin\":\"tianjin\",\"mid\":12}]}", AllCityResponse.class).getBody();
        OrmDBUtils.saveCities(cities);
        // Saving the same list a second time must not add rows: the count stays 2, not 4.
        OrmDBUtils.saveCities(cities);
        assertEquals(2, OrmDBUtils.queryAllCity().size());
        // The pattern carries its own % wildcards, so "%tian%" matches only the pinyin "tianjin",
        // whose mid is 12.
        assertEquals(12, OrmDBUtils.queryCity("%tian%").get(0).getMid());

        Calendar day = Calendar.getInstance();
        // Today and the day two days back go through the same TimeUtils format, so both are second
        // values on the same footing.
        long today = TimeUtils.getTimeToSeconds(TimeUtils.SDF_YMD_OOO, day.getTimeInMillis());
        day.add(Calendar.DAY_OF_MONTH, -2);
        long past = TimeUtils.getTimeToSeconds(TimeUtils.SDF_YMD_OOO, day.getTimeInMillis());
        // Three holidays are saved and only two are counted, so the one with a null date is not
        // kept.
        OrmDBUtils.saveHolidayInfos(Arrays.asList(new HolidayInfo(today), new HolidayInfo(past), new HolidayInfo(null)));
        assertEquals(2, OrmDBUtils.queryAllHoliday().size());
        // Only today's entry counts as "later"; the entry two days back is left out, which makes
        // the size exactly 1.
        assertEquals(Long.valueOf(today), OrmDBUtils.queryAllLaterHoliday().get(0).getHoliday());
        assertEquals(1, OrmDBUtils.queryAllLaterHoliday().size());
    }

    @Test
    public void savingARuleAgainReplacesItsPeriods() throws Exception {
        // The first save gives rule "r11" two periods (100 and 200). The second save has the same
        // server id and one period (300), so after it there is one rule with only the 300 period.
        OrmDBUtils.saveLimitRules(Collections.singletonList(rule(100L, 200L)));
        OrmDBUtils.saveLimitRules(Collections.singletonList(rule(300L)));
        assertEquals(1, OrmDBUtils.queryAllLimitRules().size());
        LimitRule stored = OrmDBUtils.queryLimitRuleByCityId(11);
        assertEquals(1, stored.periods.size());
        assertEquals(300L, stored.periods.iterator().next().getTime1());
    }

    /**
     * Builds a rule for city 11 with server id "r11" and limit mode two, plus one LimitPeriod for
     * each start value, with only time1 set.
     */
    private static LimitRule rule(long... starts) {
        LimitRule rule = new LimitRule();
        rule.setServerId("r11");
        rule.setCityId(11);
        rule.setLimitMode(LimitRule.LIMIT_MODE_TWO);
        List<LimitPeriod> periods = new ArrayList<>();
        for (long start : starts) {
            LimitPeriod period = new LimitPeriod();
            period.setTime1(start);
            periods.add(period);
        }
        rule.setLimitPeriods(periods);
        return rule;
    }
}

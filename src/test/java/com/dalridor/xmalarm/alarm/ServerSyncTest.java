/*
 * Runs Utils' server jobs against the AppServer from TestSupport and checks their results.
 * Holidays and city limit rules are fetched and stored, stored limits are re-armed with the new
 * rules, and counts of saved items are reported. Each test polls with waitFor before asserting,
 * and expected values come from calling the server directly.
 */
package com.dalridor.xmalarm.alarm;

import static com.dalridor.xmalarm.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;

import com.dalridor.commonlibs.utils.CodeUtils;
import com.dalridor.commonlibs.utils.NetUtils;
import com.dalridor.commonlibs.utils.TimeUtils;
import com.dalridor.server.AppServer;
import com.dalridor.xmalarm.TestSupport;
import com.dalridor.xmalarm.XMApp;
import com.dalridor.xmalarm.db.OrmDBUtils;
import com.dalridor.xmalarm.db.dao.AlarmInfo;
import com.dalridor.xmalarm.db.dao.HolidayInfo;
import com.dalridor.xmalarm.db.dao.LimitInfo;
import com.dalridor.xmalarm.db.dao.LimitPeriod;
import com.dalridor.xmalarm.db.dao.LimitRule;
import com.dalridor.xmalarm.db.dao.RemindInfo;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Utils' jobs that fetch from and report to the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class ServerSyncTest {

    private AppServer server;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        // Kept to read expected data and the reported counts.
        server = TestSupport.server();
    }

    @Test
    public void updateHolidayStoresServerHolidays() throws Exception {
        JsonArray body = server.call("holidayList", null).getAsJsonArray("body");
        List<Long> expected = new ArrayList<>();
        for (int i = 0; i < body.size(); i++) expected.add(body.get(i).getAsLong());

        Utils.updateHoliday(false);
        // Polled because the job's result appears later; once the counts agree the stored list
        // must equal the server's, in the same order.
        waitFor(() -> OrmDBUtils.queryAllHoliday().size() == expected.size());

        List<Long> stored = new ArrayList<>();
        for (HolidayInfo info : OrmDBUtils.queryAllHoliday()) stored.add(info.getHoliday());
        assertEquals(expected, stored);
    }

    @Test
    public void updateLimitCityRuleStoresRulesAndRearmsLimits() throws Exception {
        // An enabled limit for city 110100 is saved before the update so there is something to
        // re-arm.
        LimitInfo limit = LimitInfo.defaultLimitInfo();
        limit.setEnable(1);
        limit.setCityId(110100);
        limit.setCityName("北京");
        limit.setCarNum("京A12343");
        OrmDBUtils.saveLimitInfo(limit);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) XMApp.getInstance().getSystemService(Context.ALARM_SERVICE));

        Utils.updateLimitCityRule(false);
        // The rule update ends with a limit entry being set, which is what this waits for.
        waitFor(() -> !alarms.getScheduledAlarms().isEmpty());

        // Every city in the server's list is stored as a rule.
        assertEquals(server.call("limitCityList", null).getAsJsonArray("body").size(), OrmDBUtils.queryAllLimitRules().size());
        LimitRule beijing = OrmDBUtils.queryLimitRuleByCityId(110100);
        assertEquals(1, beijing.getLimitMode());
        // Only the rule's first period is checked.
        LimitPeriod period = beijing.periods.iterator().next();
        assertEquals("07:00-20:00", TimeUtils.getTime(TimeUtils.SDF_HM, period.getTime1())
                + "-" + TimeUtils.getTime(TimeUtils.SDF_HM, period.getTime2()));

        // the default remind time 07:10 on the plate's limit day, a working day
        Calendar at = Calendar.getInstance();
        // The one scheduled entry is the limit's; its trigger must be ahead of now but within two
        // weeks.
        at.setTimeInMillis(alarms.getScheduledAlarms().get(0).getTriggerAtMs());
        assertTrue(at.getTimeInMillis() > System.currentTimeMillis());
        assertTrue(at.getTimeInMillis() < System.currentTimeMillis() + 14 * 86400000L);
        assertEquals("07:10", TimeUtils.getTime(TimeUtils.SDF_HM, at.getTimeInMillis()));
        assertTrue(TimeUtils.getWeek(at) <= 5);
    }

    @Test
    public void uploadInfoSendsCounts() throws Exception {
        for (int i = 0; i < 3; i++) OrmDBUtils.saveAlarmInfo(new AlarmInfo());
        OrmDBUtils.saveRemindInfo(RemindInfo.defaultRemindInfo(2));
        OrmDBUtils.saveRemindInfo(RemindInfo.defaultRemindInfo(0));
        OrmDBUtils.saveRemindInfo(RemindInfo.defaultRemindInfo(1));
        for (int i = 0; i < 4; i++) OrmDBUtils.saveLimitInfo(LimitInfo.defaultLimitInfo());
        // The server files counts under the md5 of NetUtils.getDeviceIDByMac's result, so the same
        // key is built here to read them back.
        String deviceId = CodeUtils.md5(NetUtils.getDeviceIDByMac(XMApp.getInstance()));

        Utils.uploadInfo();
        // One-element array so the lambda can keep the last report it read; polling stops once a
        // report shows all 4 limits.
        JsonObject[] last = new JsonObject[1];
        waitFor(() -> (last[0] = server.alarmNum(deviceId)) != null && last[0].get("trafficNum").getAsInt() == 4);

        JsonObject counts = last[0];
        // Three alarms; the reminds of types 0, 1 and 2 come back as 2 counted as reminds and 1 as
        // a note.
        assertEquals(3, counts.get("alarmNum").getAsInt());
        assertEquals(1, counts.get("noteNum").getAsInt());
        assertEquals(2, counts.get("remindNum").getAsInt());
        assertEquals("", counts.get("uid").getAsString());
    }
}

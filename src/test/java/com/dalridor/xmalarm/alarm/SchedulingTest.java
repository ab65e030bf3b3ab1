/*
 * Drives the scheduling helpers against Robolectric's shadow AlarmManager. Alarms, cycle reminds
 * and plate limits are saved to the database, set, cancelled and then re-armed from the database
 * by AlarmUpdateManager, and a shift alarm's work days are set under their own action. Each
 * scheduled entry is found by its broadcast action plus the "alarmId" extra and checked against
 * the matching time calculation, to the second.
 */
package com.dalridor.xmalarm.alarm;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;

import com.dalridor.xmalarm.TestSupport;
import com.dalridor.xmalarm.db.OrmDBUtils;
import com.dalridor.xmalarm.db.dao.AlarmInfo;
import com.dalridor.xmalarm.db.dao.CycleAlarmInfo;
import com.dalridor.xmalarm.db.dao.LimitInfo;
import com.dalridor.xmalarm.db.dao.LimitRule;
import com.dalridor.xmalarm.db.dao.RemindInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SchedulingTest {

    /**
     * Broadcast actions, one per kind of alarm; find() tells scheduled entries apart by these and
     * the id extra.
     */
    private static final String ALARM = "com.dalridor.alarm.alarm.clock";
    private static final String REMIND = "com.dalridor.alarm.remind.clock";
    private static final String LIMIT = "com.dalridor.alarm.limit.clock";
    private static final String CYCLE = "com.dalridor.alarm.alarm.cycle.clock";

    private Context context;
    private ShadowAlarmManager alarmManager;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        context = RuntimeEnvironment.getApplication();
        // The shadow records alarms set through the app's AlarmManager, so tests can read back
        // their type, trigger time and PendingIntent.
        alarmManager = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
    }

    @Test
    public void alarmsRemindsAndLimitsAreSetCancelledAndReArmed() throws Exception {
        Calendar soon = Calendar.getInstance();
        soon.add(Calendar.MINUTE, 5);
        AlarmInfo alarm = AlarmInfo.defaultAlarmInfo(AlarmInfo.ALARM_TYPE_GETUP);
        alarm.setEnable(1);
        alarm.setHour(soon.get(Calendar.HOUR_OF_DAY));
        alarm.setMinute(soon.get(Calendar.MINUTE));
        OrmDBUtils.saveAlarmInfo(alarm);
        RemindInfo remind = RemindInfo.defaultRemindInfo(RemindInfo.TYPE_CYCLE);
        remind.setEnable(1);
        remind.setDays("3");
        OrmDBUtils.saveRemindInfo(remind);
        // Not set to enabled here; the final assertion expects the re-arm pass to skip it.
        RemindInfo disabled = RemindInfo.defaultRemindInfo(RemindInfo.TYPE_CYCLE);
        disabled.setDays("4");
        OrmDBUtils.saveRemindInfo(disabled);
        LimitRule rule = new LimitRule();
        rule.setServerId("r11");
        rule.setCityId(11);
        rule.setLimitMode(LimitRule.LIMIT_MODE_TWO);
        OrmDBUtils.saveLimitRules(Collections.singletonList(rule));
        LimitInfo limit = LimitInfo.defaultLimitInfo();
        limit.setEnable(1);
        limit.setCityId(11);
        limit.setCarNum("京A12343");
        OrmDBUtils.saveLimitInfo(limit);

        AlarmUtils.createOrUpdateAlarm(context, alarm);
        RemindUtils.createOrUpdateRemind(context, remind);
        LimitUtils.createOrUpdateLimit(context, limit);
        // Setting each of the three items once yields exactly three entries, one each.
        assertEquals(3, alarmManager.getScheduledAlarms().size());
        assertScheduled(ALARM, alarm.getAlarmId(), AlarmTimeUtils.calculateTimeInMillis(alarm));
        assertScheduled(REMIND, remind.getRemindId(), RemindTimeUtils.calculateTimeInMillis(remind));
        assertScheduled(LIMIT, limit.getLimitId(), LimitTimeUtils.calculateTimeInMillis(limit));
        // 记录的响铃时间供列表显示
        assertEquals(AlarmTimeUtils.calculateTimeInMillis(alarm), AlarmTimeUtils.alarmIntervalTime(alarm));

        // Passing true cancels: all three entries are gone afterwards and queryAlarmTime reports
        // -1 for the alarm.
        AlarmUtils.createOrCancelAlarm(context, alarm, true);
        RemindUtils.createOrCancelRemind(context, remind, true);
        LimitUtils.createOrCancelLimit(context, limit, true);
        assertTrue(alarmManager.getScheduledAlarms().isEmpty());
        assertEquals(-1, Utils.queryAlarmTime(ALARM, alarm.getAlarmId()));

        // 重新设置所有开启的闹钟、提醒和限行（在更新线程上执行）
        AlarmUpdateManager.getInstance().startUpdateAlarms(context);
        // The latch's runnable is queued on the update thread after startUpdateAlarms, and the
        // test treats its running as the sign that the re-arm work queued before it is done; the
        // wait fails after 10 seconds.
        final CountDownLatch done = new CountDownLatch(1);
        AlarmUpdateManager.getInstance().runOnThisService(new Runnable() {
            @Override
            public void run() {
                done.countDown();
            }
        });
        assertTrue(done.await(10, TimeUnit.SECONDS));
        assertEquals(3, alarmManager.getScheduledAlarms().size());
        assertScheduled(ALARM, alarm.getAlarmId(), AlarmTimeUtils.calculateTimeInMillis(alarm));
        assertScheduled(REMIND, remind.getRemindId(), RemindTimeUtils.calculateTimeInMillis(remind));
        assertScheduled(LIMIT, limit.getLimitId(), LimitTimeUtils.calculateTimeInMillis(limit));
        // Only enabled items are re-armed, so the disabled remind has no entry.
        assertNull(find(REMIND, disabled.getRemindId()));
    }

    @Test
    public void shiftAlarmArmsItsWorkDaysUnderTheCycleAction() throws Exception {
        Calendar soon = Calendar.getInstance();
        soon.add(Calendar.MINUTE, 5);
        AlarmInfo shift = AlarmInfo.defaultAlarmInfo(AlarmInfo.ALARM_TYPE_CYCLE);
        OrmDBUtils.saveAlarmInfo(shift);
        List<CycleAlarmInfo> days = new ArrayList<>();
        // Work, rest, work: dayNo follows list position, 1 to 3, all at the same time five minutes
        // ahead.
        for (int status : new int[]{CycleAlarmInfo.STATUS_WORK, CycleAlarmInfo.STATUS_REST, CycleAlarmInfo.STATUS_WORK}) {
            CycleAlarmInfo day = new CycleAlarmInfo();
            day.alarmInfo = shift;
            day.setDayNo(days.size() + 1);
            day.setWorkStatus(status);
            day.setHour(soon.get(Calendar.HOUR_OF_DAY));
            day.setMinute(soon.get(Calendar.MINUTE));
            days.add(day);
        }
        OrmDBUtils.saveCycleAlarmInfos(days);
        // Re-read from the database after the days are saved; that copy is what gets scheduled.
        shift = OrmDBUtils.queryAlarmById(shift.getAlarmId());

        AlarmUtils.createOrUpdateAlarm(context, shift);
        // Only the two work days, at positions 0 and 2, are set; the rest day gets no entry.
        assertEquals(2, alarmManager.getScheduledAlarms().size());
        for (int i : new int[]{0, 2}) {
            int id = days.get(i).getCycleAlarmId();
            // Each day is keyed by its own cycle id, and its time is computed with 3, the number
            // of days saved.
            assertScheduled(CYCLE, id, AlarmTimeUtils.calculateTimeInMillis(shift, days.get(i), 3));
            // 响铃页据此找回闹钟
            assertEquals(shift.getAlarmId(), OrmDBUtils.queryAlarmInfoByCycleId(id));
        }
        // Cancelling the parent alarm clears the entries of both work days.
        AlarmUtils.createOrCancelAlarm(context, shift, true);
        assertTrue(alarmManager.getScheduledAlarms().isEmpty());
    }

    // 广播的 action 和 "alarmId" 是 XmmAlarmReceiver 读取的
    private void assertScheduled(String action, int id, long time) {
        ShadowAlarmManager.ScheduledAlarm alarm = find(action, id);
        // The trigger time is compared in whole seconds, so milliseconds left over from the
        // current time don't matter.
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        assertEquals(time / 1000, alarm.getTriggerAtMs() / 1000);
    }

    /**
     * Returns the scheduled broadcast whose action and "alarmId" extra both match, or null when
     * none does; entries whose intent isn't a broadcast are skipped.
     */
    private ShadowAlarmManager.ScheduledAlarm find(String action, int id) {
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarmManager.getScheduledAlarms()) {
            Intent intent = shadowOf(alarm.operation).getSavedIntent();
            if (shadowOf(alarm.operation).isBroadcast() && action.equals(intent.getAction())
                    && intent.getIntExtra("alarmId", -1) == id) return alarm;
        }
        return null;
    }
}

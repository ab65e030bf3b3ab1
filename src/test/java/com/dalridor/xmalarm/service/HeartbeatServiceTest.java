/*
 * Checks HeartbeatService under Robolectric, from app start to a time-zone change. Starting the
 * command writes the current time to the "Configs"/"KeySurviveTime" preference and schedules a 30
 * s beat. The beat's future and runnable are read from static fields through TestSupport. Each run
 * of the runnable writes the time again and posts HeartBeatAction. A time-zone broadcast makes the
 * app set the enabled alarms again, and the test waits for an UpdateAlarmsEvent with progress 1.
 * The test object registers itself on the default EventBus to count these events.
 */
package com.dalridor.xmalarm.service;

import android.app.Application;
import android.content.Intent;

import com.dalridor.commonlibs.utils.PrefUtils;
import com.dalridor.xmalarm.TestSupport;
import com.dalridor.xmalarm.db.OrmDBUtils;
import com.dalridor.xmalarm.db.dao.AlarmInfo;
import com.dalridor.xmalarm.event.HeartBeatAction;
import com.dalridor.xmalarm.event.UpdateAlarmsEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.util.Calendar;
import java.util.List;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import static com.dalridor.xmalarm.TestSupport.alarms;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HeartbeatServiceTest {
    /**
     * Counts HeartBeatAction posts. The beat runnable is run directly on the test thread, so one
     * run should add exactly one.
     */
    private int beats;
    /**
     * volatile so waitFor's polling sees a write made on whichever thread posts the event.
     */
    private volatile boolean updated;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        // Registration comes after the reset and before any action, so no beat or update posted by
        // the test is missed.
        EventBus.getDefault().register(this);
    }

    @Subscribe
    public void onBeat(HeartBeatAction action) {
        beats++;
    }

    @Subscribe
    public void onUpdate(UpdateAlarmsEvent event) {
        // Becomes true only on progress exactly 1; an event with any other progress sets it back
        // to false.
        updated = event.getProgress() == 1;
    }

    @Test
    public void heartbeatRunsFromAppStartAndTimeZoneChangeRearmsAlarms() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // the app starts the service when it starts
        Intent started = shadowOf(app).getNextStartedService();
        // The app started this service during Robolectric's application setup, before the test
        // body ran.
        assertEquals(HeartbeatService.class.getName(), started.getComponent().getClassName());

        // Taken before startCommand, so the stored survival time must be at least this value.
        long before = System.currentTimeMillis();
        Robolectric.buildService(HeartbeatService.class).create().startCommand(0, 1);
        assertTrue(PrefUtils.getLongPreferences(app, "Configs", "KeySurviveTime", 0) >= before);
        // every 30 s the beat writes the survival time again and posts HeartBeatAction
        ScheduledFuture<?> heartbeat = TestSupport.get(HeartbeatService.class, "heartbeatFuture", null);
        long delay = heartbeat.getDelay(TimeUnit.MILLISECONDS);
        // The remaining delay is just under 30 s because some time has passed since scheduling;
        // the 25 s lower bound allows for that time.
        assertTrue(delay > 25000 && delay <= 30000);
        // Zeroing the preference first proves that the run below writes it again, rather than the
        // value from startCommand surviving.
        PrefUtils.setLongPreferences(app, "Configs", "KeySurviveTime", 0);
        // Runs one beat directly instead of waiting 30 s.
        TestSupport.<Runnable>get(HeartbeatService.class, "heartRunnable", null).run();
        assertTrue(PrefUtils.getLongPreferences(app, "Configs", "KeySurviveTime", 0) >= before);
        assertEquals(1, beats);

        // a time-zone change sets every enabled alarm again, and no disabled one
        Calendar target = Calendar.getInstance();
        // Three hours ahead, so the alarm time is always in the future, wrapping to tomorrow when
        // that crosses midnight.
        target.add(Calendar.HOUR_OF_DAY, 3);
        AlarmInfo enabled = AlarmInfo.defaultAlarmInfo(AlarmInfo.ALARM_TYPE_GETUP);
        enabled.setWeeks("1,2,3,4,5,6,7");
        enabled.setHour(target.get(Calendar.HOUR_OF_DAY));
        enabled.setMinute(target.get(Calendar.MINUTE));
        enabled.setEnable(1);
        OrmDBUtils.saveAlarmInfo(enabled);
        // Left at its defaults, which must be off; otherwise two alarms would be scheduled.
        AlarmInfo disabled = AlarmInfo.defaultAlarmInfo(AlarmInfo.ALARM_TYPE_GETUP);
        OrmDBUtils.saveAlarmInfo(disabled);
        app.sendBroadcast(new Intent(Intent.ACTION_TIMEZONE_CHANGED));
        TestSupport.waitFor(() -> updated);
        List<ScheduledAlarm> scheduled = alarms().getScheduledAlarms();
        assertEquals(1, scheduled.size());
        // The scheduled PendingIntent must name the enabled alarm through its "alarmId" extra.
        assertEquals(enabled.getAlarmId(), shadowOf(scheduled.get(0).operation).getSavedIntent().getIntExtra("alarmId", -1));
        // Expected trigger: today at the alarm's hour and minute, or tomorrow if that is not after
        // now. For example, at 22:30 the target is 01:30, today's 01:30 has passed, so a day is
        // added.
        Calendar next = TestSupport.at(Calendar.getInstance(), enabled.getHour(), enabled.getMinute());
        if (next.getTimeInMillis() <= System.currentTimeMillis()) {
            next.add(Calendar.DAY_OF_MONTH, 1);
        }
        assertEquals(next.getTimeInMillis(), scheduled.get(0).triggerAtTime);
    }
}

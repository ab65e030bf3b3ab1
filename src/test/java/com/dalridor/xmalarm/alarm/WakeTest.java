/*
 * Rings each kind of alarm end to end in Robolectric: a scheduled broadcast is fired, the receiver
 * registered by HeartbeatService starts the wake page, and the page's buttons are pressed. ring()
 * fires, idles, checks the started intent and builds the page, after which each test asserts the
 * sound, the texts shown and how the alarm is set again, put off or deleted. Put-off times are
 * checked by assertLater against the shadow AlarmManager, whose entries scheduled() looks up by
 * action and "alarmId" extra.
 */
package com.dalridor.xmalarm.alarm;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Vibrator;
import android.widget.TextView;

import com.dalridor.commonlibs.utils.PrefUtils;
import com.dalridor.xmalarm.R;
import com.dalridor.xmalarm.TestSupport;
import com.dalridor.xmalarm.db.OrmDBHelper;
import com.dalridor.xmalarm.db.OrmDBUtils;
import com.dalridor.xmalarm.db.dao.AlarmInfo;
import com.dalridor.xmalarm.db.dao.CycleAlarmInfo;
import com.dalridor.xmalarm.db.dao.LimitInfo;
import com.dalridor.xmalarm.db.dao.LimitRule;
import com.dalridor.xmalarm.db.dao.RemindInfo;
import com.dalridor.xmalarm.service.HeartbeatService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;

import static com.dalridor.xmalarm.TestSupport.alarms;
import static com.dalridor.xmalarm.TestSupport.click;
import static com.dalridor.xmalarm.TestSupport.clickItem;
import static com.dalridor.xmalarm.TestSupport.dialog;
import static com.dalridor.xmalarm.TestSupport.drag;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WakeTest {
    /**
     * Broadcast actions the receiver handles, one per kind of alarm.
     */
    private static final String ALARM = "com.dalridor.alarm.alarm.clock";
    private static final String CYCLE = "com.dalridor.alarm.alarm.cycle.clock";
    private static final String REMIND = "com.dalridor.alarm.remind.clock";
    private static final String LIMIT = "com.dalridor.alarm.limit.clock";

    private Application app;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        app = RuntimeEnvironment.getApplication();
        // Every media source reports 60 s long and ready at once, so the shadow MediaPlayer can
        // play the ring instead of failing to prepare.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        // the running service registers the alarm receiver
        Robolectric.buildService(HeartbeatService.class).create().startCommand(0, 1);
    }

    /**
     * First scheduled entry whose intent has this action and "alarmId", or null when there is
     * none.
     */
    private static ScheduledAlarm scheduled(String action, int id) {
        for (ScheduledAlarm alarm : alarms().getScheduledAlarms()) {
            Intent intent = shadowOf(alarm.operation).getSavedIntent();
            if (action.equals(intent.getAction()) && intent.getIntExtra("alarmId", -1) == id) {
                return alarm;
            }
        }
        return null;
    }

    /**
     * Fires the scheduled alarm as the system would and opens the page the receiver starts.
     */
    private <T extends Activity> T ring(String action, int id, Class<T> page) {
        alarms().fireAlarm(scheduled(action, id));
        // Background work and the main looper are both run, with the looper moved 500 ms ahead so
        // work the receiver posts has happened before the started activity is read.
        TestSupport.idle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // The page must be the next activity started and carry the same "alarmId" as the
        // broadcast.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(page.getName(), intent.getComponent().getClassName());
        assertEquals(id, intent.getIntExtra("alarmId", -1));
        // setup() takes the page through create, start and resume.
        T activity = Robolectric.buildActivity(page, intent).setup().get();
        // the ring starts 300 ms later
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        return activity;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static boolean vibrating(Activity activity) {
        return shadowOf((Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating();
    }

    /** Asserts the alarm is set again about {@code minutes} after {@code before}, at second {@code second}. */
    private static void assertLater(String action, int id, long before, int minutes, int second) {
        long time = scheduled(action, id).triggerAtTime;
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        // Put-off rings sit on a fixed second of the minute that differs by kind: 1 for alarms, 2
        // for reminds, 3 for limits in these tests.
        assertEquals(second, calendar.get(Calendar.SECOND));
        // the minute moves on from now and the seconds are set, so at most 3 s past now + minutes
        assertTrue(time > before + (minutes - 1) * 60000L && time <= System.currentTimeMillis() + minutes * 60000L + 3000);
    }

    private String greeting() {
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        // Before 12 it is good_morning, from 12 to 17 good_noon, from 18 good_night.
        return app.getString(hour < 12 ? R.string.good_morning : hour < 18 ? R.string.good_noon : R.string.good_night);
    }

    /**
     * The date line format the remind and limit pages are compared with.
     */
    private static String today() {
        return new SimpleDateFormat("yyyy.MM.dd").format(new Date());
    }

    @Test
    public void alarmRingsThenGetUpSetsTheNextAndSleepSnoozes() throws Exception {
        Calendar target = Calendar.getInstance();
        target.add(Calendar.HOUR_OF_DAY, 3);
        AlarmInfo alarm = AlarmInfo.defaultAlarmInfo(AlarmInfo.ALARM_TYPE_GETUP);
        alarm.setWeeks("1,2,3,4,5,6,7");
        alarm.setHour(target.get(Calendar.HOUR_OF_DAY));
        alarm.setMinute(target.get(Calendar.MINUTE));
        alarm.setSleepTime(10);
        alarm.setEnable(1);
        OrmDBUtils.saveAlarmInfo(alarm);
        AlarmUtils.createOrUpdateAlarm(app, alarm);

        // Greeting and clock are captured before ringing so the page's text may match either side
        // of an hour or minute turning over.
        String greetingBefore = greeting();
        String timeBefore = new SimpleDateFormat("HH:mm").format(new Date());
        WakeAlarmActivity activity = ring(ALARM, alarm.getAlarmId(), WakeAlarmActivity.class);
        // the receiver's ReceiveAlarmAction set the next ring again
        Calendar next = TestSupport.at(Calendar.getInstance(), alarm.getHour(), alarm.getMinute());
        // The same hour and minute today, moved to tomorrow when already past; with the alarm 3
        // hours ahead that is tomorrow only if now plus 3 hours crossed midnight.
        if (next.getTimeInMillis() <= System.currentTimeMillis()) {
            next.add(Calendar.DAY_OF_MONTH, 1);
        }
        // Exact millisecond equality, so the re-set ring must land exactly on the result of
        // TestSupport.at for that day.
        assertEquals(next.getTimeInMillis(), scheduled(ALARM, alarm.getAlarmId()).triggerAtTime);
        String time = text(activity, R.id.tv_clock_time);
        assertTrue(time.equals(timeBefore) || time.equals(new SimpleDateFormat("HH:mm").format(new Date())));
        String message = text(activity, R.id.tv_clock_message);
        assertTrue(message.equals(greetingBefore) || message.equals(greeting()));
        assertTrue(activity.playController.isPlaying());
        assertTrue(vibrating(activity));

        // "Get up" stops both the sound and the vibration and closes the page.
        activity.findViewById(R.id.iv_clock_get_up).performClick();
        assertFalse(activity.playController.isPlaying());
        assertFalse(vibrating(activity));
        assertTrue(activity.isFinishing());

        // with vibration turned off it only plays; "sleep" rings again 10 minutes on
        PrefUtils.setBooleanPreferences(app, "Configs", "KeyIsVibratorEnable", true);
        WakeAlarmActivity again = ring(ALARM, alarm.getAlarmId(), WakeAlarmActivity.class);
        assertTrue(again.playController.isPlaying());
        assertFalse(vibrating(again));
        long before = System.currentTimeMillis();
        // The snooze follows setSleepTime(10) above and lands at second 1 of the minute.
        again.findViewById(R.id.iv_clock_sleep).performClick();
        assertFalse(again.playController.isPlaying());
        assertTrue(again.isFinishing());
        assertLater(ALARM, alarm.getAlarmId(), before, 10, 1);
    }

    @Test
    public void reminderRingsAndIsPutOffOrEnded() throws Exception {
        RemindInfo remind = new RemindInfo();
        remind.setRemindType(1);
        remind.setRemindName("吃药");
        remind.setRingType(RemindInfo.RING_TYPE_RAW_RING);
        remind.setRingId(R.raw.bowuqincheng);
        remind.setEnable(1);
        OrmDBUtils.saveRemindInfo(remind);
        int id = remind.getRemindId();
        // Set directly an hour ahead only so there is a scheduled entry for ring() to fire.
        AlarmManagerUtil.setAlarm(app, REMIND, System.currentTimeMillis() + 3600000L, id);

        WakeRemindActivity activity = ring(REMIND, id, WakeRemindActivity.class);
        assertEquals("吃药", text(activity, R.id.tv_wake_remind_title));
        assertEquals(today(), text(activity, R.id.tv_wake_remind_date));
        assertTrue(activity.playController.isPlaying());
        // "later" on the grid: 30 minutes
        activity.findViewById(R.id.btn_play_later).performClick();
        assertFalse(activity.playController.isPlaying());
        long before = System.currentTimeMillis();
        // Grid item 1; after the put-off the remind stays enabled and is set at second 2.
        clickItem(dialog().getWindow().getDecorView(), 1);
        assertTrue(activity.isFinishing());
        assertLater(REMIND, id, before, 30, 2);
        assertEquals(1, OrmDBUtils.queryRemindById(id).getEnable());

        // "later" on the wheel: 1 hour 5 minutes
        activity = ring(REMIND, id, WakeRemindActivity.class);
        activity.findViewById(R.id.btn_play_later).performClick();
        // Grid item 5 opens the time wheel instead of putting off directly; the hour and minute
        // wheels are then dragged and the right button confirms, expected to give 65 minutes.
        clickItem(dialog().getWindow().getDecorView(), 5);
        Dialog wheel = dialog();
        drag(wheel.findViewById(R.id.hour), 1);
        drag(wheel.findViewById(R.id.mins), 4);
        before = System.currentTimeMillis();
        click(wheel, R.id.btn_dialog_right);
        assertTrue(activity.isFinishing());
        assertLater(REMIND, id, before, 65, 2);

        // "I know" ends this one-off reminder
        activity = ring(REMIND, id, WakeRemindActivity.class);
        activity.findViewById(R.id.btn_i_known).performClick();
        assertFalse(activity.playController.isPlaying());
        assertTrue(activity.isFinishing());
        // The remind's row is deleted, not just disabled.
        assertNull(OrmDBUtils.queryRemindById(id));
    }

    @Test
    public void limitRingsWithItsDayAndIsPutOffOrEnded() throws Exception {
        // The rule is written straight through the DAO; with it the test expects the plate saved
        // below to be restricted on Wednesdays.
        LimitRule rule = new LimitRule();
        rule.setCityId(7);
        rule.setLimitMode(2);
        rule.setLetterRule(2);
        OrmDBHelper.getHelperDao(LimitRule.class).create(rule);
        LimitInfo limit = new LimitInfo();
        limit.setCityId(7);
        limit.setCarNum("京A12343");
        limit.setRingType(LimitInfo.RING_TYPE_RAW_RING);
        limit.setRingId(R.raw.bowuqincheng);
        limit.setEnable(1);
        OrmDBUtils.saveLimitInfo(limit);
        int id = limit.getLimitId();
        AlarmManagerUtil.setAlarm(app, LIMIT, System.currentTimeMillis() + 3600000L, id);

        // plate ending in 3 is restricted on Wednesdays
        Calendar day = Calendar.getInstance();
        // Steps from today, today included, to the next day with isoDay 3.
        while (TestSupport.isoDay(day) != 3) {
            day.add(Calendar.DAY_OF_MONTH, 1);
        }
        // Comparing day of year is enough because the search stays within the coming week.
        boolean isToday = day.get(Calendar.DAY_OF_YEAR) == Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
        WakeLimitActivity activity = ring(LIMIT, id, WakeLimitActivity.class);
        assertEquals("京A12343 限行提醒", text(activity, R.id.tv_wake_limit_title));
        // The day line reads 今天 for today and otherwise the month and day.
        assertEquals(isToday ? "今天" : new SimpleDateFormat("MM月dd日").format(day.getTime()),
                text(activity, R.id.tv_wake_limit_day));
        assertEquals(today(), text(activity, R.id.tv_wake_limit_date));
        assertTrue(activity.playController.isPlaying());
        activity.findViewById(R.id.btn_play_later).performClick();
        long before = System.currentTimeMillis();
        // Grid item 0 is a 15-minute put-off, set at second 3.
        clickItem(dialog().getWindow().getDecorView(), 0);
        assertTrue(activity.isFinishing());
        assertLater(LIMIT, id, before, 15, 3);

        activity = ring(LIMIT, id, WakeLimitActivity.class);
        activity.findViewById(R.id.btn_i_known).performClick();
        assertFalse(activity.playController.isPlaying());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void shiftAlarmRingsByItsDayAndOneOffCustomAlarmEnds() throws Exception {
        Calendar target = Calendar.getInstance();
        target.add(Calendar.HOUR_OF_DAY, 3);
        int hour = target.get(Calendar.HOUR_OF_DAY);
        int minute = target.get(Calendar.MINUTE);
        // a shift alarm's broadcast carries its day's id, from which the page finds the alarm
        AlarmInfo shift = AlarmInfo.defaultAlarmInfo(AlarmInfo.ALARM_TYPE_CYCLE);
        shift.setEnable(1);
        OrmDBUtils.saveAlarmInfo(shift);
        CycleAlarmInfo day = new CycleAlarmInfo();
        day.setDayNo(1);
        day.setHour(hour);
        day.setMinute(minute);
        day.alarmInfo = shift;
        // Saved with a back reference to the alarm, which is re-read before scheduling.
        OrmDBUtils.saveCycleAlarmInfos(Collections.singletonList(day));
        AlarmUtils.createOrUpdateAlarm(app, OrmDBUtils.queryAlarmById(shift.getAlarmId()));
        // Fired under the cycle action with the day's id, not the alarm's.
        WakeAlarmActivity activity = ring(CYCLE, day.getCycleAlarmId(), WakeAlarmActivity.class);
        assertTrue(activity.playController.isPlaying());
        Calendar next = TestSupport.at(Calendar.getInstance(), hour, minute);
        if (next.getTimeInMillis() <= System.currentTimeMillis()) {
            next.add(Calendar.DAY_OF_MONTH, 1);
        }
        // Ringing set the day's next ring at the same time, today or tomorrow.
        assertEquals(next.getTimeInMillis(), scheduled(CYCLE, day.getCycleAlarmId()).triggerAtTime);
        long before = System.currentTimeMillis();
        activity.findViewById(R.id.iv_clock_sleep).performClick();
        // The shift alarm's snooze is 5 minutes, at second 1.
        assertLater(CYCLE, day.getCycleAlarmId(), before, 5, 1);

        // a one-off custom alarm is not set again, and "get up" deletes it
        AlarmInfo once = AlarmInfo.defaultAlarmInfo(AlarmInfo.ALARM_TYPE_CUSTOM);
        once.setHour(hour);
        once.setMinute(minute);
        // The custom date is the target moment 3 hours ahead.
        once.setCustomAlarmDate(target.getTimeInMillis());
        once.setEnable(1);
        OrmDBUtils.saveAlarmInfo(once);
        AlarmUtils.createOrUpdateAlarm(app, once);
        activity = ring(ALARM, once.getAlarmId(), WakeAlarmActivity.class);
        assertTrue(activity.playController.isPlaying());
        // After ringing it has no scheduled entry and is stored disabled; only "get up" removes
        // the row.
        assertNull(scheduled(ALARM, once.getAlarmId()));
        assertEquals(0, OrmDBUtils.queryAlarmById(once.getAlarmId()).getEnable());
        activity.findViewById(R.id.iv_clock_get_up).performClick();
        assertNull(OrmDBUtils.queryAlarmById(once.getAlarmId()));
    }
}

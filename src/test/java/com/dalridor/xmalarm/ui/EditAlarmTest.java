/*
 * Robolectric tests that drive the alarm editing screens through their views and dialogs, then
 * check what ends up in the database through OrmDBUtils, in the shadow alarm manager, in toasts
 * and in the count of AddAlarmAction events. Each test opens an activity with open, passing -1 for
 * a new alarm or a saved alarm's id to edit it. It changes values by dragging wheels and clicking
 * dialog items, then saves through save. The expected trigger times are computed independently
 * with nextOn or a Calendar loop. setUp resets shared test state and subscribes the instance on
 * the default EventBus so that onAdd counts events for that test alone.
 */
package com.dalridor.xmalarm.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dalridor.xmalarm.R;
import com.dalridor.xmalarm.TestSupport;
import com.dalridor.xmalarm.beans.AlarmRing;
import com.dalridor.xmalarm.db.OrmDBUtils;
import com.dalridor.xmalarm.db.dao.AlarmInfo;
import com.dalridor.xmalarm.db.dao.CycleAlarmInfo;
import com.dalridor.xmalarm.event.AddAlarmAction;

import antistatic.spinnerwheel.AbstractWheel;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static com.dalridor.xmalarm.TestSupport.alarms;
import static com.dalridor.xmalarm.TestSupport.click;
import static com.dalridor.xmalarm.TestSupport.clickItem;
import static com.dalridor.xmalarm.TestSupport.dialog;
import static com.dalridor.xmalarm.TestSupport.drag;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EditAlarmTest {
    /**
     * Number of AddAlarmAction events received since setUp; the tests that check it expect exactly
     * 1 after one new alarm has been saved.
     */
    private int addEvents;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        // JUnit makes a new instance per test, so addEvents starts at zero here; onAdd then
        // receives AddAlarmAction events posted to the default bus.
        EventBus.getDefault().register(this);
    }

    @Subscribe
    public void onAdd(AddAlarmAction action) {
        addEvents++;
    }

    /**
     * Runs the activity through Robolectric's setup, which creates, starts and resumes it, with
     * the alarm id extra set; -1 is passed for a new alarm and a stored id for editing one.
     */
    private static <T extends Activity> T open(Class<T> type, int alarmId) {
        Intent intent = new Intent().putExtra(BaseEditAlarmActivity.EXTRA_INT_ALARM_INFO_ID, alarmId);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Saving is a click on tv_right, followed by TestSupport.idle before the caller inspects the
     * database, toasts or scheduled alarms.
     */
    private static void save(Activity activity) {
        activity.findViewById(R.id.tv_right).performClick();
        TestSupport.idle();
    }

    /** Next hour:minute:01 after now on one of the weekdays (Monday = 1). */
    private static long nextOn(int hour, int minute, int... days) {
        // Starts today at the given time and moves on one day at a time until the time lies in the
        // future and its ISO weekday is in days. For example, if now is Wednesday 14:00,
        // nextOn(13, 0, 3, 6) skips today, Thursday and Friday and returns Saturday 13:00. days
        // must not be empty, or the loop never ends.
        Calendar c = TestSupport.at(Calendar.getInstance(), hour, minute);
        while (c.getTimeInMillis() <= System.currentTimeMillis() || !contains(days, TestSupport.isoDay(c))) {
            c.add(Calendar.DAY_OF_MONTH, 1);
        }
        return c.getTimeInMillis();
    }

    /**
     * Linear membership test; an empty array gives false.
     */
    private static boolean contains(int[] days, int day) {
        for (int d : days) {
            if (d == day) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void getUpAlarmIsSavedScheduledReopenedEditedAndDeleted() throws Exception {
        // The hour and minute are read after adding three hours, so a target past midnight has a
        // small hour, and nextOn moves it to whatever later day matches.
        Calendar target = Calendar.getInstance();
        target.add(Calendar.HOUR_OF_DAY, 3);
        int hour = target.get(Calendar.HOUR_OF_DAY);
        int minute = target.get(Calendar.MINUTE);

        EditGetUpAlarmActivity activity = open(EditGetUpAlarmActivity.class, -1);
        // a new alarm rings at 7:30 on work days
        drag(activity.findViewById(R.id.hour), hour - 7);
        // The wheels are moved relative to the 7:30 default, so the drag amounts can be negative:
        // hour 2 and minute 10 give drags of -5 and -20.
        drag(activity.findViewById(R.id.mins), minute - 30);

        // "once" clears the work days, then Wednesday and Saturday clear "once"
        activity.findViewById(R.id.ll_alarm_second).performClick();
        Dialog weeks = dialog();
        clickItem(weeks.getWindow().getDecorView(), 0);
        clickItem(weeks.getWindow().getDecorView(), 3);
        // Items 3 and 6 match the weekday numbers 3 and 6 that getWeeks is later expected to hold.
        clickItem(weeks.getWindow().getDecorView(), 6);
        click(weeks, R.id.btn_dialog_right);
        assertEquals("周三,六", text(activity, R.id.tv_alarm_cycle));

        activity.findViewById(R.id.ll_alarm_sleep).performClick();
        // Item 3 of the sleep list gives 15 minutes, which is later expected as sleepTime 15.
        clickItem(dialog().getWindow().getDecorView(), 3);
        assertEquals("15分钟", text(activity, R.id.tv_sleep_setting));

        activity.findViewById(R.id.ll_ring_select).performClick();
        // The ring picker is never shown. The test takes the intent the activity started for a
        // result and hands back RESULT_OK with a raw ring, as if that ring had been picked.
        Intent ringRequest = shadowOf(activity).getNextStartedActivityForResult().intent;
        AlarmRing ring = new AlarmRing();
        ring.setId(R.raw.limingxuanlv);
        ring.setName("黎明旋律");
        ring.setRaw(true);
        shadowOf(activity).receiveResult(ringRequest, Activity.RESULT_OK,
                new Intent().putExtra("ExtraIntRingType", 2).putExtra("ExtraObjRing", ring));
        assertEquals("黎明旋律", text(activity, R.id.tv_ring_select));

        activity.findViewById(R.id.ll_alarm_name).performClick();
        Dialog name = dialog();
        EditText input = (EditText) name.findViewById(R.id.et_edit_alarm_name);
        // An empty name must be refused with a toast while the dialog stays open; only the second,
        // non-empty name closes it.
        input.setText("");
        click(name, R.id.btn_dialog_right);
        assertEquals("名称不能为空", ShadowToast.getTextOfLatestToast());
        assertTrue(name.isShowing());
        input.setText("早起");
        click(name, R.id.btn_dialog_right);
        assertFalse(name.isShowing());

        save(activity);
        // Saving finishes the activity and writes one row whose fields mirror each choice above,
        // with enable 1. Exactly one alarm is scheduled, for the next Wednesday or Saturday at the
        // chosen time.
        assertTrue(activity.isFinishing());
        List<AlarmInfo> saved = OrmDBUtils.queryAllAlarms();
        assertEquals(1, saved.size());
        AlarmInfo alarm = saved.get(0);
        assertEquals("早起", alarm.getAlarmName());
        assertEquals("3,6", alarm.getWeeks());
        assertEquals(15, alarm.getSleepTime());
        assertEquals(R.raw.limingxuanlv, alarm.getRingId());
        assertEquals(1, alarm.getEnable());
        List<ScheduledAlarm> scheduled = alarms().getScheduledAlarms();
        assertEquals(1, scheduled.size());
        assertEquals(nextOn(hour, minute, 3, 6), scheduled.get(0).triggerAtTime);
        assertEquals(1, addEvents);

        // opened again it shows what was saved; one minute later is saved over it
        EditGetUpAlarmActivity edit = open(EditGetUpAlarmActivity.class, alarm.getAlarmId());
        assertEquals("早起", text(edit, R.id.tv_alarm_name));
        assertEquals("周三,六", text(edit, R.id.tv_alarm_cycle));
        assertEquals("15分钟", text(edit, R.id.tv_sleep_setting));
        assertEquals("黎明旋律", text(edit, R.id.tv_ring_select));
        // The time wheels come back at the saved hour and minute.
        assertEquals(hour, edit.timeWheelView.selectedHour());
        assertEquals(minute, edit.timeWheelView.selectedMinute());
        drag(edit.findViewById(R.id.mins), 1);
        save(edit);
        saved = OrmDBUtils.queryAllAlarms();
        assertEquals(1, saved.size());
        // The expected minute wraps: minute 59 moved by one expects 0, with the hour left as it
        // was.
        assertEquals((minute + 1) % 60, saved.get(0).getMinute());
        scheduled = alarms().getScheduledAlarms();
        // There is still one row and one scheduled alarm, so saving an edit replaces the stored
        // alarm instead of adding a second one.
        assertEquals(1, scheduled.size());
        assertEquals(nextOn(hour, (minute + 1) % 60, 3, 6), scheduled.get(0).triggerAtTime);

        EditGetUpAlarmActivity delete = open(EditGetUpAlarmActivity.class, alarm.getAlarmId());
        // Deleting asks for confirmation; after the right-hand button, both the row and its
        // scheduled alarm are gone.
        delete.findViewById(R.id.btn_delete_alarm).performClick();
        click(dialog(), R.id.btn_dialog_right);
        assertTrue(delete.isFinishing());
        assertTrue(OrmDBUtils.queryAllAlarms().isEmpty());
        assertTrue(alarms().getScheduledAlarms().isEmpty());
    }

    @Test
    public void shiftAlarmIsSavedWithItsDaysAndEachWorkDayScheduled() throws Exception {
        EditCycleAlarmActivity activity = open(EditCycleAlarmActivity.class, -1);
        View grid = activity.findViewById(R.id.rv_cycle_alarm);
        // six default days; the wheel shortens the cycle to four
        activity.findViewById(R.id.ll_alarm_second).performClick();
        Dialog cycle = dialog();
        drag(cycle.findViewById(R.id.hour), -2);
        click(cycle, R.id.btn_dialog_right);
        assertEquals("4天一循环", text(activity, R.id.tv_alarm_cycle));
        // After shortening to four days, the grid reports one item more than the day count.
        assertEquals(5, ((RecyclerView) grid).getAdapter().getItemCount());

        // day 2 rests, day 1 rings at 6:45, days 3 and 4 keep 9:00
        clickItem(grid, 1);
        Dialog day = dialog();
        day.findViewById(R.id.rb_select_rest).performClick();
        click(day, R.id.btn_dialog_right);
        clickItem(grid, 0);
        day = dialog();
        // Day 1 starts at the 9:00 default, so -3 hours and +45 minutes give 6:45.
        drag(day.findViewById(R.id.hour), -3);
        drag(day.findViewById(R.id.mins), 45);
        click(day, R.id.btn_dialog_right);

        // start date: two days on from today on the (cyclic) day wheel
        Calendar today = Calendar.getInstance();
        Calendar start = (Calendar) today.clone();
        // The day wheel wraps within the month without changing the month, so the expected day is
        // (day + 1) % lastDay + 1. On the 10th of a 31-day month this gives the 12th, on the 30th
        // it wraps to the 1st and on the 31st to the 2nd.
        start.set(Calendar.DAY_OF_MONTH, (today.get(Calendar.DAY_OF_MONTH) + 1) % today.getActualMaximum(Calendar.DAY_OF_MONTH) + 1);
        activity.findViewById(R.id.ll_alarm_third).performClick();
        Dialog date = dialog();
        drag(date.findViewById(R.id.days), 2);
        String[] weekNames = activity.getResources().getStringArray(R.array.ring_weeks);
        // The dialog's weekday label follows the chosen date; ring_weeks is indexed from Monday at
        // 0.
        assertEquals("周" + weekNames[TestSupport.isoDay(start) - 1],
                ((TextView) date.findViewById(R.id.tv_select_week)).getText().toString());
        click(date, R.id.btn_dialog_right);
        assertEquals(new SimpleDateFormat("yyyy.MM.dd").format(start.getTime()), text(activity, R.id.tv_third_setting));

        save(activity);
        AlarmInfo alarm = OrmDBUtils.queryAllAlarms().get(0);
        assertEquals(1, alarm.getAlarmType());
        // Type 1 is stored, and the start date is kept as one second before TestSupport.at(start,
        // 0, 0).
        assertEquals(TestSupport.at(start, 0, 0).getTimeInMillis() - 1000, alarm.getCustomAlarmDate());
        List<CycleAlarmInfo> days = new ArrayList<>(alarm.cycleAlarmInfos);
        assertEquals(4, days.size());
        // The expected values per day are indexed by dayNo - 1: status 1 marks the rest day, and
        // every day keeps 9:00 except day 1 at 6:45.
        int[] status = {0, 1, 0, 0};
        int[] hours = {6, 9, 9, 9};
        int[] minutes = {45, 0, 0, 0};
        Map<Integer, Long> expected = new HashMap<>();
        for (CycleAlarmInfo info : days) {
            int i = info.getDayNo() - 1;
            assertEquals(status[i], info.getWorkStatus());
            assertEquals(hours[i] * 60 + minutes[i], info.getHour() * 60 + info.getMinute());
            if (status[i] == 0) {
                // A work day's first ring is the start plus dayNo - 1 days at its time, pushed
                // forward whole four-day cycles while it is not in the future. A start that
                // wrapped back to the 1st therefore moves ahead in steps of 4 days. A rest day
                // gets no expected entry.
                Calendar ring = TestSupport.at(start, hours[i], minutes[i]);
                ring.add(Calendar.DAY_OF_MONTH, i);
                while (ring.getTimeInMillis() <= System.currentTimeMillis()) {
                    ring.add(Calendar.DAY_OF_MONTH, 4);
                }
                expected.put(info.getCycleAlarmId(), ring.getTimeInMillis());
            }
        }
        Map<Integer, Long> scheduled = new HashMap<>();
        for (ScheduledAlarm scheduledAlarm : alarms().getScheduledAlarms()) {
            // Each scheduled PendingIntent carries the cycle action and the day's id under
            // alarmId. Comparing the maps proves that exactly the three work days are scheduled,
            // each at its expected time, and that the rest day is not.
            Intent intent = shadowOf(scheduledAlarm.operation).getSavedIntent();
            assertEquals("com.dalridor.alarm.alarm.cycle.clock", intent.getAction());
            scheduled.put(intent.getIntExtra("alarmId", -1), scheduledAlarm.triggerAtTime);
        }
        assertEquals(expected, scheduled);
        assertEquals(1, addEvents);
    }

    @Test
    public void shorteningASavedShiftCycleDeletesAndCancelsTheDroppedDays() throws Exception {
        // A new shift alarm saved with its defaults leaves four scheduled alarms.
        save(open(EditCycleAlarmActivity.class, -1));
        AlarmInfo alarm = OrmDBUtils.queryAllAlarms().get(0);
        assertEquals(4, alarms().getScheduledAlarms().size());

        EditCycleAlarmActivity activity = open(EditCycleAlarmActivity.class, alarm.getAlarmId());
        activity.findViewById(R.id.ll_alarm_second).performClick();
        Dialog cycle = dialog();
        // From the six-day default, -5 leaves a one-day cycle.
        drag(cycle.findViewById(R.id.hour), -5);
        click(cycle, R.id.btn_dialog_right);
        save(activity);

        // The dropped days are removed from the stored alarm, the only scheduled alarm belongs to
        // the remaining day, and reopening shows the shortened cycle.
        List<CycleAlarmInfo> days = new ArrayList<>(OrmDBUtils.queryAlarmById(alarm.getAlarmId()).cycleAlarmInfos);
        assertEquals(1, days.size());
        List<ScheduledAlarm> scheduled = alarms().getScheduledAlarms();
        assertEquals(1, scheduled.size());
        assertEquals(days.get(0).getCycleAlarmId(), shadowOf(scheduled.get(0).operation).getSavedIntent().getIntExtra("alarmId", -1));
        assertEquals("1天一循环", text(open(EditCycleAlarmActivity.class, alarm.getAlarmId()), R.id.tv_alarm_cycle));
    }

    @Test
    public void customAlarmIsRefusedInThePastAndScheduledOnItsDate() throws Exception {
        EditCustomAlarmActivity activity = open(EditCustomAlarmActivity.class, -1);
        Calendar today = Calendar.getInstance();
        // 00:00 on the first of this month has passed
        drag(activity.findViewById(R.id.hour), -today.get(Calendar.HOUR_OF_DAY));
        drag(activity.findViewById(R.id.mins), -today.get(Calendar.MINUTE));
        activity.findViewById(R.id.ll_alarm_second).performClick();
        Dialog date = dialog();
        // Moving the day wheel by 1 - day selects the 1st. The save then meets a time that has
        // passed and is refused with a toast, leaving the screen open and nothing stored.
        drag(date.findViewById(R.id.days), 1 - today.get(Calendar.DAY_OF_MONTH));
        click(date, R.id.btn_dialog_right);
        save(activity);
        assertEquals("请设置一个将来的时间", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        assertTrue(OrmDBUtils.queryAllAlarms().isEmpty());

        // a year later, on Fridays, at 8:20
        activity.findViewById(R.id.ll_alarm_second).performClick();
        date = dialog();
        // The year moves on by one, while the day stays at the 1st from the earlier choice.
        drag(date.findViewById(R.id.years), 1);
        click(date, R.id.btn_dialog_right);
        activity.findViewById(R.id.ll_alarm_third).performClick();
        Dialog weeks = dialog();
        // Item 5 is Friday, which is stored as weeks "5".
        clickItem(weeks.getWindow().getDecorView(), 5);
        click(weeks, R.id.btn_dialog_right);
        // The wheels still show 0:00 from above, so +8 and +20 give 8:20.
        drag(activity.findViewById(R.id.hour), 8);
        drag(activity.findViewById(R.id.mins), 20);
        save(activity);

        assertTrue(activity.isFinishing());
        AlarmInfo alarm = OrmDBUtils.queryAllAlarms().get(0);
        assertEquals("5", alarm.getWeeks());
        // With a weekday set, the trigger is expected on the first Friday on or after the chosen
        // date. If the 1st of that month falls on a Wednesday, it rings on the 3rd at 8:20.
        Calendar ring = TestSupport.at(today, 8, 20);
        ring.add(Calendar.YEAR, 1);
        ring.set(Calendar.DAY_OF_MONTH, 1);
        while (TestSupport.isoDay(ring) != 5) {
            ring.add(Calendar.DAY_OF_MONTH, 1);
        }
        List<ScheduledAlarm> scheduled = alarms().getScheduledAlarms();
        assertEquals(1, scheduled.size());
        assertEquals(ring.getTimeInMillis(), scheduled.get(0).triggerAtTime);
        assertEquals(1, addEvents);
    }

    @Test
    public void timeWheelKeepsHalfDayAndHourInStep() {
        EditGetUpAlarmActivity activity = open(EditGetUpAlarmActivity.class, -1);
        View hour = activity.findViewById(R.id.hour);
        AbstractWheel halfDay = (AbstractWheel) activity.findViewById(R.id.alert_type_title_label);
        // From the 7 o'clock default, +4 reaches 11, which keeps the half-day wheel at index 0,
        // the morning.
        drag(hour, 4);
        assertEquals(0, halfDay.getCurrentItem());
        // 11 o'clock is morning: afternoon moves it to 12
        drag(halfDay, 1);
        assertEquals(12, activity.timeWheelView.selectedHour());
        // After three more hours and a step back on the half-day wheel, the selected hour is 6.
        // Moving the hour wheel on by 8 then sets the half-day wheel to index 1 without touching
        // it.
        drag(hour, 3);
        drag(halfDay, -1);
        assertEquals(6, activity.timeWheelView.selectedHour());
        drag(hour, 8);
        assertEquals(1, halfDay.getCurrentItem());
    }
}

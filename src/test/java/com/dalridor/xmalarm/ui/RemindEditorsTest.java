/*
 * Drives the three reminder editors through their views as a user would, and checks the outcome in
 * the database through OrmDBUtils and in the application's AlarmManager shadow. open() builds each
 * editor with EXTRA_INT_REMIND_ID, -1 for a new reminder or a saved id to edit one, and records
 * its controller so tearDown can destroy it. dialog() returns the latest dialog ShadowDialog saw,
 * and click() idles the main looper so what a click posts exists before the next step. Expected
 * trigger times come from next(), which walks days forward from now.
 */
package com.dalridor.xmalarm.ui;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dalridor.commonlibs.utils.TimeUtils;
import com.dalridor.xmalarm.R;
import com.dalridor.xmalarm.TestSupport;
import com.dalridor.xmalarm.alarm.Utils;
import com.dalridor.xmalarm.beans.AlarmRing;
import com.dalridor.xmalarm.db.OrmDBUtils;
import com.dalridor.xmalarm.db.dao.RemindInfo;
import com.dalridor.xmalarm.utils.TypeUtils;
import com.othershe.calendarview.CalendarView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.function.Predicate;

import antistatic.spinnerwheel.AbstractWheel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The reminder editors driven as a user does: cycle reminders, one-off reminders and to-do items.
 */
@RunWith(RobolectricTestRunner.class)
public class RemindEditorsTest {
    /**
     * Every editor opened by open(), so tearDown can pause, stop and destroy each in turn.
     */
    private final List<ActivityController<?>> controllers = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
    }

    @After
    public void tearDown() throws Exception {
        for (ActivityController<?> c : controllers) {
            c.pause().stop().destroy();
        }
        TestSupport.reset();
    }

    @Test
    public void cycleRemindIsScheduledShownAgainEditedAndDeleted() throws Exception {
        // a time of day already past today, so the 31st below is this month's last day
        Calendar past = Calendar.getInstance();
        past.add(Calendar.MINUTE, -61);
        final int hour = past.get(Calendar.HOUR_OF_DAY);
        final int minute = past.get(Calendar.MINUTE);
        // TimeUtils.getWeek() % 7 + 1 wraps 7 round to 1. The week row is tapped at weekday - 1
        // because RecyclerView positions start at 0.
        final int weekday = TimeUtils.getWeek() % 7 + 1;

        EditCycleRemindActivity a = open(EditCycleRemindActivity.class, -1);
        tapItem(a.findViewById(R.id.cycle_week), weekday - 1);
        click(a.findViewById(R.id.ll_remind_alarm_date));
        // The wheels are set by index to the hour and minute from 61 minutes back, so the chosen
        // time has already passed today.
        wheel(dialog(), R.id.hour).setCurrentItem(hour);
        wheel(dialog(), R.id.mins).setCurrentItem(minute);
        click(dialog().findViewById(R.id.btn_dialog_right));
        click(a.findViewById(R.id.ll_remind_title));
        EditText name = (EditText) dialog().findViewById(R.id.et_edit_alarm_name);
        // An empty name is refused with a toast, and the name dialog stays open for another try.
        name.setText("");
        click(dialog().findViewById(R.id.btn_dialog_right));
        assertEquals(a.getString(R.string.remind_name_empty_hint), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog().isShowing());
        name.setText("Gym");
        click(dialog().findViewById(R.id.btn_dialog_right));
        click(a.findViewById(R.id.ll_remind_ring));
        AlarmRing ring = new AlarmRing();
        ring.setId(R.raw.zhulinniaoyu);
        ring.setName("Birds");
        // Answers the ring picker the editor started for a result, as if ring type 2 with the
        // Birds ring had been chosen.
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("ExtraIntRingType", 2).putExtra("ExtraObjRing", ring));
        clickSure(a);
        assertTrue(a.isFinishing());
        RemindInfo info = onlyRemind();
        assertEquals("Gym", info.getRemindName());
        assertEquals(R.raw.zhulinniaoyu, info.getRingId());
        // The rule maps Calendar's Sunday-first DAY_OF_WEEK to Monday 1 … Sunday 7: Monday (2)
        // gives 7 % 7 + 1 = 1, Sunday (1) gives 6 % 7 + 1 = 7.
        assertScheduled(info, next(c -> (c.get(Calendar.DAY_OF_WEEK) + 5) % 7 + 1 == weekday, hour, minute));

        EditCycleRemindActivity b = open(EditCycleRemindActivity.class, info.getRemindId());
        assertEquals(String.format(b.getString(R.string.remind_alarm_cycle_week),
                TypeUtils.translateWeek(weekday), hour, minute), text(b, R.id.tv_remind_alarm_date_value));
        assertEquals("Gym", text(b, R.id.tv_remind_name_value));
        assertEquals("Birds", text(b, R.id.tv_remind_ring_value));
        click(b.findViewById(R.id.rb_cycle_month));
        // Day positions start at 0, so 30 is the 31st.
        tapItem(b.findViewById(R.id.cycle_month), 30);
        clickSure(b);
        // Saving a day that some months lack first shows month_hint, and its single button goes on
        // with the save.
        assertEquals(b.getString(R.string.month_hint), text(dialog(), R.id.tv_dialog_message));
        click(dialog().findViewById(R.id.btn_dialog_single));
        // Expected on each month's actual last day, e.g. the 30th in a 30-day month.
        assertScheduled(onlyRemind(), next(c -> c.get(Calendar.DAY_OF_MONTH) == c.getActualMaximum(Calendar.DAY_OF_MONTH),
                hour, minute));

        // a 31-day month other than this one, so the day list must follow the month
        final int month = Calendar.getInstance().get(Calendar.MONTH) == Calendar.DECEMBER
                ? Calendar.JANUARY : Calendar.DECEMBER;
        EditCycleRemindActivity d = open(EditCycleRemindActivity.class, info.getRemindId());
        assertEquals(String.format(d.getString(R.string.remind_alarm_cycle_month), 31, hour, minute),
                text(d, R.id.tv_remind_alarm_date_value));
        click(d.findViewById(R.id.rb_cycle_year));
        // The months wheel index is Calendar's 0-based month, hence month + 1 in the later check.
        // Days index 30 is the 31st.
        wheel(d.findViewById(R.id.cycle_year), R.id.months).setCurrentItem(month);
        wheel(d.findViewById(R.id.cycle_year), R.id.days).setCurrentItem(30);
        clickSure(d);
        assertScheduled(onlyRemind(), next(c -> c.get(Calendar.MONTH) == month && c.get(Calendar.DAY_OF_MONTH) == 31,
                hour, minute));

        EditCycleRemindActivity e = open(EditCycleRemindActivity.class, info.getRemindId());
        assertEquals(String.format(e.getString(R.string.remind_alarm_cycle_year), month + 1, 31, hour, minute),
                text(e, R.id.tv_remind_alarm_date_value));
        // Deleting after the confirm dialog removes the reminder, cancels its only alarm and
        // leaves queryAlarmTime at -1.
        click(e.findViewById(R.id.btn_delete_remind));
        click(dialog().findViewById(R.id.btn_dialog_right));
        assertTrue(e.isFinishing());
        assertTrue(OrmDBUtils.queryAllReminds().isEmpty());
        assertTrue(alarms().getScheduledAlarms().isEmpty());
        assertEquals(-1, Utils.queryAlarmTime("com.dalridor.alarm.remind.clock", info.getRemindId()));
    }

    @Test
    public void tempRemindOnAPickedDateIsScheduledAndAPastTimeRefused() throws Exception {
        // Two days ahead, which may fall in the next month, in which case pickDate swipes the
        // calendar first.
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, 2);
        EditTempRemindActivity a = open(EditTempRemindActivity.class, -1);
        View wheels = a.findViewById(R.id.view_remind_time_wheel_view);
        assertEquals(View.GONE, wheels.findViewById(R.id.alert_date_label).getVisibility());
        wheel(wheels, R.id.hour).setCurrentItem(10);
        wheel(wheels, R.id.mins).setCurrentItem(30);
        pickDate(a, day);
        String shown = String.format(a.getString(R.string.remind_alarm_date),
                TimeUtils.getDate(TimeUtils.SDF_YMD_CN, day.getTimeInMillis()), 10, 30);
        assertEquals(shown, text(a, R.id.tv_remind_alarm_date_value));
        clickSure(a);
        assertTrue(a.isFinishing());
        RemindInfo info = onlyRemind();
        // After saving, the date row shows the picked day in SDF_YMD_POINT form.
        assertEquals(TimeUtils.getTime(TimeUtils.SDF_YMD_POINT, day.getTimeInMillis()), text(a, R.id.tv_remind_date_value));
        day.set(Calendar.HOUR_OF_DAY, 10);
        day.set(Calendar.MINUTE, 30);
        // Expected at 10:30:02 on that day. assertScheduled compares whole seconds, so the
        // milliseconds left over from now do not matter.
        day.set(Calendar.SECOND, 2);
        assertScheduled(info, day.getTimeInMillis());

        // reopened, it shows the time set and saving again keeps it
        EditTempRemindActivity b = open(EditTempRemindActivity.class, info.getRemindId());
        // Reopened with its id, the editor shows the same text and sets the hour wheel back to 10.
        // Saving unchanged keeps the one alarm at the same time.
        assertEquals(shown, text(b, R.id.tv_remind_alarm_date_value));
        assertEquals(10, wheel(b.findViewById(R.id.view_remind_time_wheel_view), R.id.hour).getCurrentItem());
        clickSure(b);
        assertTrue(b.isFinishing());
        assertScheduled(onlyRemind(), day.getTimeInMillis());

        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
        EditTempRemindActivity d = open(EditTempRemindActivity.class, -1);
        // A past date is refused on save: the editor stays open with set_future_time, and one
        // reminder is still stored.
        pickDate(d, yesterday);
        assertEquals(TimeUtils.getTime(TimeUtils.SDF_YMD_POINT, yesterday.getTimeInMillis()), text(d, R.id.tv_remind_date_value));
        clickSure(d);
        assertFalse(d.isFinishing());
        assertEquals(d.getString(R.string.set_future_time), ShadowToast.getTextOfLatestToast());
        assertEquals(1, OrmDBUtils.queryAllReminds().size());
    }

    @Test
    public void waitItemIsSavedRefusedWhenEmptyAndDeleted() throws Exception {
        EditWaitItemActivity a = open(EditWaitItemActivity.class, -1);
        // Saving with no text is refused with an input_wait_item dialog, and nothing is stored.
        clickSure(a);
        assertFalse(a.isFinishing());
        assertEquals(a.getString(R.string.input_wait_item), text(dialog(), R.id.tv_dialog_message));
        assertTrue(OrmDBUtils.queryAllReminds().isEmpty());
        click(dialog().findViewById(R.id.btn_dialog_single));

        ((EditText) a.findViewById(R.id.et_edit_wait_item)).setText("buy milk");
        clickSure(a);
        assertTrue(a.isFinishing());
        // The saved item is TYPE_WAIT_ITEM with the typed content.
        RemindInfo info = onlyRemind();
        assertEquals("buy milk", info.getRemindContent());
        assertEquals(RemindInfo.TYPE_WAIT_ITEM, info.getRemindType());

        EditWaitItemActivity b = open(EditWaitItemActivity.class, info.getRemindId());
        assertEquals("buy milk", text(b, R.id.et_edit_wait_item));
        // The reopened editor shows the stored text and the item's time from getRemindAlarmDate.
        assertEquals(TimeUtils.getTime(TimeUtils.SDF_YMDHM_POINT, info.getRemindAlarmDate()),
                text(b, R.id.tv_wait_item_time));
        click(b.findViewById(R.id.btn_delete_remind));
        click(dialog().findViewById(R.id.btn_dialog_right));
        assertTrue(b.isFinishing());
        assertTrue(OrmDBUtils.queryAllReminds().isEmpty());
    }

    /**
     * The first hour:minute:02 after now on a day the rule takes, found by walking day by day.
     */
    private static long next(Predicate<Calendar> rule, int hour, int minute) {
        // Starts today at hour:minute:02 but keeps now's milliseconds. Each loop adds a day until
        // the time is after now and the rule holds. E.g. for a last-day-of-month rule, on the 15th
        // of a 30-day month with the time already passed, it stops on the 30th.
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, minute);
        c.set(Calendar.SECOND, 2);
        while (c.getTimeInMillis() <= System.currentTimeMillis() || !rule.test(c)) {
            c.add(Calendar.DAY_OF_MONTH, 1);
        }
        return c.getTimeInMillis();
    }

    private static void assertScheduled(RemindInfo info, long expected) {
        // Exactly one alarm may be scheduled. Its trigger must match in whole seconds, its
        // PendingIntent must carry the remind action with the reminder's id as alarmId, and
        // Utils.queryAlarmTime must report the same trigger time.
        List<ShadowAlarmManager.ScheduledAlarm> scheduled = alarms().getScheduledAlarms();
        assertEquals(1, scheduled.size());
        assertEquals(expected / 1000, scheduled.get(0).getTriggerAtMs() / 1000);
        Intent intent = shadowOf(scheduled.get(0).operation).getSavedIntent();
        assertEquals("com.dalridor.alarm.remind.clock", intent.getAction());
        assertEquals(info.getRemindId(), intent.getIntExtra("alarmId", -1));
        assertEquals(scheduled.get(0).getTriggerAtMs(), Utils.queryAlarmTime(intent.getAction(), info.getRemindId()));
    }

    private static ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE));
    }

    private static RemindInfo onlyRemind() throws Exception {
        List<RemindInfo> reminds = OrmDBUtils.queryAllReminds();
        assertEquals(1, reminds.size());
        return reminds.get(0);
    }

    private <T extends Activity> T open(Class<T> type, int remindId) {
        // -1 opens an empty editor for a new item, and a stored id opens that item.
        Intent intent = new Intent().putExtra(BaseRemindActivity.EXTRA_INT_REMIND_ID, remindId);
        ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
        controllers.add(c);
        return c.get();
    }

    private static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    private static AbstractWheel wheel(Object root, int id) {
        // Searches a Dialog or a View, whichever root is given.
        return (AbstractWheel) (root instanceof Dialog ? ((Dialog) root).findViewById(id) : ((View) root).findViewById(id));
    }

    private static String text(Object root, int id) {
        // Anything but an Activity is cast to Dialog, so passing a View here fails.
        View v = root instanceof Activity ? ((Activity) root).findViewById(id) : ((Dialog) root).findViewById(id);
        return ((TextView) v).getText().toString();
    }

    private static void click(View v) {
        v.performClick();
        // Idles so the dialogs, toasts and results the click posted are in place before the next
        // step.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void clickSure(BaseActivity a) {
        // The sure button is tv_right in the action bar's custom view.
        click(a.getSupportActionBar().getCustomView().findViewById(R.id.tv_right));
    }

    private static void tapItem(View cycleView, int position) {
        // Cycle views keep their cells in rv_custom, and the position must already be laid out or
        // the holder lookup gives null.
        RecyclerView list = (RecyclerView) cycleView.findViewById(R.id.rv_custom);
        click(list.findViewHolderForAdapterPosition(position).itemView);
    }

    /**
     * Taps the day's cell of the shown month: a weekday header row, then six rows of seven days
     * from Sunday.
     */
    private static void tapDay(CalendarView calendar, Calendar day) {
        Calendar first = (Calendar) day.clone();
        first.set(Calendar.DAY_OF_MONTH, 1);
        // Cells are counted from the grid's first Sunday: the first day's offset plus the day
        // minus one. E.g. a month beginning on Wednesday (4) puts the 10th in cell 3 + 9 = 12,
        // which is column 5 of row 1.
        int cell = first.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY + day.get(Calendar.DAY_OF_MONTH) - 1;
        // The weekday header is taken as 32 dp high, the rest is split into six equal rows, and x
        // and y are the cell's centre.
        float header = 32 * calendar.getResources().getDisplayMetrics().density;
        float x = calendar.getWidth() / 7f * (cell % 7 + 0.5f);
        float y = header + (calendar.getHeight() - header) / 6f * (cell / 7 + 0.5f);
        // The same start and end x, so a tap rather than a swipe.
        touch(calendar, x, x, y);
    }

    /**
     * Picks the day on the one-off reminder's calendar, a month either side of this one.
     */
    private static void pickDate(EditTempRemindActivity a, Calendar day) {
        click(a.findViewById(R.id.ll_remind_date));
        CalendarView calendar = (CalendarView) dialog().findViewById(R.id.other_calendar_view);
        // Integer.compare gives -1, 0 or 1 for an earlier, the same or a later month than now,
        // each counted as year * 12 + month.
        int months = Integer.compare(day.get(Calendar.YEAR) * 12 + day.get(Calendar.MONTH),
                Calendar.getInstance().get(Calendar.YEAR) * 12 + Calendar.getInstance().get(Calendar.MONTH));
        if (months != 0) {
            // For a later month it swipes from 0.9 to 0.1 of the width, right to left; for an
            // earlier one it swipes from 0.1 to 0.9. The swipe moves the calendar one month
            // towards the day.
            touch(calendar, (0.5f + 0.4f * months) * calendar.getWidth(), (0.5f - 0.4f * months) * calendar.getWidth(),
                    calendar.getHeight() / 2f);
        }
        tapDay(calendar, day);
        // The dialog's right button takes the picked day.
        click(dialog().findViewById(R.id.btn_dialog_right));
    }

    private static void touch(View v, float fromX, float toX, float y) {
        // A down event and an up event 50 ms later at the same y; different x values make it a
        // swipe.
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, toX, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }
}

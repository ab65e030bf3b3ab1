/*
 * Covers the car-restriction screens under Robolectric: SelectCityActivity loads rules and cities
 * from the AppServer into OrmDBUtils and CacheManager. EditCarActivity takes a plate and may show
 * city-specific dialogs. EditLimitActivity, with EditLimitRemindActivity and SelectRingActivity,
 * edits a LimitInfo that is saved and scheduled through AlarmManager. Screens are chained by hand:
 * next() takes the intent a shadowed activity started, checks its class and builds the target. A
 * screen that returns a result gets it through receiveResult between the caller's restart and
 * resume. The edit-limit cache in CacheManager carries the city and plate from screen to screen.
 * List and dialog helpers find views by visible text and step the looper 100 ms after each action.
 */
package com.dalridor.xmalarm.ui;

import static com.dalridor.xmalarm.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.dalridor.server.AppServer;
import com.dalridor.xmalarm.R;
import com.dalridor.xmalarm.TestSupport;
import com.dalridor.xmalarm.XMApp;
import com.dalridor.xmalarm.alarm.Utils;
import com.dalridor.xmalarm.beans.Cities;
import com.dalridor.xmalarm.db.OrmDBUtils;
import com.dalridor.xmalarm.db.dao.LimitInfo;
import com.dalridor.xmalarm.db.dao.LimitRule;
import com.dalridor.xmalarm.net.RequestManager;
import com.dalridor.xmalarm.utils.CacheManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import antistatic.spinnerwheel.AbstractWheel;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import okhttp3.OkHttpClient;

/**
 * The car-restriction editors: city, plate and restriction reminders, against the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class CarLimitTest {

    /**
     * Action expected on the PendingIntent of a restriction reminder.
     */
    private static final String ACTION = "com.dalridor.alarm.limit.clock";

    private AppServer server;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        server = TestSupport.server();
        // CacheManager is a singleton, so both caches are cleared here to keep state out of the
        // next test.
        CacheManager.getInstance().setCacheEditLimit(null);
        CacheManager.getInstance().setCacheCities(null);
    }

    @Test
    public void chooseCityFromServerListsAndSearch() throws Exception {
        SelectCityActivity activity = openSelectCity();
        // rules and cities are kept in the database and the cache
        assertEquals(10, OrmDBUtils.queryAllLimitRules().size());
        assertEquals(37, OrmDBUtils.queryAllCity().size());
        List<Cities> groups = CacheManager.getInstance().getCacheCities();
        // Cities are grouped by first letter; "B" comes first and Beijing leads it.
        assertEquals("B", groups.get(0).getFirstLetter());
        assertEquals("北京", groups.get(0).getCityInfos().get(0).getName());
        // restricted cities in the grid, all cities under letter headers
        assertEquals(10, ((RecyclerView) activity.findViewById(R.id.rv_limit_city)).getAdapter().getItemCount());
        RecyclerView all = activity.findViewById(R.id.rv_all_city);
        // One row per city plus one header row per letter group.
        assertEquals(37 + groups.size(), all.getAdapter().getItemCount());
        // row() searches only the rows currently laid out, so both the "B" header and 乌鲁木齐 must be
        // on screen.
        assertTrue(row(all, "B") != null && row(all, "乌鲁木齐") != null);

        // as typed: name or pinyin
        EditText search = activity.findViewById(R.id.et_search_city);
        RecyclerView found = activity.findViewById(R.id.rv_search_city);
        View noFound = activity.findViewById(R.id.tv_no_found_city);
        // While typing, a partial pinyin match counts: "chang" gives 3 cities, and the full city
        // list is hidden.
        search.setText("chang");
        assertEquals(3, found.getAdapter().getItemCount());
        assertEquals(View.GONE, activity.findViewById(R.id.view_city_list).getVisibility());
        // A partial Chinese name also matches: "长" gives 2.
        search.setText("长");
        assertEquals(2, found.getAdapter().getItemCount());
        // on Enter only the whole name or pinyin
        search.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        assertEquals(0, found.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, noFound.getVisibility());
        search.setText("Shijiazhuang");
        search.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        assertEquals(View.GONE, noFound.getVisibility());
        assertEquals(1, found.getAdapter().getItemCount());

        // Picking a city finishes the city screen, opens the plate screen, and caches the name
        // with id 130100.
        click(found, "石家庄");
        EditCarActivity car = next(activity, EditCarActivity.class);
        assertTrue(activity.isFinishing());
        assertEquals("石家庄", CacheManager.getInstance().getCacheEditLimit().getCacheCityName());
        assertEquals(130100, CacheManager.getInstance().getCacheEditLimit().getCacheCityId());
        // The province for the plate is preselected from the chosen city.
        assertEquals("冀", text(car, R.id.tv_car_area));
    }

    @Test
    public void citiesWithoutRuleOrWithTipOnlyDoNotGoOn() throws Exception {
        SelectCityActivity activity = openSelectCity();
        // Guangzhou has a rule, but tapping it only shows the rule's limit tip, and the right
        // button dismisses it.
        click((RecyclerView) activity.findViewById(R.id.rv_limit_city), "广州");
        assertEquals(OrmDBUtils.queryLimitRuleByCityId(440100).getLimitTip(), dialogText(R.id.tv_dialog_message));
        dialogClick(R.id.btn_dialog_right);

        // Chongqing has no rule, so a fixed message is shown instead.
        click((RecyclerView) activity.findViewById(R.id.rv_all_city), "重庆");
        assertEquals("重庆暂无限行规则", dialogText(R.id.tv_dialog_message));
        dialogClick(R.id.btn_dialog_right);

        // Neither city leads anywhere: no screen started, the city screen stays open and no city
        // name is cached.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.isFinishing());
        assertNull(CacheManager.getInstance().getCacheEditLimit().getCacheCityName());
    }

    @Test
    public void failedCityListShowsReloadThatLoadsItAgain() throws Exception {
        // restricted cities kept from before, and the app's HTTP client takes no more calls
        LimitRule rule = new LimitRule();
        rule.setServerId("r11");
        rule.setCityName("北京");
        OrmDBUtils.saveLimitRules(Collections.singletonList(rule));
        OkHttpClient client = TestSupport.get(RequestManager.class, "client", RequestManager.getInstance());
        // With OkHttp's executor shut down, the city-list request cannot run, so the screen shows
        // the reload button.
        client.dispatcher().executorService().shutdown();
        SelectCityActivity activity = Robolectric.buildActivity(SelectCityActivity.class).setup().get();
        View reload = activity.findViewById(R.id.btn_reload);
        waitFor(() -> reload.getVisibility() == View.VISIBLE);

        // Nulls the RequestManager singleton field so the reload goes through a new instance
        // instead of the shut-down client.
        TestSupport.set(RequestManager.class, "sInstance", null);
        reload.performClick();
        RecyclerView all = activity.findViewById(R.id.rv_all_city);
        waitFor(() -> all.getAdapter().getItemCount() > 0);
        assertEquals(View.GONE, reload.getVisibility());
    }

    @Test
    public void noNetworkDialogEndsCityScreen() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) XMApp.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network.
        shadowOf(cm).setActiveNetworkInfo(null);
        int requests = server.requestCount("limitCityList");
        SelectCityActivity activity = Robolectric.buildActivity(SelectCityActivity.class).setup().get();

        assertEquals(XMApp.getInstance().getString(R.string.no_network_hint), dialogText(R.id.tv_dialog_message));
        dialogClick(R.id.btn_dialog_single);
        assertTrue(activity.isFinishing());
        // The unchanged count shows the screen made no request without a network.
        assertEquals(requests, server.requestCount("limitCityList"));
    }

    @Test
    public void enterCarPlateForCity() throws Exception {
        EditCarActivity activity = chooseCity("北京");
        // province preselected from the city, the number shown upper-case
        assertEquals("京", text(activity, R.id.tv_car_area));
        EditText number = activity.findViewById(R.id.et_car_num);
        assertTrue(number.isEnabled());
        number.setText("a1234");
        // Only the display is upper-cased here; the transformation turns "a1234" into "A1234".
        assertEquals("A1234", number.getTransformationMethod().getTransformation(number.getText(), number).toString());
        // Five characters are refused with input_full_car; six pass, and the cached plate is
        // stored upper-case as "京A12345".
        confirm(activity);
        assertEquals(XMApp.getInstance().getString(R.string.input_full_car), dialogText(R.id.tv_dialog_message));
        assertFalse(activity.isFinishing());

        number.setText("a12345");
        confirm(activity);
        assertTrue(activity.isFinishing());
        assertEquals("京A12345", CacheManager.getInstance().getCacheEditLimit().getCacheCar());
    }

    @Test
    public void platesFromElsewhereGetTheCityQuestionOrTip() throws Exception {
        // Beijing asks first: "yes" keeps the plate, "no" shows the rule's tip and goes back to the cities
        EditCarActivity activity = chooseCity("北京");
        // A 津 plate in Beijing first asks a question; the right button keeps the plate as entered.
        plate(activity, "津", "B12345");
        assertEquals(XMApp.getInstance().getString(R.string.beijing_car_hint), dialogText(R.id.tv_dialog_message));
        dialogClick(R.id.btn_dialog_right);
        assertEquals("津B12345", CacheManager.getInstance().getCacheEditLimit().getCacheCar());
        activity = chooseCity("北京");
        plate(activity, "津", "B12346");
        // The left button shows Beijing's limit tip, keeps the plate and goes back to the city
        // screen.
        dialogClick(R.id.btn_dialog_left);
        assertTip(activity, 110100, false, "津B12346");

        // Guiyang: a 贵A plate ending in a letter is restricted, one ending in a digit is kept
        activity = chooseCity("贵阳");
        // Guiyang: a 贵A plate ending in a letter gets the other tip, while one ending in a digit
        // is kept with no dialog.
        plate(activity, "贵", "A1234B");
        assertTip(activity, 520100, true, "贵A1234B");
        activity = chooseCity("贵阳");
        plate(activity, "贵", "A12345");
        assertTrue(activity.isFinishing());
        activity = chooseCity("贵阳");
        // A plate from outside Guizhou first gets guizhou_car_hint; the left button then shows the
        // limit tip.
        plate(activity, "川", "A12345");
        assertEquals(XMApp.getInstance().getString(R.string.guizhou_car_hint), dialogText(R.id.tv_dialog_message));
        dialogClick(R.id.btn_dialog_left);
        assertTip(activity, 520100, false, "川A12345");

        // Hangzhou and Lanzhou give the limit tip for these plates; Changchun gives the other tip.
        activity = chooseCity("杭州");
        plate(activity, "浙", "B12345");
        assertTip(activity, 330100, false, "浙B12345");
        activity = chooseCity("长春");
        plate(activity, "吉", "B12345");
        assertTip(activity, 220100, true, "吉B12345");
        activity = chooseCity("兰州");
        plate(activity, "甘", "B12345");
        assertTip(activity, 620100, false, "甘B12345");
    }

    @Test
    public void addEditAndDeleteRestrictionReminder() throws Exception {
        ShadowAlarmManager alarms = shadowOf((AlarmManager) XMApp.getInstance().getSystemService(Context.ALARM_SERVICE));
        ActivityController<EditLimitActivity> ctrl = Robolectric.buildActivity(EditLimitActivity.class).setup();
        EditLimitActivity limit = ctrl.get();
        // A new limit has nothing to delete, so the delete button is hidden.
        assertEquals(View.GONE, limit.findViewById(R.id.btn_delete_limit).getVisibility());

        // city and car: a digit whose weekday is 2 to 4 days ahead
        Calendar day = Calendar.getInstance();
        int week;
        // Each step adds 24 h, so the 36 h bound means at least two days ahead. Days with weekday
        // 6 or 7 are skipped, which puts the day 2 to 4 days ahead. For example, on a Thursday,
        // Saturday and Sunday are skipped and Monday (week 1) is chosen.
        do {
            day.add(Calendar.DATE, 1);
            week = weekday(day);
        } while (week > 5 || day.getTimeInMillis() - System.currentTimeMillis() < 36 * 3600000L);
        // The last digit is week % 5, so Friday (5) gives 0. The 每周 assertion below expects
        // Shijiazhuang to restrict that digit on that weekday.
        String car = "A1234" + week % 5;
        // The limit screen is stopped before the chained screens and restarted after them, so it
        // reads the city and plate from the cache on return.
        ctrl.pause().stop();
        plate(city(next(limit, SelectCityActivity.class), "石家庄"), "冀", car);
        ctrl.restart().resume();
        assertEquals("石家庄", text(limit, R.id.tv_limit_city));
        assertEquals("冀" + car, text(limit, R.id.tv_limit_car));
        // Defaults from Shijiazhuang's rule: 07:00-20:00 and one reminder at 06:40 on the day.
        assertEquals("07:00-20:00", text(limit, R.id.tv_limit_time_start));
        assertEquals("每周" + "一二三四五".charAt(week - 1), text(limit, R.id.tv_limit_date));
        assertEquals("1个提醒", text(limit, R.id.tv_limit_remind_setting));
        assertTrue(row((RecyclerView) limit.findViewById(R.id.rv_setting_time), "提醒一 当天06:40") != null);

        // reminder times: add two, edit one, delete one
        limit.findViewById(R.id.ll_limit_remind_setting).performClick();
        ctrl.pause().stop();
        Intent request = shadowOf(limit).getNextStartedActivity();
        EditLimitRemindActivity remind = Robolectric.buildActivity(EditLimitRemindActivity.class, request).setup().get();
        RecyclerView times = remind.findViewById(R.id.rv_setting_time);
        click(times, "+ 添加提醒时间");
        // Adds 21:30 the day before and 12:00 on the day, giving 3 times, then edits 06:40 to
        // 07:05 and deletes 12:00.
        pickTime(false, 21, 30);
        click(times, "+ 添加提醒时间");
        pickTime(true, 12, 0);
        assertEquals(3, times.getAdapter().getItemCount());
        click(times, "当天06:40");
        pickTime(true, 7, 5);
        remind.findViewById(R.id.tv_right).performClick();
        click(times, "当天12:00");
        remind.findViewById(R.id.btn_delete_remind_time).performClick();
        remind.onBackPressed();
        // The first back press does not finish the screen; the second ends it with RESULT_OK.
        assertFalse(remind.isFinishing());
        remind.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(remind).getResultCode());
        ctrl.restart();
        // The result is delivered between restart and resume, as a real return to the screen would
        // order it.
        shadowOf(limit).receiveResult(request, Activity.RESULT_OK, shadowOf(remind).getResultIntent());
        ctrl.resume();
        assertEquals("2个提醒", text(limit, R.id.tv_limit_remind_setting));

        // synced with getting up, 15 minutes after
        assertTrue(((CheckBox) limit.findViewById(R.id.cb_limit_sync)).isChecked());
        limit.findViewById(R.id.ll_limit_remind_time).performClick();
        // The choice list is the first child of the dialog's content frame.
        click((RecyclerView) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.fl_dialog_content)).getChildAt(0), "15分钟");
        assertEquals("起床15分钟后提醒", text(limit, R.id.tv_limit_remind_time));

        // ring
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        limit.findViewById(R.id.ll_limit_remind_ring).performClick();
        ctrl.pause().stop();
        Intent ringRequest = shadowOf(limit).getNextStartedActivity();
        SelectRingActivity ring = Robolectric.buildActivity(SelectRingActivity.class, ringRequest).setup().get();
        click((RecyclerView) ring.findViewById(R.id.rv_rings), "竹林鸟语");
        ring.findViewById(R.id.tv_right).performClick();
        ctrl.restart();
        shadowOf(limit).receiveResult(ringRequest, shadowOf(ring).getResultCode(), shadowOf(ring).getResultIntent());
        ctrl.resume();
        assertEquals("竹林鸟语", text(limit, R.id.tv_limit_remind_ring));

        // saved and scheduled the day before at 21:30
        limit.findViewById(R.id.tv_right).performClick();
        assertTrue(limit.isFinishing());
        LimitInfo saved = OrmDBUtils.queryAllLimits().get(0);
        // Each time is six digits: days before, hour, minute. "012130" is 21:30 the day before and
        // "000705" is 07:05 on the day.
        assertEquals("012130,000705", saved.getRemindTimes());
        assertEquals(15, saved.getSleepTime());
        assertEquals("竹林鸟语", saved.getRingName());
        // The reminder's PendingIntent carries the limit id both as its "alarmId" extra and as its
        // request code.
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getScheduledAlarms().get(0);
        assertEquals(ACTION, shadowOf(alarm.operation).getSavedIntent().getAction());
        assertEquals(saved.getLimitId(), shadowOf(alarm.operation).getSavedIntent().getIntExtra("alarmId", -1));
        assertEquals(saved.getLimitId(), shadowOf(alarm.operation).getRequestCode());
        // Compared to the second, since the expected time has second 3 but keeps the current
        // milliseconds.
        assertEquals(expectedWeekly(week, saved.getRemindTimes()) / 1000, alarm.triggerAtTime / 1000);

        // opened again it shows what was saved; edited to a Changchun plate restricted today
        ctrl = open(saved.getLimitId());
        limit = ctrl.get();
        assertEquals("冀" + car, text(limit, R.id.tv_limit_car));
        assertTrue(row((RecyclerView) limit.findViewById(R.id.rv_setting_time), "提醒一 前一天21:30") != null);
        assertTrue(row((RecyclerView) limit.findViewById(R.id.rv_setting_time), "提醒二 当天07:05") != null);
        assertEquals("起床15分钟后提醒", text(limit, R.id.tv_limit_remind_time));
        assertEquals("竹林鸟语", text(limit, R.id.tv_limit_remind_ring));
        assertEquals(View.VISIBLE, limit.findViewById(R.id.btn_delete_limit).getVisibility());
        limit.findViewById(R.id.ll_limit_city).performClick();
        ctrl.pause().stop();
        EditCarActivity carScreen = city(next(limit, SelectCityActivity.class), "长春");
        // The province comes from the stored plate, not from the new city.
        assertEquals("冀", text(carScreen, R.id.tv_car_area));
        // Changchun restricts by day of month. A car whose last digit is today's day % 5 is
        // restricted today; on the 17th the digit is 2 and the days are 2,7,12,17,22,27.
        int digit = Calendar.getInstance().get(Calendar.DAY_OF_MONTH) % 5;
        String today = "A1234" + digit;
        plate(carScreen, "吉", today);
        ctrl.restart().resume();
        assertEquals("06:30-08:30", text(limit, R.id.tv_limit_time_start));
        assertEquals("16:30-18:30", text(limit, R.id.tv_limit_time_end));
        StringBuilder days = new StringBuilder();
        for (int d = 1; d <= 31; d++) {
            if (d % 5 == digit) days.append(days.length() > 0 ? "," : "").append(d);
        }
        assertEquals(days.toString(), text(limit, R.id.tv_limit_date));
        limit.findViewById(R.id.tv_right).performClick();
        saved = OrmDBUtils.queryAllLimits().get(0);
        // Editing updates the one stored limit, and its reminder times survive the change of city.
        assertEquals(1, OrmDBUtils.queryAllLimits().size());
        assertEquals("长春", saved.getCityName());
        assertEquals("吉" + today, saved.getCarNum());
        assertEquals("012130,000705", saved.getRemindTimes());

        // getting up on a restricted day reminds 15 minutes later
        Calendar later = Calendar.getInstance();
        later.add(Calendar.MINUTE, 15);
        // The sync-scheduled reminder uses request code limitId + 100000, so it can be told apart
        // from the regular one. It must fire within 61 s of 15 minutes from now.
        Utils.syncGetupLimit(XMApp.getInstance());
        ShadowAlarmManager.ScheduledAlarm synced = null;
        for (ShadowAlarmManager.ScheduledAlarm a : alarms.getScheduledAlarms()) {
            if (shadowOf(a.operation).getRequestCode() == saved.getLimitId() + 100000) synced = a;
        }
        assertEquals(saved.getLimitId(), shadowOf(synced.operation).getSavedIntent().getIntExtra("alarmId", -1));
        assertTrue(Math.abs(synced.triggerAtTime - later.getTimeInMillis()) < 61000);

        // deleted
        limit = open(saved.getLimitId()).get();
        limit.findViewById(R.id.btn_delete_limit).performClick();
        // Confirming the delete removes the limit and every scheduled alarm, including the synced
        // one.
        dialogClick(R.id.btn_dialog_right);
        assertTrue(limit.isFinishing());
        assertTrue(OrmDBUtils.queryAllLimits().isEmpty());
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }

    @Test
    public void missingCityOrCarIsRefused() throws Exception {
        // a city but no car: Beijing's rule shows its rotation
        ActivityController<EditLimitActivity> ctrl = Robolectric.buildActivity(EditLimitActivity.class).setup();
        EditLimitActivity limit = ctrl.get();
        ctrl.pause().stop();
        // A city is picked, but the plate screen is closed without a plate.
        city(next(limit, SelectCityActivity.class), "北京").finish();
        ctrl.restart().resume();
        assertEquals("07:00-20:00", text(limit, R.id.tv_limit_time_start));
        assertEquals(View.VISIBLE, limit.findViewById(R.id.ll_limit_cycle).getVisibility());
        // Beijing rotates every 13 weeks (91 days), counted from a fixed start. The loop stops at
        // the first start after now, and the shown end is the day before it. If now is 40 days
        // into a cycle, the next start is 51 days ahead and the end is 50 days ahead.
        assertEquals("13周", text(limit, R.id.tv_limit_cycle));
        Calendar cycle = Calendar.getInstance();
        cycle.clear();
        cycle.set(2024, Calendar.DECEMBER, 30);
        while (cycle.getTimeInMillis() < System.currentTimeMillis()) cycle.add(Calendar.DATE, 91);
        cycle.add(Calendar.DATE, -1);
        assertEquals(new SimpleDateFormat("yyyy.MM.dd").format(cycle.getTime()), text(limit, R.id.tv_limit_cycle_end));
        save(limit, R.string.input_car_num);

        // a plate from elsewhere is marked
        limit.findViewById(R.id.ll_limit_car).performClick();
        ctrl.pause().stop();
        plate(next(limit, EditCarActivity.class), "津", "B12345");
        // Keeping a 津 plate in Beijing marks the car as from elsewhere, with the workday hint.
        dialogClick(R.id.btn_dialog_right);
        ctrl.restart().resume();
        assertEquals(View.VISIBLE, limit.findViewById(R.id.tv_is_other_city).getVisibility());
        assertEquals("外地车辆工作日限行", text(limit, R.id.tv_work_day_limit_hint));

        // a car but no city: the plate screen opens with no city and keeps the plate
        ctrl = Robolectric.buildActivity(EditLimitActivity.class).setup();
        limit = ctrl.get();
        // A new limit screen opens the city picker on start; that intent is dropped so the plate
        // screen is the next one.
        shadowOf(limit).getNextStartedActivity();
        limit.findViewById(R.id.ll_limit_car).performClick();
        ctrl.pause().stop();
        EditCarActivity car = next(limit, EditCarActivity.class);
        plate(car, "冀", "A12345");
        assertTrue(car.isFinishing());
        ctrl.restart().resume();
        assertEquals("冀A12345", text(limit, R.id.tv_limit_car));
        save(limit, R.string.input_city_hint);

        // Neither refused save stored a limit or scheduled an alarm.
        assertTrue(OrmDBUtils.queryAllLimits().isEmpty());
        assertTrue(shadowOf((AlarmManager) XMApp.getInstance().getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms().isEmpty());
    }

    // ---- helpers

    private static void save(EditLimitActivity limit, int message) {
        // Clicks save and checks that the refusal toast appears and the screen stays open.
        limit.findViewById(R.id.tv_right).performClick();
        idle();
        assertEquals(XMApp.getInstance().getString(message), ShadowToast.getTextOfLatestToast());
        assertFalse(limit.isFinishing());
    }

    /**
     * Opens the editor on a stored limit by its id.
     */
    private static ActivityController<EditLimitActivity> open(int limitId) {
        Intent intent = new Intent(XMApp.getInstance(), EditLimitActivity.class)
                .putExtra(EditLimitActivity.EXTRA_INT_Limit_INFO_ID, limitId);
        return Robolectric.buildActivity(EditLimitActivity.class, intent).setup();
    }

    /**
     * The first restriction reminder after now for a car restricted on the given weekday, found
     * day by day.
     */
    private static long expectedWeekly(int week, String remindTimes) {
        // Scans from yesterday through 14 days ahead. For each day with the given weekday, it
        // applies every reminder time: it subtracts the days-before and sets the hour and minute
        // at second 3. It keeps the earliest result after now, and returns Long.MAX_VALUE if none
        // is.
        long now = System.currentTimeMillis();
        long best = Long.MAX_VALUE;
        for (int offset = -1; offset < 15; offset++) {
            Calendar day = Calendar.getInstance();
            day.add(Calendar.DATE, offset);
            if (weekday(day) != week) continue;
            for (String time : remindTimes.split(",")) {
                Calendar at = (Calendar) day.clone();
                at.add(Calendar.DATE, -Integer.parseInt(time.substring(0, 2)));
                at.set(Calendar.HOUR_OF_DAY, Integer.parseInt(time.substring(2, 4)));
                at.set(Calendar.MINUTE, Integer.parseInt(time.substring(4)));
                at.set(Calendar.SECOND, 3);
                if (at.getTimeInMillis() > now) best = Math.min(best, at.getTimeInMillis());
            }
        }
        return best;
    }

    private static int weekday(Calendar day) {
        // Maps DAY_OF_WEEK (Sunday 1 … Saturday 7) to Monday 1 … Sunday 7: Monday (2) gives
        // (2+5)%7+1 = 1, and Sunday (1) gives 7.
        return (day.get(Calendar.DAY_OF_WEEK) + 5) % 7 + 1;
    }

    private static void pickTime(boolean today, int hour, int minute) {
        // Wheel indexes equal values: date item 1 is the same day and 0 the day before; hour and
        // minute items are the numbers themselves.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((AbstractWheel) dialog.findViewById(R.id.alert_date_label)).setCurrentItem(today ? 1 : 0);
        ((AbstractWheel) dialog.findViewById(R.id.hour)).setCurrentItem(hour);
        ((AbstractWheel) dialog.findViewById(R.id.mins)).setCurrentItem(minute);
        dialogClick(R.id.btn_dialog_right);
    }

    private SelectCityActivity openSelectCity() throws Exception {
        // Returns only once the full city list has rows, so later searches run over loaded data.
        SelectCityActivity activity = Robolectric.buildActivity(SelectCityActivity.class).setup().get();
        RecyclerView all = activity.findViewById(R.id.rv_all_city);
        waitFor(() -> all.getAdapter().getItemCount() > 0);
        return activity;
    }

    private EditCarActivity chooseCity(String name) throws Exception {
        return city(openSelectCity(), name);
    }

    /**
     * Searches the city by name on the city screen and picks it; gives the plate screen it opens.
     */
    private static EditCarActivity city(SelectCityActivity activity, String name) throws Exception {
        // The search filters loaded data, so it waits for the list first.
        RecyclerView all = activity.findViewById(R.id.rv_all_city);
        waitFor(() -> all.getAdapter().getItemCount() > 0);
        ((EditText) activity.findViewById(R.id.et_search_city)).setText(name);
        click((RecyclerView) activity.findViewById(R.id.rv_search_city), name);
        return next(activity, EditCarActivity.class);
    }

    private static void plate(EditCarActivity activity, String province, String number) {
        // Picks the province row by its text, types the number and confirms; any dialog that
        // follows is left for the caller.
        click((RecyclerView) activity.findViewById(R.id.rv_province), province);
        ((EditText) activity.findViewById(R.id.et_car_num)).setText(number);
        confirm(activity);
    }

    private static void confirm(Activity activity) {
        activity.findViewById(R.id.tv_right).performClick();
    }

    /**
     * The tip dialog shows the rule's limit tip (or other tip); confirming keeps the plate and goes
     * back to the city screen.
     */
    private static void assertTip(EditCarActivity activity, int cityId, boolean otherTip, String car) throws Exception {
        // The expected tip text comes from the stored rule for the city id.
        LimitRule rule = OrmDBUtils.queryLimitRuleByCityId(cityId);
        assertEquals(otherTip ? rule.getOtherTip() : rule.getLimitTip(), dialogText(R.id.tv_dialog_message));
        dialogClick(R.id.btn_dialog_single);
        assertEquals(car, CacheManager.getInstance().getCacheEditLimit().getCacheCar());
        assertTrue(activity.isFinishing());
        // Closing the tip finishes the plate screen and sends the user back to city selection.
        assertEquals(SelectCityActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    private static <T extends Activity> T next(Activity from, Class<T> type) {
        // Takes and consumes the next started intent, fails if it targets another class, then
        // builds the target through setup.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String dialogText(int id) {
        // Runs the looper first so a dialog posted by the last action is showing.
        idle();
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(id)).getText().toString();
    }

    private static void dialogClick(int id) {
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
        idle();
    }

    private static void click(RecyclerView list, String text) {
        View row = row(list, text);
        // Fails at once if no matching row is found, instead of clicking nothing.
        if (row == null) throw new AssertionError("no row " + text);
        row.performClick();
        idle();
    }

    /**
     * The shown row of the list with a visible text equal to the given one, or null.
     */
    private static View row(RecyclerView list, String text) {
        // The looper runs first so pending layout is done. Only attached children are searched, so
        // rows scrolled out of view are not found.
        idle();
        for (int i = 0; i < list.getChildCount(); i++) {
            if (hasText(list.getChildAt(i), text)) return list.getChildAt(i);
        }
        return null;
    }

    private static boolean hasText(View view, String text) {
        // Views that are not VISIBLE are skipped along with everything under them.
        if (view.getVisibility() != View.VISIBLE) return false;
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return true;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (hasText(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    private static void idle() {
        // Advances the looper clock by 100 ms, so delayed posts within that span also run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }
}

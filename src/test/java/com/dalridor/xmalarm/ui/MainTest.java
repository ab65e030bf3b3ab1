/*
 * Robolectric tests of the main screen, each building MainActivity through main() after
 * TestSupport.reset() and then driving its views with clicks, taps and idles. Items are stored and
 * scheduled first through OrmDBUtils and the scheduling utilities, so the three pages load them
 * when the activity starts. Private state, such as the fragment list, each page's loading dialog
 * and the no-ring hint dialog, is read by field name through TestSupport.get. assertStarted pops
 * the shadow's queue of started intents, so each action that opens a screen is followed by one
 * check of it.
 */
package com.dalridor.xmalarm.ui;

import static com.dalridor.xmalarm.TestSupport.click;
import static com.dalridor.xmalarm.TestSupport.clickItem;
import static com.dalridor.xmalarm.TestSupport.dialog;
import static com.dalridor.xmalarm.TestSupport.idle;
import static com.dalridor.xmalarm.TestSupport.tap;
import static com.dalridor.xmalarm.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.Gravity;
import android.widget.ImageButton;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dalridor.commonlibs.utils.CodeUtils;
import com.dalridor.commonlibs.utils.PrefUtils;
import com.dalridor.xmalarm.R;
import com.dalridor.xmalarm.TestSupport;
import com.dalridor.xmalarm.alarm.AlarmManagerUtil;
import com.dalridor.xmalarm.alarm.AlarmUtils;
import com.dalridor.xmalarm.alarm.LimitUtils;
import com.dalridor.xmalarm.alarm.RemindUtils;
import com.dalridor.xmalarm.alarm.Utils;
import com.dalridor.xmalarm.db.OrmDBUtils;
import com.dalridor.xmalarm.db.dao.AlarmInfo;
import com.dalridor.xmalarm.db.dao.LimitInfo;
import com.dalridor.xmalarm.db.dao.RemindInfo;
import com.dalridor.xmalarm.event.HeartBeatAction;
import com.dalridor.xmalarm.ui.fragments.BaseFragment;
import com.dalridor.xmalarm.view.ClearEditText;
import com.dalridor.xmalarm.view.CustomViewPager;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import com.google.gson.JsonObject;

import java.time.Duration;
import java.util.Calendar;
import java.util.List;

/**
 * The main screen: tabs, add menus, the three lists and their switches.
 */
@RunWith(RobolectricTestRunner.class)
public class MainTest {

    /**
     * Actions passed with an item's id to Utils.queryAlarmTime, in the same order as TABS: clock,
     * remind, limit.
     */
    private static final String ALARM = "com.dalridor.alarm.alarm.clock";
    private static final String REMIND = "com.dalridor.alarm.remind.clock";
    private static final String LIMIT = "com.dalridor.alarm.limit.clock";
    /**
     * Bottom navigation ids indexed by page: 0 is the alarm page, 1 reminders, 2 limits. showTab
     * clicks one, and fragment(tab) and list(tab) use the same index.
     */
    private static final int[] TABS = {R.id.navigation_clock, R.id.navigation_remind, R.id.navigation_limit};

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Set by main() and read by every helper that looks up views, fragments or started intents, so
     * main() must run before any of them.
     */
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
    }

    @Test
    public void tabsSwitchPageAndTitleAddMenusAndEmptyListsOpenTheEditors() throws Exception {
        main();
        CustomViewPager pager = main.findViewById(R.id.content);
        int[] titles = {R.string.title_clock, R.string.title_remind, R.string.title_limit};
        int[] hints = {R.string.no_alarm_hint, R.string.no_remind_hint, R.string.no_limit_hint};
        int[][] kinds = {{R.string.get_up_alarm, R.string.cycle_alarm, R.string.custom_alarm},
                {R.string.cycle_remind, R.string.temp_remind, R.string.wait_items}};
        Class<?>[][] editors = {{EditGetUpAlarmActivity.class, EditCycleAlarmActivity.class, EditCustomAlarmActivity.class},
                {EditCycleRemindActivity.class, EditTempRemindActivity.class, EditWaitItemActivity.class}};
        // Walks the pages from limits down to alarms. The limit page opens EditLimitActivity
        // directly, while the other two first offer a kind list, so kinds and editors have rows
        // only for tabs 0 and 1.
        for (int tab = 2; tab >= 0; tab--) {
            showTab(tab);
            assertEquals(tab, pager.getCurrentItem());
            assertEquals(context.getString(titles[tab]), ((TextView) main.findViewById(R.id.tv_center)).getText().toString());

            // "+" in the title bar
            main.findViewById(R.id.iv_right).performClick();
            idle();
            if (tab == 2) {
                assertStarted(EditLimitActivity.class);
            } else {
                PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
                assertTrue(popup.isShowing());
                // The window_view overlay shows while the popup is open and is hidden again once a
                // row is picked.
                assertEquals(View.VISIBLE, main.findViewById(R.id.window_view).getVisibility());
                assertRows(popup.getContentView(), kinds[tab]);
                // Picks row tab + 1 from the title-bar popup: cycle alarm on tab 0, to-do items on
                // tab 1. The popup and the empty-page dialog below therefore start different
                // editors.
                clickItem(popup.getContentView(), tab + 1);
                assertStarted(editors[tab][tab + 1]);
                assertFalse(popup.isShowing());
                assertEquals(View.GONE, main.findViewById(R.id.window_view).getVisibility());
            }

            // the empty list's own add button
            View page = fragment(tab).getView();
            // No items were saved, so each page shows its empty view with its own hint.
            assertEquals(View.VISIBLE, page.findViewById(R.id.view_empty).getVisibility());
            assertEquals(context.getString(hints[tab]), ((TextView) page.findViewById(R.id.tv_no_alarm)).getText().toString());
            page.findViewById(R.id.btn_add_alarm).performClick();
            if (tab == 2) {
                assertStarted(EditLimitActivity.class);
            } else {
                Dialog kindDialog = dialog();
                assertRows(kindDialog.getWindow().getDecorView(), kinds[tab]);
                // Picks row 2 - tab from the empty page's dialog: custom alarm on tab 0, one-off
                // reminder on tab 1.
                clickItem(kindDialog.getWindow().getDecorView(), 2 - tab);
                assertStarted(editors[tab][2 - tab]);
                assertFalse(kindDialog.isShowing());
            }
        }
    }

    @Test
    public void listsShowCountdownsSwitchesScheduleOrCancelAndHeartbeatRefreshes() throws Exception {
        // Three hours ahead on every weekday, so the get-up alarm's next ring is about three hours
        // off.
        Calendar later = Calendar.getInstance();
        later.add(Calendar.HOUR_OF_DAY, 3);
        AlarmInfo alarm = AlarmInfo.defaultAlarmInfo(AlarmInfo.ALARM_TYPE_GETUP);
        alarm.setWeeks("1,2,3,4,5,6,7");
        alarm.setHour(later.get(Calendar.HOUR_OF_DAY));
        alarm.setMinute(later.get(Calendar.MINUTE));
        alarm.setEnable(1);
        OrmDBUtils.saveAlarmInfo(alarm);
        AlarmUtils.createOrUpdateAlarm(context, alarm);
        RemindInfo remind = RemindInfo.defaultRemindInfo(RemindInfo.TYPE_CYCLE);
        // With days numbered 1 to 7, the % 7 + 1 wraps day 7 round to 1.
        remind.setDays(String.valueOf(TestSupport.isoDay(Calendar.getInstance()) % 7 + 1)); // tomorrow
        remind.setEnable(1);
        OrmDBUtils.saveRemindInfo(remind);
        RemindUtils.createOrUpdateRemind(context, remind);
        // Waits until a rule for city 110100 is stored before the limit for that city is saved and
        // scheduled.
        Utils.updateLimitCityRule(false);
        waitFor(() -> OrmDBUtils.queryLimitRuleByCityId(110100) != null);
        LimitInfo limit = LimitInfo.defaultLimitInfo();
        limit.setCityId(110100);
        limit.setCityName("北京市");
        limit.setCarNum("京A12345");
        limit.setEnable(1);
        OrmDBUtils.saveLimitInfo(limit);
        LimitUtils.createOrUpdateLimit(context, limit);
        // Started only after all three items are stored and scheduled, so the pages load them when
        // they are created.
        main();

        String[] actions = {ALARM, REMIND, LIMIT};
        int[] ids = {alarm.getAlarmId(), remind.getRemindId(), limit.getLimitId()};
        int[] rows = {0, 1, 0}; // the remind list starts with its section header
        // Alarm and remind rows share the tv_alarm_interval id, while limit rows use their own.
        int[] intervals = {R.id.tv_alarm_interval, R.id.tv_alarm_interval, R.id.tv_limit_interval};
        for (int tab = 0; tab < 3; tab++) {
            showTab(tab);
            RecyclerView list = list(tab);
            TextView interval = row(list, rows[tab]).findViewById(intervals[tab]);
            assertEquals(View.VISIBLE, interval.getVisibility());
            // The countdown is optional days, optional hours and whole minutes, e.g. 2小时59分钟后响铃
            // for the alarm three hours off. The text itself is the failure message.
            assertTrue(interval.getText().toString(), interval.getText().toString().matches("(\\d+天)?(\\d+小时)?\\d+分钟后响铃"));
            assertTrue(Utils.queryAlarmTime(actions[tab], ids[tab]) > System.currentTimeMillis());

            // Switching off cancels the schedule, so queryAlarmTime answers -1, and hides the
            // countdown. Switching on schedules it again. row() is looked up again after each tap
            // because it idles first and reads the holder bound now.
            tap(row(list, rows[tab]).findViewById(R.id.cb_enable));
            assertEquals(-1, Utils.queryAlarmTime(actions[tab], ids[tab]));
            assertEquals(View.GONE, row(list, rows[tab]).findViewById(intervals[tab]).getVisibility());
            tap(row(list, rows[tab]).findViewById(R.id.cb_enable));
            assertTrue(Utils.queryAlarmTime(actions[tab], ids[tab]) > System.currentTimeMillis());
            assertEquals(View.VISIBLE, row(list, rows[tab]).findViewById(intervals[tab]).getVisibility());
        }
        assertEquals(1, OrmDBUtils.queryAllAlarms().get(0).getEnable());
        // After every item was switched off and on once, three scheduled alarms remain for the
        // three items.
        assertEquals(3, TestSupport.alarms().getScheduledAlarms().size());

        // snoozed to 10.5 minutes from now: the row shows it at the next heartbeat
        showTab(0);
        // 630000 ms is 10.5 minutes. The time is set straight through AlarmManagerUtil, so the row
        // still shows the earlier countdown until something refreshes it.
        AlarmManagerUtil.setAlarm(context, ALARM, System.currentTimeMillis() + 630000, alarm.getAlarmId());
        TextView interval = row(list(0), 0).findViewById(R.id.tv_alarm_interval);
        assertFalse(interval.getText().toString().startsWith("10分钟"));
        // The heartbeat is posted from another thread, which is joined, and idle() then runs any
        // work the post queued on the main looper.
        Thread beat = new Thread(() -> EventBus.getDefault().post(new HeartBeatAction()));
        beat.start();
        beat.join();
        idle();
        // A little under 10.5 minutes remain by now, which the row shows as 10 whole minutes.
        assertEquals("10分钟后响铃", ((TextView) row(list(0), 0).findViewById(R.id.tv_alarm_interval)).getText().toString());
    }

    @Test
    public void passedTimeOffersKeepOrDeleteAndRowsOpenTheirEditors() throws Exception {
        // A custom alarm and a one-off reminder are dated yesterday and stored without scheduling,
        // next to a to-do item that has content only.
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
        AlarmInfo alarm = AlarmInfo.defaultAlarmInfo(AlarmInfo.ALARM_TYPE_CUSTOM);
        alarm.setCustomAlarmDate(yesterday.getTimeInMillis());
        OrmDBUtils.saveAlarmInfo(alarm);
        RemindInfo temp = RemindInfo.defaultRemindInfo(RemindInfo.TYPE_TEMP);
        temp.setRemindAlarmDate(yesterday.getTimeInMillis());
        OrmDBUtils.saveRemindInfo(temp);
        RemindInfo item = RemindInfo.defaultRemindInfo(RemindInfo.TYPE_WAIT_ITEM);
        item.setRemindContent("买牛奶");
        OrmDBUtils.saveRemindInfo(item);
        main();

        // keep: the alarm stays, switched off; delete: it is gone
        RecyclerView alarms = list(0);
        // Turning on an alarm whose date has passed asks first, with alarm_time_passed as the
        // message.
        tap(row(alarms, 0).findViewById(R.id.cb_enable));
        Dialog passed = dialog();
        assertEquals(context.getString(R.string.alarm_time_passed), ((TextView) passed.findViewById(R.id.tv_dialog_message)).getText().toString());
        // The left button keeps the alarm: it stays stored with enable 0 and its switch unchecked.
        click(passed, R.id.btn_dialog_left);
        assertEquals(0, OrmDBUtils.queryAllAlarms().get(0).getEnable());
        assertFalse(((CheckBox) row(alarms, 0).findViewById(R.id.cb_enable)).isChecked());
        tap(row(alarms, 0).findViewById(R.id.cb_enable));
        // The right button deletes it, and the page's empty view appears once the list reloads.
        click(dialog(), R.id.btn_dialog_right);
        waitFor(() -> fragment(0).getView().findViewById(R.id.view_empty).getVisibility() == View.VISIBLE);
        assertTrue(OrmDBUtils.queryAllAlarms().isEmpty());

        showTab(1);
        RecyclerView reminds = list(1);
        // Reminders are grouped by kind under header rows: one-off header, the passed reminder,
        // to-do header, the to-do item.
        assertEquals(4, reminds.getAdapter().getItemCount());
        assertEquals(context.getString(R.string.temp_remind), text(row(reminds, 0), R.id.tv_header_name));
        assertEquals(context.getString(R.string.remind_has_pass), text(row(reminds, 1), R.id.tv_alarm_interval));
        assertEquals(context.getString(R.string.wait_items), text(row(reminds, 2), R.id.tv_header_name));
        assertEquals("买牛奶", text(row(reminds, 3), R.id.tv_event_content));
        // Clicking a row opens its kind's editor with the item's id as EXTRA_INT_REMIND_ID.
        clickItem(reminds, 3);
        Intent edit = assertStarted(EditWaitItemActivity.class);
        assertEquals(item.getRemindId(), edit.getIntExtra(BaseRemindActivity.EXTRA_INT_REMIND_ID, -1));
        clickItem(reminds, 1);
        edit = assertStarted(EditTempRemindActivity.class);
        assertEquals(temp.getRemindId(), edit.getIntExtra(BaseRemindActivity.EXTRA_INT_REMIND_ID, -1));

        // Deleting the passed reminder empties its group, so its header goes too and only the
        // to-do header and item remain.
        tap(row(reminds, 1).findViewById(R.id.cb_enable));
        click(dialog(), R.id.btn_dialog_right);
        waitFor(() -> list(1).getAdapter().getItemCount() == 2);
        List<RemindInfo> left = OrmDBUtils.queryAllReminds();
        assertEquals(1, left.size());
        assertEquals(item.getRemindId(), left.get(0).getRemindId());
    }

    @Test
    public void drawerShowsAccountOrLoginAndOpensItsScreens() throws Exception {
        // Registers the phone and hashed password on the test server first, so the later login
        // with them succeeds.
        TestSupport.server().call("register", account("13800000021", "secret1"));
        main();
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        NavigationView nav = main.findViewById(R.id.nav_view);
        TextView account = nav.getHeaderView(0).findViewById(R.id.tv_current_name);
        Toolbar toolbar = main.findViewById(R.id.toolbar);
        // Clicks every ImageButton child of the toolbar, among them the navigation button that
        // opens the drawer.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
        settle();
        assertTrue(drawer.isDrawerOpen(Gravity.LEFT));
        // Signed out: the header's account line is invisible and the login item is shown.
        assertEquals(View.INVISIBLE, account.getVisibility());
        assertTrue(nav.getMenu().findItem(R.id.slide_login).isVisible());

        // changing the password asks for a login first
        nav.getMenu().performIdentifierAction(R.id.slide_password, 0);
        // Changing the password while signed out shows opreate_need_login and starts the login
        // screen. That screen is then built from the very intent it started.
        assertEquals(context.getString(R.string.opreate_need_login), latestToast());
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, assertStarted(LoginActivity.class)).setup().get();
        // The login item starts a second login screen, which is only checked and dropped from the
        // queue.
        nav.getMenu().performIdentifierAction(R.id.slide_login, 0);
        assertStarted(LoginActivity.class);
        ((ClearEditText) login.findViewById(R.id.et_user_phone)).setText("13800000021");
        ((ClearEditText) login.findViewById(R.id.et_pwd)).setText("secret1");
        login.findViewById(R.id.btn_login).performClick();
        // Logging in finishes the login screen. The header then shows the account and the login
        // item is hidden.
        waitFor(login::isFinishing);
        assertEquals(View.VISIBLE, account.getVisibility());
        assertEquals(String.format(context.getString(R.string.current_account), "13800000021"), account.getText().toString());
        assertFalse(nav.getMenu().findItem(R.id.slide_login).isVisible());

        nav.getMenu().performIdentifierAction(R.id.slide_password, 0);
        assertStarted(UpdatePwdActivity.class);
        nav.getMenu().performIdentifierAction(R.id.slide_setting, 0);
        assertStarted(SettingActivity.class);
        nav.getMenu().performIdentifierAction(R.id.slide_share, 0);
        assertStarted(ShareActivity.class);
        // The header's back view closes the drawer. isDrawerVisible is false only once the slide
        // has fully ended, which settle() runs out.
        nav.getHeaderView(0).findViewById(R.id.nav_back).performClick();
        settle();
        assertFalse(drawer.isDrawerVisible(Gravity.LEFT));
    }

    @Test
    public void backTwiceLeavesTheAppAndTheNextStartChecksAgain() throws Exception {
        ActivityController<MainActivity> controller = main();
        // The first back press only shows press_again_to_exit and starts nothing.
        main.onBackPressed();
        assertEquals(context.getString(R.string.press_again_to_exit), latestToast());
        assertNull(shadowOf(main).getNextStartedActivity());
        main.onBackPressed();
        // The second back press starts an intent with the home category.
        Intent home = shadowOf(main).getNextStartedActivity();
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));

        // The checkVersion count taken before the restart, so a request from the restart can be
        // told apart from the first start's.
        int checks = TestSupport.server().requestCount("checkVersion");
        controller.pause().stop().restart().start().resume();
        waitFor(() -> TestSupport.server().requestCount("checkVersion") > checks);
        // Waits out any page loading dialogs before the test ends.
        waitForLoads();
    }

    @Test
    public void addedAlarmShowsNoRingHintOncePerDayUntilTurnedOff() throws Exception {
        main();
        // The first alarm added today brings up the hint with its title and two buttons.
        Dialog hint = addAlarm();
        assertEquals(context.getString(R.string.import_hint), text(hint.getWindow().getDecorView(), R.id.tv_dialog_title));
        assertEquals(context.getString(R.string.no_remind), text(hint.getWindow().getDecorView(), R.id.btn_dialog_left));
        assertEquals(context.getString(R.string.i_know), text(hint.getWindow().getDecorView(), R.id.btn_dialog_right));
        click(hint, R.id.btn_dialog_right);
        // After i_know, the next save on the same day leaves the hint hidden.
        assertFalse(addAlarm().isShowing());

        // a day later it comes again, until "don't remind again"
        PrefUtils.setLongPreferences(context, "Configs", "KeyLastNoRingHintTime", System.currentTimeMillis() - 86400000L);
        // With KeyLastNoRingHintTime moved back 86400000 ms, one day, this save counts as the
        // first of a new day and the hint shows.
        assertTrue(addAlarm().isShowing());
        // no_remind on the left turns the hint off, so even after another day's shift it stays
        // hidden.
        click(hint, R.id.btn_dialog_left);
        PrefUtils.setLongPreferences(context, "Configs", "KeyLastNoRingHintTime", System.currentTimeMillis() - 86400000L);
        assertFalse(addAlarm().isShowing());
        // Each of the four addAlarm calls stored one alarm.
        assertEquals(4, OrmDBUtils.queryAllAlarms().size());
    }

    /** Saves a new get-up alarm in its editor; returns the main screen's hint dialog. */
    private Dialog addAlarm() throws Exception {
        // A fresh editor built with no extras, so each call adds a new get-up alarm rather than
        // editing one.
        EditGetUpAlarmActivity editor = Robolectric.buildActivity(EditGetUpAlarmActivity.class).setup().get();
        editor.findViewById(R.id.tv_right).performClick();
        idle();
        // Reads main's private noRingHintDialog field by name, so renaming that field breaks this
        // helper.
        return TestSupport.get(MainActivity.class, "noRingHintDialog", main);
    }

    /** Lets the drawer's slide run to its end. */
    private void settle() {
        View root = main.getWindow().getDecorView();
        // DrawerLayout advances its slide while drawn, so each frame runs 20 ms of main-looper
        // time and draws the window onto an offscreen bitmap; 50 frames cover one second.
        // createBitmap needs the window laid out at a non-zero size.
        Canvas canvas = new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888));
        for (int frame = 0; frame < 50; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            root.draw(canvas);
        }
    }

    private static String latestToast() {
        // Idles first, so a toast posted by the last action is shown before its text is read.
        idle();
        return ShadowToast.getTextOfLatestToast();
    }

    private static JsonObject account(String phone, String pwd) {
        JsonObject account = new JsonObject();
        account.addProperty("mobile", phone);
        // The server gets the MD5 hash of the password, not the plain text.
        account.addProperty("password", CodeUtils.md5(pwd));
        return account;
    }

    private ActivityController<MainActivity> main() throws Exception {
        // setup() takes the activity through create, start, post-create, resume and visible, so
        // its views are attached before any click.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        // The controller is returned so a test can drive later lifecycle steps on the same
        // activity.
        waitForLoads();
        return controller;
    }

    /** Waits for the pages' database loads, each shown by its page's loading dialog. */
    private void waitForLoads() throws Exception {
        idle();
        for (int tab = 0; tab < 3; tab++) {
            // A final copy of the index for the lambda. A page whose loading dialog is null or no
            // longer showing counts as loaded.
            final int page = tab;
            waitFor(() -> {
                Dialog loading = TestSupport.get(BaseFragment.class, "loadingDialog", fragment(page));
                return loading == null || !loading.isShowing();
            });
        }
    }

    /** Opens a tab and waits for the reload that it starts. */
    private void showTab(int tab) throws Exception {
        main.findViewById(TABS[tab]).performClick();
        waitForLoads();
    }

    private Fragment fragment(int tab) throws Exception {
        // MainActivity's private fragmentList, read by name and indexed like TABS.
        List<Fragment> fragments = TestSupport.get(MainActivity.class, "fragmentList", main);
        return fragments.get(tab);
    }

    private RecyclerView list(int tab) throws Exception {
        return fragment(tab).getView().findViewById(R.id.rv_alarm);
    }

    private static View row(RecyclerView list, int position) {
        // Idles so pending layout runs. findViewHolderForAdapterPosition gives null for a row not
        // laid out, which would throw on itemView.
        idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private void assertRows(View root, int[] texts) {
        // The RecyclerView that TestSupport.find locates under root must hold one row per expected
        // string, in order, each read from its tv view.
        RecyclerView rows = TestSupport.find(root, RecyclerView.class);
        idle();
        assertEquals(texts.length, rows.getAdapter().getItemCount());
        for (int i = 0; i < texts.length; i++) {
            assertEquals(context.getString(texts[i]), text(rows.findViewHolderForAdapterPosition(i).itemView, R.id.tv));
        }
    }

    private Intent assertStarted(Class<?> type) {
        // Pops the next started intent and requires the queue to be empty afterwards, so an action
        // that opened two screens, or none, fails here. The intent is returned for checks on its
        // extras.
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        assertNull(shadowOf(main).getNextStartedActivity());
        return next;
    }
}

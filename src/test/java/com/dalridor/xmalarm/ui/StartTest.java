/*
 * Checks the app's start-up path in Robolectric: splash timing and the first-start guide, the
 * version check against a local AppServer and its upgrade dialog, and the re-arming of alarms on
 * the main screen after a kill. The server comes from TestSupport in setUp, and its version is
 * cleared in tearDown. Main-thread time is advanced by hand through after and idle, while
 * background work is awaited through waitFor. Helpers then pick the upgrade dialog out of all
 * shown dialogs and read dialog and string texts.
 */
package com.dalridor.xmalarm.ui;

import static com.dalridor.xmalarm.TestSupport.idle;
import static com.dalridor.xmalarm.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalridor.commonlibs.utils.PrefUtils;
import com.dalridor.commonlibs.views.CustomAlertDialog;
import com.dalridor.server.AppServer;
import com.dalridor.xmalarm.R;
import com.dalridor.xmalarm.TestSupport;
import com.dalridor.xmalarm.alarm.AlarmTimeUtils;
import com.dalridor.xmalarm.alarm.Utils;
import com.dalridor.xmalarm.db.OrmDBUtils;
import com.dalridor.xmalarm.db.dao.AlarmInfo;
import com.dalridor.xmalarm.event.UpdateAlarmsEvent;
import com.google.gson.JsonObject;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Starting the app: splash, guide, the version check and re-arming alarms after a kill.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * Local server the app talks to; tests set the version it answers with.
     */
    private AppServer server;
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        server = TestSupport.server();
    }

    @After
    public void tearDown() throws Exception {
        // Clears the version a test set on the server.
        server.setVersion(null);
    }

    @Test
    public void firstStartGoesThroughGuideLaterStartsStraightToMain() {
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // On a first start, the splash moves on within 500 ms, and it opens the guide rather than
        // the main screen.
        Intent next = after(splash, 500);
        assertEquals(GuideActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class, next).setup().get();
        ViewPager pager = guide.findViewById(R.id.vp_guide);
        View start = guide.findViewById(R.id.btn_start);
        // Three guide pages, each with one indicator dot.
        assertEquals(3, pager.getAdapter().getCount());
        assertDots(guide, 0);
        assertEquals(View.INVISIBLE, start.getVisibility());
        pager.setCurrentItem(1);
        // idle runs the posted page-change work so the dots and the button reflect the new page.
        idle();
        assertDots(guide, 1);
        assertEquals(View.INVISIBLE, start.getVisibility());
        pager.setCurrentItem(2);
        idle();
        assertDots(guide, 2);
        // The start button shows only on the last page, index 2.
        assertEquals(View.VISIBLE, start.getVisibility());
        start.performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
        assertTrue(guide.isFinishing());

        // later starts wait 2 s on the splash, then open the main screen
        splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // after advances the clock cumulatively: nothing has started at 1000 ms, and the main
        // screen has started by 2000 ms.
        assertNull(after(splash, 1000));
        assertEquals(MainActivity.class.getName(), after(splash, 1000).getComponent().getClassName());
    }

    @Test
    public void newerVersionOnServerOffersUpgradeForcedOneCannotBeDeclined() throws Exception {
        // The request count before this screen starts, so the wait below sees this screen's own
        // check.
        int checks = server.requestCount("checkVersion");
        Robolectric.buildActivity(MainActivity.class).setup();
        waitFor(() -> server.requestCount("checkVersion") > checks);
        // After the check is answered, a short sleep and idle let any dialog the response would
        // post appear before asserting that there is none.
        Thread.sleep(300);
        idle();
        assertTrue("same version: no dialog", upgradeDialogs().isEmpty());

        // Version code 60, not forced, so the dialog offers a choice.
        server.setVersion(version(60, false));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> !upgradeDialogs().isEmpty());
        Dialog dialog = upgradeDialogs().get(0);
        assertEquals(text(R.string.new_version_hint), text(dialog, R.id.tv_dialog_title));
        assertEquals("修复了响铃问题", text(dialog, R.id.tv_dialog_message));
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.btn_dialog_left).getVisibility());
        // The right button opens the upgrade URL in a VIEW intent and closes the dialog.
        dialog.findViewById(R.id.btn_dialog_right).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("http://127.0.0.1/xmalarm.apk", open.getDataString());
        assertFalse(dialog.isShowing());

        // Clears the shown-dialog list so the next lookup finds only the forced dialog.
        ShadowDialog.reset();
        server.setVersion(version(61, true));
        Robolectric.buildActivity(MainActivity.class).setup();
        waitFor(() -> !upgradeDialogs().isEmpty());
        dialog = upgradeDialogs().get(0);
        // A forced upgrade shows only the single button, and back does not close it.
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.btn_dialog_single).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.btn_dialog_left).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.btn_dialog_right).getVisibility());
        dialog.onBackPressed();
        assertTrue(dialog.isShowing());
    }

    @Test
    public void startAfterKillReArmsAlarmsBehindProgressDialog() throws Exception {
        // The alarm is set two hours ahead, enabled, and given all seven weeks values, so there is
        // a next time to schedule.
        Calendar soon = Calendar.getInstance();
        soon.add(Calendar.HOUR_OF_DAY, 2);
        AlarmInfo alarm = AlarmInfo.defaultAlarmInfo(AlarmInfo.ALARM_TYPE_GETUP);
        alarm.setEnable(1);
        alarm.setWeeks("1,2,3,4,5,6,7");
        alarm.setHour(soon.get(Calendar.HOUR_OF_DAY));
        alarm.setMinute(soon.get(Calendar.MINUTE));
        OrmDBUtils.saveAlarmInfo(alarm);

        // last heartbeat 10 s ago: the app was not killed, nothing is re-armed
        PrefUtils.setLongPreferences(context, "Configs", "KeySurviveTime", System.currentTimeMillis() - 10000);
        Robolectric.buildActivity(MainActivity.class).setup();
        // Sleeping and idling give any re-arming time to run before checking that none was
        // scheduled.
        Thread.sleep(300);
        idle();
        assertTrue(TestSupport.alarms().getScheduledAlarms().isEmpty());

        // A heartbeat 60 s old counts as a kill; the test only pins the cutoff somewhere between
        // 10 s and 60 s.
        PrefUtils.setLongPreferences(context, "Configs", "KeySurviveTime", System.currentTimeMillis() - 60000);
        // Only create runs first, so the watcher registers after the screen and before start
        // triggers the re-arm.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).create();
        ProgressWatch watch = new ProgressWatch(controller.get());
        EventBus.getDefault().register(watch);
        controller.start();
        // Three states means one progress-0 event and one later event have arrived.
        waitFor(() -> watch.states.size() == 3);
        EventBus.getDefault().unregister(watch);
        assertEquals("[showing, not cancelable, dismissed]", watch.states.toString());
        // The alarm is scheduled for the time AlarmTimeUtils computes, under the alarm clock
        // action and the alarm's id.
        assertEquals(AlarmTimeUtils.calculateTimeInMillis(alarm), Utils.queryAlarmTime("com.dalridor.alarm.alarm.clock", alarm.getAlarmId()));
        assertEquals(1, TestSupport.alarms().getScheduledAlarms().size());
    }

    /**
     * Notes the main screen's progress dialog at each update event (registered after the screen,
     * so it sees the dialog as the screen left it).
     */
    public static class ProgressWatch {
        final MainActivity main;
        final List<String> states = new ArrayList<>();

        ProgressWatch(MainActivity main) {
            this.main = main;
        }

        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onEvent(UpdateAlarmsEvent event) throws Exception {
            // TestSupport.get reads the screen's loadingDialog field by name.
            Dialog dialog = TestSupport.get(MainActivity.class, "loadingDialog", main);
            // Progress 0 records whether the dialog is showing and whether it can be cancelled;
            // any other progress records only whether it is still showing.
            if (event.getProgress() == 0) {
                states.add(dialog.isShowing() ? "showing" : "hidden");
                states.add(shadowOf(dialog).isCancelable() ? "cancelable" : "not cancelable");
            } else {
                states.add(dialog.isShowing() ? "still showing" : "dismissed");
            }
        }
    }

    /**
     * Builds the server's version answer. Every call shares the same message and download URL and
     * differs only in code and force flag.
     */
    private static JsonObject version(int code, boolean force) {
        JsonObject version = new JsonObject();
        version.addProperty("versionCode", code);
        version.addProperty("forceUpgrade", force);
        version.addProperty("upgradeMsg", "修复了响铃问题");
        version.addProperty("upgradeUrl", "http://127.0.0.1/xmalarm.apk");
        return version;
    }

    private static List<Dialog> upgradeDialogs() {
        List<Dialog> found = new ArrayList<>();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // Keeps only custom alert dialogs titled with the new-version hint, so other dialogs
            // are not counted.
            if (dialog instanceof CustomAlertDialog && text(R.string.new_version_hint).equals(text(dialog, R.id.tv_dialog_title))) {
                found.add(dialog);
            }
        }
        return found;
    }

    private static Intent after(Activity splash, long millis) {
        // Advances the main looper clock by millis, running whatever falls due, then takes the
        // next started activity or null.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        return shadowOf(splash).getNextStartedActivity();
    }

    private static void assertDots(Activity guide, int selected) {
        LinearLayout dots = guide.findViewById(R.id.ll_indicator);
        assertEquals(3, dots.getChildCount());
        for (int i = 0; i < 3; i++) {
            Drawable dot = ((ImageView) dots.getChildAt(i)).getDrawable();
            // Each dot is checked by the resource its drawable was created from: the selected
            // shape at the selected index, the default shape everywhere else.
            assertEquals(i == selected ? R.drawable.shape_guide_selected : R.drawable.shape_guide_default,
                    shadowOf(dot).getCreatedFromResId());
        }
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private static String text(int id) {
        // Reads a string resource from the application.
        return RuntimeEnvironment.getApplication().getString(id);
    }
}

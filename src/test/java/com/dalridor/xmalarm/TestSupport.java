package com.dalridor.xmalarm;

import android.app.AlarmManager;
import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.dalridor.server.AppServer;
import com.dalridor.xmalarm.alarm.AlarmUpdateManager;
import com.dalridor.xmalarm.alarm.WakeLockManager;
import com.dalridor.xmalarm.db.OrmDBHelper;
import com.dalridor.xmalarm.net.RequestManager;
import com.dalridor.xmalarm.service.HeartbeatService;
import com.dalridor.xmalarm.utils.CacheManager;
import com.dalridor.xmalarm.utils.Urls;
import com.dalridor.xmalarm.utils.UserManager;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Shared test helpers: the server stand-in, and resets of the app's singletons, which keep static
 * state across the tests of one Robolectric sandbox (call reset() in @Before).
 */
public final class TestSupport {

    private static AppServer server;

    private TestSupport() {
    }

    /**
     * The stand-in of this sandbox, started on a free loopback port the first time. Urls reads the
     * host once, so this must run before anything loads Urls.
     */
    public static AppServer server() throws Exception {
        if (server == null) {
            server = AppServer.start(0);
            System.setProperty("xmalarm.host", "http://127.0.0.1:" + server.port());
            if (!Urls.BASE_HOST.equals(System.getProperty("xmalarm.host"))) {
                throw new IllegalStateException("Urls was loaded before the stand-in started: " + Urls.BASE_HOST);
            }
        }
        return server;
    }

    /**
     * Makes sure requests go to the stand-in, and forgets the singletons of the previous test (each
     * test gets a new database file).
     */
    public static void reset() throws Exception {
        server();
        OrmDBHelper helper = get(OrmDBHelper.class, "sInstance", null);
        if (helper != null) {
            helper.close();
        }
        set(OrmDBHelper.class, "sInstance", null);
        set(UserManager.class, "sInstance", null);
        set(CacheManager.class, "sInstance", null);
        set(WakeLockManager.class, "sInstance", null);
        set(RequestManager.class, "sInstance", null);
        AlarmUpdateManager manager = get(AlarmUpdateManager.class, "sInstance", null);
        if (manager != null) {
            ((ExecutorService) get(AlarmUpdateManager.class, "executorService", manager)).shutdownNow();
            set(AlarmUpdateManager.class, "sInstance", null);
        }
        set(EventBus.class, "defaultInstance", null);
        // a heartbeat left by an earlier test would make the next service skip startWork
        Future<?> heartbeat = get(HeartbeatService.class, "heartbeatFuture", null);
        if (heartbeat != null) {
            heartbeat.cancel(true);
        }
        set(HeartbeatService.class, "heartbeatFuture", null);
    }

    @SuppressWarnings("unchecked")
    public static <T> T get(Class<?> type, String name, Object owner) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return (T) field.get(owner);
    }

    public static void set(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Polls a background result (OkHttp, AlarmUpdateManager; 10 s at most), idling the main looper
     * between tries.
     */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
            idle();
        }
    }

    public static ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.ALARM_SERVICE));
    }

    public static Dialog dialog() {
        idle();
        return ShadowDialog.getLatestDialog();
    }

    public static void click(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
        idle();
    }

    /**
     * Taps a view as a finger does: it is pressed while its click runs (listeners that tell a
     * user's tap from code by isPressed() see a tap).
     */
    public static void tap(View view) {
        view.setPressed(true);
        view.performClick();
        view.setPressed(false);
        idle();
    }

    /**
     * Taps row {@code position} of the first RecyclerView under {@code root}.
     */
    public static void clickItem(View root, int position) {
        idle();
        find(root, RecyclerView.class).findViewHolderForAdapterPosition(position).itemView.performClick();
        idle();
    }

    public static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Drags a wheel by whole rows as a finger would: positive rows drag up and bring later items.
     */
    public static void drag(View wheel, int rows) {
        idle();
        int rowHeight = ((ViewGroup) wheel).getChildAt(0).getHeight();
        assertTrue("wheel not laid out", rowHeight > 0);
        long t = SystemClock.uptimeMillis();
        float y = 500;
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, y - rows * rowHeight, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, y - rows * rowHeight, 0));
        idle();
    }

    /**
     * Today (or the day of {@code base}) at hour:minute:01.000, as the app schedules alarms.
     */
    public static Calendar at(Calendar base, int hour, int minute) {
        Calendar calendar = (Calendar) base.clone();
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, 1);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar;
    }

    /**
     * Monday = 1 ... Sunday = 7.
     */
    public static int isoDay(Calendar calendar) {
        return (calendar.get(Calendar.DAY_OF_WEEK) + 5) % 7 + 1;
    }
}

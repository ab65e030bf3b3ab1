package com.dalridor.xmalarm;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.dalridor.server.AppServer;
import com.dalridor.xmalarm.db.OrmDBHelper;
import com.dalridor.xmalarm.utils.Urls;
import com.dalridor.xmalarm.utils.UserManager;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

/**
 * Shared test state: the server stand-in, and resets of the app singletons that outlive a test.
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
     * Forgets the cached user and the database helper of the previous test (each test gets a new
     * database file), and makes sure requests go to the stand-in.
     */
    public static void reset() throws Exception {
        server();
        clear(UserManager.class);
        OrmDBHelper helper = (OrmDBHelper) clear(OrmDBHelper.class);
        if (helper != null) helper.close();
    }

    private static Object clear(Class<?> singleton) throws Exception {
        Field field = singleton.getDeclaredField("sInstance");
        field.setAccessible(true);
        Object old = field.get(null);
        field.set(null, null);
        return old;
    }

    /**
     * Runs the main looper until the condition holds, giving background threads (OkHttp,
     * AlarmUpdateManager) time in between; fails after 10 s.
     */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            Thread.sleep(10);
        }
    }
}

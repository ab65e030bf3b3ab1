package com.dalridor.xmalarm;

import com.dalridor.xmalarm.alarm.AlarmUpdateManager;
import com.dalridor.xmalarm.db.OrmDBHelper;
import com.dalridor.xmalarm.utils.UserManager;

import java.lang.reflect.Field;
import java.util.concurrent.ExecutorService;

/**
 * Clears the app singletons that outlive a test in the same Robolectric sandbox: the database
 * helper of an earlier application, the cached user and the update executor.
 */
public final class TestSupport {

    private TestSupport() {
    }

    public static void reset() throws Exception {
        OrmDBHelper helper = (OrmDBHelper) take(OrmDBHelper.class, "sInstance");
        if (helper != null) helper.close();
        take(UserManager.class, "sInstance");
        AlarmUpdateManager updateManager = (AlarmUpdateManager) take(AlarmUpdateManager.class, "sInstance");
        if (updateManager != null) {
            Field executor = AlarmUpdateManager.class.getDeclaredField("executorService");
            executor.setAccessible(true);
            ((ExecutorService) executor.get(updateManager)).shutdownNow();
        }
    }

    // Reads a static field and sets it to null
    private static Object take(Class<?> clazz, String name) throws Exception {
        Field field = clazz.getDeclaredField(name);
        field.setAccessible(true);
        Object value = field.get(null);
        field.set(null, null);
        return value;
    }
}

package com.dalridor.xmalarm;

import com.dalridor.xmalarm.db.OrmDBHelper;
import com.dalridor.xmalarm.utils.UserManager;

import java.lang.reflect.Field;

/**
 * Clears the app singletons that outlive a test in the Robolectric sandbox: the database helper
 * (it holds the previous test's database) and the cached user.
 */
public final class TestSupport {

    private TestSupport() {
    }

    public static void reset() throws Exception {
        OrmDBHelper helper = (OrmDBHelper) clear(OrmDBHelper.class, "sInstance");
        if (helper != null) {
            helper.close();
        }
        clear(UserManager.class, "sInstance");
    }

    private static Object clear(Class<?> owner, String name) throws Exception {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        Object old = field.get(null);
        field.set(null, null);
        return old;
    }
}

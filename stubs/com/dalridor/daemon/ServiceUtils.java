// Stand-in for the keep-alive library's ServiceUtils (com.dalridor.daemon), which no registry serves:
// only isAddWhiteList, which MainActivity calls.
package com.dalridor.daemon;

import android.content.Context;
import android.os.Build;
import android.os.PowerManager;

public final class ServiceUtils {

    private ServiceUtils() {
    }

    /**
     * Whether the app is exempt from battery optimisation (always true before API 23, which has
     * no such optimisation).
     */
    public static boolean isAddWhiteList(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        return pm.isIgnoringBatteryOptimizations(context.getPackageName());
    }
}

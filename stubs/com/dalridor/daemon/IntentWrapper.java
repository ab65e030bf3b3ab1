// Stand-in for the keep-alive library's IntentWrapper (com.dalridor.daemon, a HelloDaemon-style API),
// which no registry serves: only onBackPressed, which MainActivity calls.
package com.dalridor.daemon;

import android.app.Activity;
import android.content.Intent;

public final class IntentWrapper {

    private IntentWrapper() {
    }

    /**
     * Goes to the home screen instead of finishing the activity, so the process keeps running.
     */
    public static void onBackPressed(Activity activity) {
        Intent home = new Intent(Intent.ACTION_MAIN);
        home.addCategory(Intent.CATEGORY_HOME);
        home.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(home);
    }
}

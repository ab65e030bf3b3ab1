/*
 * Splash screen that waits, then opens the guide on first launch or the main page afterwards. On
 * first launch (KEY_SHOW_GUIDE false) it waits 500 ms, sets the flag to true and opens
 * GuideActivity; otherwise it waits 2000 ms and opens MainActivity. The wait is a delayed message
 * 0 on WeakHandler, and onDestroy removes it so no page opens after the splash is gone.
 */
package com.dalridor.xmalarm.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.dalridor.commonlibs.utils.PrefUtils;
import com.dalridor.xmalarm.R;

import java.lang.ref.WeakReference;

/**
 * 启动页
 */
public class SplashActivity extends Activity {

    private static final String KEY_SHOW_GUIDE = "keyIsShowGuide";
    /**
     * Wait in milliseconds before opening the main page.
     */
    private static final long DELAY_START_TIME = 2000;
    /**
     * Wait in milliseconds before opening the guide on first launch.
     */
    private static final long DELAY_START_GUIDE_TIME = 500;

    private WeakHandler mHandler;

    /**
     * Runs the routing when the delayed message arrives, reading and setting the same flag
     * onCreate used to pick the delay.
     */
    static class WeakHandler extends Handler {
        WeakReference<Activity> reference;
        Activity activity;

        WeakHandler(Activity activity) {
            this.activity = activity;
            reference = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            // 是否第一次打开，是则导航到导航页面，否则到主页面
            if (!PrefUtils.getBooleanPreferences(activity, "Configs"
                    , KEY_SHOW_GUIDE, false)) {
                // The flag is set before the guide opens, so later launches go to the main page
                // even if the guide is left early.
                PrefUtils.setBooleanPreferences(activity, "Configs"
                        , KEY_SHOW_GUIDE, true);
                activity.startActivity(new Intent(activity, GuideActivity.class));
            } else {
                activity.startActivity(new Intent(activity, MainActivity.class));
            }
            // Fade transition, then finish, so Back does not return to the splash.
            activity.overridePendingTransition(R.anim.fade, R.anim.hold);
            activity.finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        mHandler = new WeakHandler(this);

        if (!PrefUtils.getBooleanPreferences(this
                , "Configs"
                , KEY_SHOW_GUIDE, false)) {
            mHandler.sendEmptyMessageDelayed(0, DELAY_START_GUIDE_TIME);
        } else {
            mHandler.sendEmptyMessageDelayed(0, DELAY_START_TIME);
        }
    }

    @Override
    protected void onDestroy() {
        // Drops the pending message so handleMessage cannot start a page after this activity is
        // destroyed.
        mHandler.removeMessages(0);
        super.onDestroy();
    }
}

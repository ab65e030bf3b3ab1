/*
 * Drives the launch sequence under Robolectric in one test method. It starts the local AppServer
 * through TestSupport and builds each activity from the intent its predecessor recorded. Instead
 * of waiting in real time, it advances the main looper's clock. After each screen it calls shot,
 * which renders the window's decor view into a bitmap and writes it out as a PNG.
 */
package com.dalridor.xmalarm;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.dalridor.xmalarm.ui.GuideActivity;
import com.dalridor.xmalarm.ui.MainActivity;
import com.dalridor.xmalarm.ui.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * Starts the app as its host would (see README, "Start"): the server stand-in, then SplashActivity,
 * following the started screens to MainActivity, with a screenshot of each under target/screens/.
 * Not named *Test, so `mvn test` leaves it out; run it with -Dtest=StartApp.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        // Must run before any class loads Urls; server() throws IllegalStateException if Urls has
        // already read another host.
        TestSupport.server();
        // setup() runs create, start and resume and makes the activity visible, so its views are
        // laid out before the first shot.
        Activity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
        shot(activity, "1-splash");
        // the splash waits 0.5 s (first start) or 2 s, then starts the next screen
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Takes the intent the splash started. If none was started this is null, and
        // next.getComponent() throws.
        Intent next = shadowOf(activity).getNextStartedActivity();
        if (GuideActivity.class.getName().equals(next.getComponent().getClassName())) {
            activity = Robolectric.buildActivity(GuideActivity.class, next).setup().get();
            ViewPager pager = activity.findViewById(R.id.vp_guide);
            // One shot per adapter page, named 2-guide-1, 2-guide-2 and so on.
            for (int page = 0; page < pager.getAdapter().getCount(); page++) {
                // false skips the scroll animation, so idle() is enough for the page to settle.
                pager.setCurrentItem(page, false);
                TestSupport.idle();
                shot(activity, "2-guide-" + (page + 1));
            }
            activity.findViewById(R.id.btn_start).performClick();
            // Whatever intent the start button fired is used below to build MainActivity.
            next = shadowOf(activity).getNextStartedActivity();
        }
        activity = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        TestSupport.idle();
        // A real pause lets work on other threads post its results; the idle after it runs them
        // before the shot.
        Thread.sleep(500);
        TestSupport.idle();
        shot(activity, "3-main");
        System.out.println("Started " + activity.getClass().getSimpleName() + "; screenshots in target/screens/");
    }

    private static void shot(Activity activity, String name) throws Exception {
        TestSupport.idle();
        View root = activity.getWindow().getDecorView();
        // The size comes from the laid-out decor view; a width or height of zero would make
        // createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screens/" + name + ".png");
        // Creates target/screens under the working directory; the result is ignored when the
        // directory already exists.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}

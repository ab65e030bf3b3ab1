/*
 * Drives the settings, about, web page and share screens through Robolectric. The tests tap views
 * and check the stored preferences, toasts, started activities and view visibility that follow.
 * Preferences are read back through PrefUtils under the Configs store. Started activities are
 * taken one at a time from the shadow's queue through assertStarted, and the intent it returns can
 * launch the next screen. The web tests call CommonWebActivity's WebViewClient and WebChromeClient
 * callbacks directly through ShadowWebView instead of loading real pages.
 */
package com.dalridor.xmalarm.ui;

import static com.dalridor.xmalarm.TestSupport.clickItem;
import static com.dalridor.xmalarm.TestSupport.idle;
import static com.dalridor.xmalarm.TestSupport.tap;
import static com.dalridor.xmalarm.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dalridor.commonlibs.utils.PrefUtils;
import com.dalridor.xmalarm.R;
import com.dalridor.xmalarm.TestSupport;
import com.dalridor.xmalarm.db.OrmDBUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Settings, about (with its web pages and contact page) and share.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingShareTest {

    /**
     * The application context, used to read preferences and string resources.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
    }

    @Test
    public void settingsVibrationUpdateDataFeedbackAboutAndDebugRow() throws Exception {
        // The controller is kept so the same screen can later be taken through a stop and restart.
        ActivityController<SettingActivity> controller = Robolectric.buildActivity(SettingActivity.class).setup();
        SettingActivity setting = controller.get();
        CheckBox vibrator = setting.findViewById(R.id.cb_vibrator);
        assertTrue(vibrator.isChecked());
        // stored inverted: true means no vibration
        tap(vibrator);
        // Each read passes the opposite of the expected value as its default, so the check fails
        // if nothing was written. After the first tap, the key must hold true.
        assertTrue(PrefUtils.getBooleanPreferences(context, "Configs", "KeyIsVibratorEnable", false));
        tap(vibrator);
        assertFalse(PrefUtils.getBooleanPreferences(context, "Configs", "KeyIsVibratorEnable", true));

        tap(setting.findViewById(R.id.ll_setting_update_date));
        // The update is waited for by polling until two toasts have appeared and both the holiday
        // table and the limit rule for city id 110100 hold data.
        waitFor(() -> ShadowToast.shownToastCount() == 2 && !OrmDBUtils.queryAllHoliday().isEmpty()
                && OrmDBUtils.queryLimitRuleByCityId(110100) != null);
        // The last of the two toasts is the success message.
        assertEquals(context.getString(R.string.update_data_success), ShadowToast.getTextOfLatestToast());

        tap(setting.findViewById(R.id.ll_setting_suggest));
        assertStarted(setting, FeedbackActivity.class);
        // The debug row stays hidden while debug mode is off.
        assertEquals(View.GONE, setting.findViewById(R.id.rl_debug_mode).getVisibility());
        tap(setting.findViewById(R.id.ll_setting_about));
        assertStarted(setting, AboutActivity.class);

        // debug mode turned on in about: the row shows when settings come back
        PrefUtils.setBooleanPreferences(context, "Configs", "KeyIsDebugMode", true);
        // The preference changed while the screen was in the background; cycling the lifecycle
        // makes the screen pick it up and show the debug row.
        controller.pause().stop().restart().start().resume();
        assertEquals(View.VISIBLE, setting.findViewById(R.id.rl_debug_mode).getVisibility());
        CheckBox debug = setting.findViewById(R.id.cb_debug_mode);
        assertTrue(debug.isChecked());
        tap(debug);
        // Unchecking writes false, and the default of true again proves that the write happened.
        assertFalse(PrefUtils.getBooleanPreferences(context, "Configs", "KeyIsDebugMode", true));
    }

    @Test
    public void aboutShowsVersionOpensPagesAndFiveLogoTapsTurnOnDebugMode() throws Exception {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        TextView version = about.findViewById(R.id.tv_about_version);
        // Without debug mode, the version line carries no bracketed suffix.
        assertEquals("当前版本：V1.0.0", version.getText().toString());
        // Expected latest toast after each of five logo taps: the first two show none, the third
        // and fourth count down the taps left, and the fifth announces debug mode.
        String[] toasts = {null, null, "再点击2次进入调试模式", "再点击1次进入调试模式", context.getString(R.string.has_debug_mode)};
        for (String toast : toasts) {
            // Clearing toasts before each tap makes a null text mean that this tap showed no
            // toast.
            ShadowToast.reset();
            tap(about.findViewById(R.id.imv_logo));
            assertEquals(toast, ShadowToast.getTextOfLatestToast());
        }
        assertTrue(PrefUtils.getBooleanPreferences(context, "Configs", "KeyIsDebugMode", false));
        // Once debug mode is on, the version line gains a bracketed 59.
        assertEquals("当前版本：V1.0.0（59）", version.getText().toString());

        tap(about.findViewById(R.id.ll_contact_us));
        // The intent the about screen started is reused to build the contact screen and check its
        // title.
        Activity contact = Robolectric.buildActivity(ContactUsActivity.class, assertStarted(about, ContactUsActivity.class)).setup().get();
        assertEquals(context.getString(R.string.contact_us), ((TextView) contact.findViewById(R.id.tv_center)).getText().toString());

        tap(about.findViewById(R.id.ll_privacy));
        Intent privacy = assertStarted(about, CommonWebActivity.class);
        // The privacy page gets its title through the EXTRA_STR_TITLE extra.
        assertEquals(context.getString(R.string.usr_privacy), privacy.getStringExtra(CommonWebActivity.EXTRA_STR_TITLE));
        tap(about.findViewById(R.id.ll_user_agreement));
        Intent agreement = assertStarted(about, CommonWebActivity.class);
        String url = agreement.getStringExtra(CommonWebActivity.EXTRA_STR_URL);
        // The agreement intent is launched so the page's title, loaded URL and progress bar can be
        // checked.
        CommonWebActivity web = Robolectric.buildActivity(CommonWebActivity.class, agreement).setup().get();
        assertEquals(context.getString(R.string.usr_agreement), ((TextView) web.findViewById(R.id.tv_center)).getText().toString());
        ShadowWebView page = shadowOf((WebView) web.findViewById(R.id.common_web_view));
        assertEquals(url, page.getLastLoadedUrl());
        // Robolectric reports a connected network by default, so the no-network view stays hidden.
        assertEquals(View.GONE, web.findViewById(R.id.no_net_layout).getVisibility());
        ProgressBar progress = web.findViewById(R.id.load_progress);
        // Progress below 100 shows the bar at that value; progress of 100 hides it.
        page.getWebChromeClient().onProgressChanged(null, 40);
        assertEquals(View.VISIBLE, progress.getVisibility());
        assertEquals(40, progress.getProgress());
        page.getWebChromeClient().onProgressChanged(null, 100);
        assertEquals(View.GONE, progress.getVisibility());
    }

    @Test
    public void webPageWithoutNetworkShowsNoNetViewAndReloads() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The connected network info is kept so it can be restored before the reload.
        NetworkInfo connected = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        Intent intent = new Intent().putExtra(CommonWebActivity.EXTRA_STR_URL, "http://127.0.0.1/agreement.html");
        CommonWebActivity web = Robolectric.buildActivity(CommonWebActivity.class, intent).setup().get();
        View noNet = web.findViewById(R.id.no_net_layout);
        assertEquals(View.VISIBLE, noNet.getVisibility());
        // Without a title extra, the page title falls back to the app name.
        assertEquals(context.getString(R.string.app_name), ((TextView) web.findViewById(R.id.tv_center)).getText().toString());

        WebView webView = web.findViewById(R.id.common_web_view);
        ShadowWebView page = shadowOf(webView);
        // A link followed on the page is loaded in the same WebView.
        page.getWebViewClient().shouldOverrideUrlLoading(webView, "http://127.0.0.1/other.html");
        assertEquals("http://127.0.0.1/other.html", page.getLastLoadedUrl());
        shadowOf(cm).setActiveNetworkInfo(connected);
        // Once the network is back, reload hides the no-network view and loads the intent's URL
        // again, not the last link followed.
        tap(web.findViewById(R.id.btn_reload));
        assertEquals(View.GONE, noNet.getVisibility());
        assertEquals("http://127.0.0.1/agreement.html", page.getLastLoadedUrl());

        // a failed load shows it again
        page.getWebViewClient().onReceivedError(webView, -2, "host lookup", "http://127.0.0.1/agreement.html");
        assertEquals(View.VISIBLE, noNet.getVisibility());
    }

    @Test
    public void webPageFileInputGetsThePickedImage() {
        Intent intent = new Intent().putExtra(CommonWebActivity.EXTRA_STR_URL, "http://127.0.0.1/feedback.html");
        CommonWebActivity web = Robolectric.buildActivity(CommonWebActivity.class, intent).setup().get();
        WebView webView = web.findViewById(R.id.common_web_view);
        List<Uri[]> picked = new ArrayList<>();
        // picked::add serves as the ValueCallback, so every answer the page would get lands in
        // picked.
        shadowOf(webView).getWebChromeClient().onShowFileChooser(webView, picked::add, null);
        // The screen answers by starting a chooser for a result.
        Intent chooser = shadowOf(web).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Uri image = Uri.parse("content://media/external/images/media/3");
        // Feeding the chooser an OK result with the image URI delivers a one-element array holding
        // that URI.
        shadowOf(web).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(image));
        assertEquals(image, picked.get(0)[0]);
        // a cancelled pick answers null, so the page can ask again
        shadowOf(webView).getWebChromeClient().onShowFileChooser(webView, picked::add, null);
        shadowOf(web).receiveResult(shadowOf(web).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        // Two answers in total: the image array and the cancelled pick's null.
        assertEquals(2, picked.size());
        assertNull(picked.get(1));
    }

    @Test
    public void shareShowsThisYearAndItsPanelAndSharesThroughWeChat() {
        ShareActivity share = Robolectric.buildActivity(ShareActivity.class).setup().get();
        // The title embeds the current year, read at test time.
        assertEquals(Calendar.getInstance().get(Calendar.YEAR) + "年，用小蜜闹钟准时起床",
                ((TextView) share.findViewById(R.id.tv_share_title)).getText().toString());
        View panel = share.findViewById(R.id.ll_share);
        assertEquals(View.GONE, panel.getVisibility());
        // The right title icon opens the share panel.
        tap(share.findViewById(R.id.iv_right));
        assertEquals(View.VISIBLE, panel.getVisibility());

        // no WeChat on this machine: the SDK says so, and the app shows it
        for (int i = 0; i < 2; i++) {
            ShadowToast.reset();
            // Each of the first two panel items, once the main looper has run, shows the
            // not-installed toast.
            clickItem(panel, i);
            idle();
            assertEquals(context.getString(R.string.wx_not_installed), ShadowToast.getTextOfLatestToast());
        }
        // The close icon hides the panel again.
        tap(share.findViewById(R.id.imv_share_close));
        assertEquals(View.GONE, panel.getVisibility());
    }

    private static Intent assertStarted(Activity activity, Class<?> type) {
        // getNextStartedActivity removes the intent from the shadow's queue, so each call checks
        // the next start in order. With none started it returns null, and the component lookup
        // then throws.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return next;
    }
}

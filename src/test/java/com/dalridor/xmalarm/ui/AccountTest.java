/*
 * Drives the register, login, password-reset, password-update and feedback screens under
 * Robolectric against the AppServer from TestSupport.server(). Results are checked on the server
 * with server.call and locally through UserManager and OrmDBUtils. Network-driven results arrive
 * later, so the tests poll with waitFor or run the main looper. SMS codes are read back from the
 * "SmsManager" log tag. The server reply codes the assertions use are 100 for a successful login,
 * 107 for a wrong password and 105 for a phone with no account.
 */
package com.dalridor.xmalarm.ui;

import static com.dalridor.xmalarm.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.dalridor.commonlibs.utils.CodeUtils;
import com.dalridor.commonlibs.utils.NetUtils;
import com.dalridor.server.AppServer;
import com.dalridor.xmalarm.R;
import com.dalridor.xmalarm.TestSupport;
import com.dalridor.xmalarm.db.OrmDBUtils;
import com.dalridor.xmalarm.db.dao.AlarmInfo;
import com.dalridor.xmalarm.db.dao.UserInfo;
import com.dalridor.xmalarm.event.UserInfoChangeEvent;
import com.dalridor.xmalarm.net.RequestManager;
import com.dalridor.xmalarm.utils.UserManager;
import com.dalridor.xmalarm.view.ClearEditText;
import com.google.gson.JsonObject;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import okhttp3.OkHttpClient;

/**
 * Account screens and feedback against the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    private AppServer server;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        // Taken fresh after each reset, so the counts below (requestCount, suggests) start from
        // this test's server.
        server = TestSupport.server();
    }

    @Test
    public void registerWithSmsCodeCreatesAccountAndCurrentUser() throws Exception {
        RegisterActivity activity = register("13800000001", "secret1");
        // The screen finishing is the sign that registration succeeded.
        waitFor(activity::isFinishing);

        // A login with the same phone and md5 password on the server proves the account was
        // created.
        JsonObject login = server.call("login", account("13800000001", "secret1"));
        assertEquals(100, login.get("code").getAsInt());
        // The local current user holds the uid that the server gives for this account.
        assertEquals(login.getAsJsonObject("body").get("uid").getAsString(), UserManager.getInstance().getUid());
        assertEquals("13800000001", UserManager.getInstance().getUserPhone());
    }

    @Test
    public void registerOfTakenPhoneFailsAndSavesNothing() throws Exception {
        // Registered directly on the server with password "first1", so the phone is already taken.
        server.call("register", account("13800000002", "first1"));

        RegisterActivity activity = register("13800000002", "secret1");
        waitFor(() -> text(R.string.register_fail).equals(ShadowToast.getTextOfLatestToast()));

        assertFalse(activity.isFinishing());
        // -1 means no current user was saved.
        assertEquals(-1, UserManager.getInstance().getUserId());
        // Still 107 with "secret1", so the failed register did not change the stored password
        // "first1".
        assertEquals(107, server.call("login", account("13800000002", "secret1")).get("code").getAsInt());

        // another phone typed after the code was checked needs its own code: nothing is registered
        type(activity, R.id.et_user_phone, "13800000009");
        activity.findViewById(R.id.btn_register).performClick();
        // Reads the app's OkHttp client from the RequestManager singleton by reflection.
        OkHttpClient client = TestSupport.get(RequestManager.class, "client", RequestManager.getInstance());
        // Waits until no call is running and then runs the looper, so any response callback has
        // been delivered before the asserts.
        waitFor(() -> client.dispatcher().runningCallsCount() == 0);
        idle();
        assertFalse(activity.isFinishing());
        // 105 shows that no account exists for ...009.
        assertEquals(105, server.call("login", account("13800000009", "secret1")).get("code").getAsInt());
    }

    @Test
    public void loginSavesUserAndPostsEvent() throws Exception {
        // The account exists on the server only; the app learns of it through the login screen.
        String uid = uid(server.call("register", account("13800000003", "secret1")));
        Events events = new Events();
        // Unregistered in finally, because the default EventBus outlives this test and would keep
        // counting in later ones.
        EventBus.getDefault().register(events);
        try {
            login("13800000003", "secret1");

            assertEquals(uid, UserManager.getInstance().getUid());
            assertEquals("13800000003", UserManager.getInstance().getUserPhone());
            // Exactly one UserInfoChangeEvent per login.
            assertEquals(1, events.count);
            // and the counts go up under the user's uid
            String deviceId = CodeUtils.md5(NetUtils.getDeviceIDByMac(RuntimeEnvironment.getApplication()));
            // Polls until the server's entry for this device carries the new uid.
            waitFor(() -> server.alarmNum(deviceId) != null && uid.equals(server.alarmNum(deviceId).get("uid").getAsString()));
        } finally {
            EventBus.getDefault().unregister(events);
        }
    }

    @Test
    public void aSecondAccountLogsInAndEachSeesItsOwnAlarms() throws Exception {
        String first = uid(server.call("register", account("13800000011", "secret1")));
        String second = uid(server.call("register", account("13800000012", "secret2")));
        login("13800000011", "secret1");
        // Saved while the first account is current, so the alarm belongs to that user's local id.
        OrmDBUtils.saveAlarmInfo(AlarmInfo.defaultAlarmInfo(0));

        login("13800000012", "secret2");
        assertEquals(second, UserManager.getInstance().getUid());
        // The second account sees none of the first account's alarms.
        assertTrue(OrmDBUtils.queryAllAlarms().isEmpty());

        login("13800000011", "secret1");
        assertEquals(first, UserManager.getInstance().getUid());
        // Back on the first account its alarm is there again, so switching users keeps the records
        // rather than deleting them.
        assertEquals(1, OrmDBUtils.queryAllAlarms().size());
    }

    @Test
    public void loginRefusalsSaveNothing() throws Exception {
        server.call("register", account("13800000004", "secret1"));
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Baseline, so the checks below count only requests made by this test's clicks.
        int requests = server.requestCount("login");

        // empty and malformed phones are refused on the spot
        type(activity, R.id.et_pwd, "secret1");
        // An empty phone and a phone starting "12" are both refused locally; the unchanged count
        // shows no request was sent.
        clickLogin(activity, "", R.string.input_phone_error);
        clickLogin(activity, "12800000004", R.string.input_phone_error);
        assertEquals(requests, server.requestCount("login"));

        type(activity, R.id.et_pwd, "wrong11");
        // A wrong password does reach the server: exactly one more login request.
        clickLogin(activity, "13800000004", R.string.pwd_wrong);
        assertEquals(requests + 1, server.requestCount("login"));

        // an unknown phone is sent on to register, with the phone
        clickLogin(activity, "13800000005", R.string.register_first);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(RegisterActivity.class.getName(), next.getComponent().getClassName());
        // The phone goes along as EXTRA_STR_PHONE, so the register screen can start with it filled
        // in.
        assertEquals("13800000005", next.getStringExtra(LoginActivity.EXTRA_STR_PHONE));

        assertEquals(-1, UserManager.getInstance().getUserId());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void findPasswordResetsItOnServerAndLoginWorks() throws Exception {
        server.call("register", account("13800000006", "old111"));
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The phone is typed only here; the reset screen is built from the intent the login screen
        // started, so the code request on it works with the phone carried over.
        type(login, R.id.et_user_phone, "13800000006");
        login.findViewById(R.id.tv_forget_pwd).performClick();
        FindPwdActivity activity = Robolectric.buildActivity(FindPwdActivity.class,
                shadowOf(login).getNextStartedActivity()).setup().get();

        activity.findViewById(R.id.btn_verify_code).performClick();
        idle();
        type(activity, R.id.et_verify, smsCode());
        type(activity, R.id.et_pwd, "new111");
        // The second password differs, so the reset is refused with pwd_not_same.
        type(activity, R.id.et_pwd_second, "new112");
        activity.findViewById(R.id.btn_find).performClick();
        idle();
        assertEquals(text(R.string.pwd_not_same), ShadowToast.getTextOfLatestToast());

        type(activity, R.id.et_pwd_second, "new111");
        activity.findViewById(R.id.btn_find).performClick();
        waitFor(activity::isFinishing);
        // The old password now gives 107, so the server holds the new one.
        assertEquals(107, server.call("login", account("13800000006", "old111")).get("code").getAsInt());

        // The first login screen is reused; its phone field still holds the number.
        type(login, R.id.et_pwd, "new111");
        login.findViewById(R.id.btn_login).performClick();
        waitFor(login::isFinishing);
        assertEquals("13800000006", UserManager.getInstance().getUserPhone());
    }

    @Test
    public void updatePasswordWhileLoggedIn() throws Exception {
        // Creates the account and current user directly, without the login screen.
        logIn("13800000007", "old111");
        UpdatePwdActivity activity = Robolectric.buildActivity(UpdatePwdActivity.class).setup().get();
        type(activity, R.id.et_pwd, "new111");
        type(activity, R.id.et_pwd_second, "new111");
        activity.findViewById(R.id.btn_update).performClick();
        waitFor(activity::isFinishing);

        assertEquals(100, server.call("login", account("13800000007", "new111")).get("code").getAsInt());
    }

    @Test
    public void feedbackReachesServerOnlyWithTextAndLogin() throws Exception {
        // Baseline; the new suggestion is expected at this index.
        int suggests = server.suggests().size();
        FeedbackActivity activity = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        // An empty submit only shows the input_suggest toast.
        activity.findViewById(R.id.btn_submit).performClick();
        idle();
        assertEquals(text(R.string.input_suggest), ShadowToast.getTextOfLatestToast());

        // not logged in: sent to the login screen instead
        EditText feedback = activity.findViewById(R.id.et_feedback);
        feedback.setText("响铃太小声");
        activity.findViewById(R.id.btn_submit).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());

        // After logging in, the same screen is clicked again and the typed text is still there.
        String uid = logIn("13800000008", "secret1");
        activity.findViewById(R.id.btn_submit).performClick();
        waitFor(activity::isFinishing);

        List<JsonObject> received = server.suggests();
        assertEquals(suggests + 1, received.size());
        JsonObject suggest = received.get(suggests);
        assertEquals("响铃太小声", suggest.get("content").getAsString());
        assertEquals(uid, suggest.get("uid").getAsString());
    }

    public static class Events {
        /**
         * Counts UserInfoChangeEvent posts while registered.
         */
        int count;

        @Subscribe
        public void onEvent(UserInfoChangeEvent event) {
            count++;
        }
    }

    /**
     * Order matters: the phone must be typed before the code is requested, and the looper is run
     * so the code is logged before smsCode() reads it. The screen is returned without waiting, so
     * each caller decides what result to wait for.
     */
    private RegisterActivity register(String phone, String pwd) {
        RegisterActivity activity = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        type(activity, R.id.et_user_phone, phone);
        activity.findViewById(R.id.btn_verify_code).performClick();
        idle();
        type(activity, R.id.et_verify, smsCode());
        type(activity, R.id.et_pwd, pwd);
        activity.findViewById(R.id.btn_register).performClick();
        return activity;
    }

    /**
     * Waits for the login screen to finish, so callers must pass credentials the server accepts.
     */
    private void login(String phone, String pwd) throws Exception {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(activity, R.id.et_user_phone, phone);
        type(activity, R.id.et_pwd, pwd);
        activity.findViewById(R.id.btn_login).performClick();
        waitFor(activity::isFinishing);
    }

    private void clickLogin(LoginActivity activity, String phone, int toast) throws Exception {
        // Clears earlier toasts, so a matching toast left from a previous click cannot end the
        // wait.
        ShadowToast.reset();
        type(activity, R.id.et_user_phone, phone);
        activity.findViewById(R.id.btn_login).performClick();
        waitFor(() -> text(toast).equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * An account on the server that is also the app's current user; returns its uid.
     */
    private String logIn(String phone, String pwd) {
        // Registers through the server, then saves a UserInfo with that uid and phone as the
        // current user.
        String uid = uid(server.call("register", account(phone, pwd)));
        UserInfo user = new UserInfo();
        user.setServerId(uid);
        user.setMobile(phone);
        UserManager.getInstance().saveUserInfo(user);
        return uid;
    }

    /**
     * The code the SMS stand-in logged last.
     */
    private static String smsCode() {
        // Takes the latest message under the tag and returns its last four characters; a message
        // ending in "4821" gives "4821". At least one such log entry must exist, or get(-1)
        // throws.
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("SmsManager");
        String msg = logs.get(logs.size() - 1).msg;
        return msg.substring(msg.length() - 4);
    }

    private static JsonObject account(String phone, String pwd) {
        JsonObject request = new JsonObject();
        request.addProperty("mobile", phone);
        // The password is sent md5-hashed, the same form an account registered through the app's
        // screens is found under, as the first test shows.
        request.addProperty("password", CodeUtils.md5(pwd));
        return request;
    }

    private static String uid(JsonObject reply) {
        // The reply is the failure message, so a rejected call shows its code.
        assertTrue(reply.toString(), reply.has("body"));
        return reply.getAsJsonObject("body").get("uid").getAsString();
    }

    /**
     * The field must be a ClearEditText, or the cast throws.
     */
    private static void type(Activity activity, int id, String text) {
        ((ClearEditText) activity.findViewById(id)).setText(text);
    }

    private static String text(int id) {
        return org.robolectric.RuntimeEnvironment.getApplication().getString(id);
    }

    private static void idle() {
        // Runs the tasks already queued on the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }
}

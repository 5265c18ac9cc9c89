/*
 * Drives the account screens in Robolectric against the ApiServer that AppRun keeps on port 80:
 * login gate, registration, login, password reset, the policy box, phone binding and logout. Each
 * test clicks views of built activities, then reads the intents they start from the application's
 * queue of started activities, the latest toast and the login state in YiGeApplication.
 * AppRun.waitFor advances the main looper step by step so server replies, timers and posted work
 * run before an assertion.
 */
package com.peltavex.yige;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import com.peltavex.yige.data.DataCenter;
import com.peltavex.yige.data.YigeConstants;
import com.peltavex.yige.data.YigeLoginUser;
import com.peltavex.yige.data.YigeResponse;
import com.peltavex.yige.data.YigeVideo;
import com.peltavex.yige.manager.LocalOperationManager;
import com.peltavex.yige.share.weibo.AccessTokenKeeper;
import com.peltavex.yige.ui.AlertActivity;
import com.peltavex.yige.ui.HomeTabActivity;
import com.peltavex.yige.ui.InfoEditActivity;
import com.peltavex.yige.ui.LoginDialogActivity;
import com.peltavex.yige.ui.MobileFindPasswordActivity;
import com.peltavex.yige.ui.MobileLoginActivity;
import com.peltavex.yige.ui.MobileRegisterActivity;
import com.peltavex.yige.ui.YigeAppSettingsActivity;
import com.peltavex.yige.ui.YigeBindMobileActivity;
import com.peltavex.yige.ui.YigeSellerIdentificationActivity;
import com.peltavex.yige.ui.base.RegisterLoginActivity;
import com.peltavex.yige.ui.base.WebActivity;
import com.peltavex.yige.ui.fragment.MyInfoFragment;
import com.peltavex.yige.ui.widget.TopBar;
import com.peltavex.yige.utils.PreferenceUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.Consumer;

import stub.server.ApiServer;

/** Account jobs A1–A7: login gate, register, log in, reset password, policy, bind phone, log out. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    @Before
    public void setUp() throws Exception {
        // Resets the seed of a server this sandbox already runs, or starts one, so accounts and
        // issued codes from an earlier test do not carry over.
        AppRun.server();
    }

    /** Replies still on their way land in the test that asked for them, not in the next one. */
    @After
    public void tearDown() throws Exception {
        // The supplier never turns true, so all 200 rounds run: 10 s of looper time and about 10 s
        // of real sleep.
        AppRun.waitFor(() -> false);
    }

    static Intent next() {
        // Takes the oldest intent off the application's queue of started activities, or null when
        // it is empty; each call consumes one.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    static Intent next(Class<?> cls) throws InterruptedException {
        // A one-element array lets the lambda hand back the match, since it cannot assign a local
        // variable.
        Intent[] found = new Intent[1];
        AppRun.waitFor(() -> {
            // Intents ahead of the wanted class are drained and dropped, so a later next() will
            // not see them.
            for (Intent i; (i = next()) != null; ) {
                if (i.getComponent() != null && i.getComponent().getClassName().equals(cls.getName())) {
                    found[0] = i;
                    return true;
                }
            }
            return false;
        });
        assertNotNull("no " + cls.getSimpleName() + " started", found[0]);
        return found[0];
    }

    /** Lets replies to requests already sent arrive (1 s). */
    static void settle() throws InterruptedException {
        int[] n = {0};
        // Turns true on the tenth check: ten 50 ms looper steps run whatever the server does.
        AppRun.waitFor(() -> ++n[0] == 10);
    }

    @SuppressWarnings("unchecked")
    static <T extends Activity> T open(Intent intent) {
        // setup() runs create, start and resume, so the returned activity's views are ready to
        // click.
        return (T) Robolectric.buildActivity(AppRun.classOf(intent), intent).setup().get();
    }

    static String toast() {
        // Reads the view with id toast_text inside the latest toast's custom view, so only toasts
        // built on that layout can be read here.
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_text)).getText().toString();
    }

    /** Waits for the toast with the string resId. */
    static void toast(int resId) throws InterruptedException {
        String want = RuntimeEnvironment.getApplication().getString(resId);
        AppRun.waitFor(() -> want.equals(toast()));
        assertEquals(want, toast());
    }

    static void fill(RegisterLoginActivity a, String phone, String password) {
        a.accountView.setText(phone);
        a.passwordView.setText(password);
        // Runs whatever the text changes left queued on the main looper before the test goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void getCode(RegisterLoginActivity a, String phone) throws InterruptedException {
        a.verifyCodeBtn.performClick();
        // Waits until the server has recorded a code for this phone, then types that same code, so
        // no fixed code is needed.
        assertTrue(AppRun.waitFor(() -> ApiServer.lastCode(phone) != null));
        a.verifyView.setText(ApiServer.lastCode(phone));
    }

    /** A1: the Me tab of a guest opens the login gate; mobile, Weibo and WeChat lead on; close or outside closes. */
    @Test
    public void loginGateLeadsOnOrCloses() throws Exception {
        HomeTabActivity home = (HomeTabActivity) AppRun.launch();
        // As a guest, the publish tab and a like each start the login gate; the Me tab's gate
        // intent is then opened three times, each time as a fresh dialog.
        home.mTabPublishLayout.performClick();
        next(LoginDialogActivity.class);
        home.zan(new YigeVideo(), null);
        next(LoginDialogActivity.class);
        home.mTabUserLayout.performClick();
        Intent gate = next(LoginDialogActivity.class);

        LoginDialogActivity d = open(gate);
        d.loginMobile.performClick();
        next(MobileRegisterActivity.class);
        // The gate finishes itself once it hands over to mobile registration.
        assertTrue(d.isFinishing());

        d = open(gate);
        d.loginWeixin.performClick();
        assertEquals("com.peltavex.yige.wxapi.WXEntryActivity", next().getComponent().getClassName());
        d.loginWeibo.performClick();
        // The loginWeibo tap is judged by the stored access token, which must be valid right after
        // it.
        assertTrue(AccessTokenKeeper.readAccessToken(d).isSessionValid());
        // A tap on the login panel itself leaves the dialog open, unlike the close view and the
        // area outside it.
        d.loginLayoutView.performClick();
        assertFalse(d.isFinishing());
        d.closeView.performClick();
        assertTrue(d.isFinishing());

        d = open(gate);
        d.loginOutsideView.performClick();
        assertTrue(d.isFinishing());
    }

    /** A2: code (30 s countdown), register, logged in as the new user, profile completion opens. */
    @Test
    public void registerLogsInAndOpensInfoEdit() throws Exception {
        MobileRegisterActivity a = Robolectric.buildActivity(MobileRegisterActivity.class).setup().get();
        fill(a, "13900000009", "secret9");
        getCode(a, "13900000009");
        toast(R.string.verify_code_sending_success);
        // Right after sending, the button is disabled and shows 29 seconds left; after 31 s of
        // looper time the countdown is over and it is enabled again.
        assertFalse(a.verifyCodeBtn.isEnabled());
        assertEquals(a.getString(R.string.verify_code_repeat, 29), a.verifyCodeBtn.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        assertTrue(a.verifyCodeBtn.isEnabled());
        a.btn1.performClick();
        open(next(InfoEditActivity.class));
        assertTrue(a.isFinishing());
        assertEquals("13900000009", YiGeApplication.getLoginUser().getUser().getPhone());
        // The new account's profile is not complete, matching the InfoEditActivity that opened.
        assertFalse(YiGeApplication.getLoginUser().completeRegister());
    }

    /** A2: a registered phone gets the server's message in AlertActivity, whose right button opens login. */
    @Test
    public void registeredPhoneAlertGoesToLogin() throws Exception {
        MobileRegisterActivity a = Robolectric.buildActivity(MobileRegisterActivity.class).setup().get();
        fill(a, "13800000001", "yige111");
        // 13800000001 is already registered in the seed, so asking for a code brings the server's
        // message in an AlertActivity.
        a.verifyCodeBtn.performClick();
        AlertActivity alert = open(next(AlertActivity.class));
        assertEquals("该手机号已注册", ((TextView) alert.findViewById(R.id.alert_title)).getText().toString());
        TextView right = alert.findViewById(R.id.alert_right);
        assertEquals(a.getString(R.string.goto_login), right.getText().toString());
        // The refused request leaves the code button enabled, and the check of lastCode below
        // shows no code was issued.
        assertTrue(a.verifyCodeBtn.isEnabled());
        right.performClick();
        Intent login = next(MobileLoginActivity.class);
        // The alert passes on the phone and password typed on the register screen as extras.
        assertEquals("13800000001", login.getStringExtra("phone"));
        assertEquals("yige111", login.getStringExtra("password"));
        assertTrue(alert.isFinishing());
        assertNull(ApiServer.lastCode("13800000001"));
    }

    /** A2 rules: phone 11 digits from 1, password 6–20, code 4 digits, each with its toast and no request. */
    @Test
    public void registerInputChecksShowToasts() throws Exception {
        MobileRegisterActivity a = Robolectric.buildActivity(MobileRegisterActivity.class).setup().get();
        // Each row breaks one rule: a leading 2, ten digits, a five-character password, a
        // three-digit code; the last column is the expected toast.
        Object[][] cases = {{"23900000009", "secret9", "1234", R.string.input_error_phone},
                {"1390000000", "secret9", "1234", R.string.input_error_phone},
                {"13900000009", "12345", "1234", R.string.input_error_password},
                {"13900000009", "secret9", "123", R.string.input_error_verifycode}};
        for (Object[] c : cases) {
            fill(a, (String) c[0], (String) c[1]);
            a.verifyView.setText((String) c[2]);
            a.btn1.performClick();
            assertEquals(a.getString((Integer) c[3]), toast());
        }
        // Settling first gives any request that was sent time to answer before no activity and no
        // user are asserted.
        settle();
        assertNull(next());
        assertNull(YiGeApplication.getLoginUser());
    }

    /** A3: the register screen's login button carries phone and password; login restarts on Home as that user. */
    @Test
    public void loginRestartsOnHomeAsUser() throws Exception {
        MobileRegisterActivity reg = Robolectric.buildActivity(MobileRegisterActivity.class).setup().get();
        fill(reg, "13800000001", "yige111");
        // btn2 opens the login screen, and btn1 there logs in with the phone and password it
        // received.
        reg.btn2.performClick();
        MobileLoginActivity a = open(next(MobileLoginActivity.class));
        a.btn1.performClick();
        HomeTabActivity home = open(next(HomeTabActivity.class));
        assertTrue(a.isFinishing());
        assertEquals("小鱼", YiGeApplication.getLoginUser().getUser().getUsername());
        home.mTabUserLayout.performClick();
        // The Me tab shows the username only once its data arrives, hence the wait.
        assertTrue(AppRun.waitFor(() -> AppRun.texts(home.getWindow().getDecorView()).contains("小鱼")));
    }

    /** A3: a wrong password is refused (no user, no restart); an incomplete profile opens InfoEditActivity. */
    @Test
    public void loginRefusedOrCompletesProfile() throws Exception {
        MobileLoginActivity a = Robolectric.buildActivity(MobileLoginActivity.class).setup().get();
        fill(a, "13800000001", "wrong11");
        a.btn1.performClick();
        // Without the settle, no user and no intent could be asserted before the refusal even
        // arrived.
        settle();
        assertNull(YiGeApplication.getLoginUser());
        assertNull(next());
        fill(a, "13800000004", "yige444");
        a.btn1.performClick();
        // 13800000004 is sent to InfoEditActivity, yet the login user is already set, with uid 4.
        next(InfoEditActivity.class);
        assertEquals(4, YiGeApplication.getLoginUser().getUid());
    }

    /** A4: login screen's "forgot" opens reset; code, rs_token check, new password, then logged in with it on Home. */
    @Test
    public void resetPasswordLogsInWithNewOne() throws Exception {
        MobileLoginActivity login = Robolectric.buildActivity(MobileLoginActivity.class).setup().get();
        login.findPasswordView.performClick();
        MobileFindPasswordActivity a = open(next(MobileFindPasswordActivity.class));
        fill(a, "13800000003", "newpass3");
        getCode(a, "13800000003");
        toast(R.string.verify_code_sending_success);
        // btn1 submits the code and the new password; the reply ends with the user logged in and
        // Home started.
        a.btn1.performClick();
        next(HomeTabActivity.class);
        assertEquals(3, YiGeApplication.getLoginUser().getUid());
        assertEquals("木木", YiGeApplication.getLoginUser().getUser().getUsername());
        assertTrue(post("/login/mobile", "mobile=13800000003&password=yige333").contains("\"code\":0"));
    }

    /** A5: the policy row opens WebActivity on URL_POLICY, a page the server serves; unticked, nothing is sent. */
    @Test
    public void policyPageAndUntickedBoxRefuses() throws Exception {
        MobileRegisterActivity a = Robolectric.buildActivity(MobileRegisterActivity.class).setup().get();
        a.policyLayout.performClick();
        WebActivity web = open(next(WebActivity.class));
        assertEquals(YigeConstants.URL.URL_POLICY, shadowOf((WebView) web.findViewById(R.id.web_view)).getLastLoadedUrl());
        assertTrue(AppRun.texts(web.getWindow().getDecorView()).contains(a.getString(R.string.yige_policy)));
        // Scheme and host are cut off URL_POLICY so the path is requested from the server base
        // URL; with a null form this is a GET.
        assertTrue(post(YigeConstants.URL.URL_POLICY.replaceAll("^https://[^/]+", ""), null).contains("隐私政策"));

        // iAgreeView unticks the box and switches the icon to the unchecked drawable; from then on
        // the code button and btn1 each only show a toast.
        a.iAgreeView.performClick();
        assertEquals(R.drawable.agreement_icon_unchecked, shadowOf(a.policyView.getDrawable()).getCreatedFromResId());
        fill(a, "13900000009", "secret9");
        a.verifyView.setText("1234");
        a.verifyCodeBtn.performClick();
        toast(R.string.i_agree_to_policy);
        // Clearing toasts makes the next wait see a new toast and not the one already shown.
        ShadowToast.reset();
        a.btn1.performClick();
        toast(R.string.i_agree_to_policy);
        a.btn2.performClick();
        MobileLoginActivity login = open(next(MobileLoginActivity.class));
        // The login screen has its own box, unticked here, so its btn1 is refused the same way.
        login.policyView.performClick();
        ShadowToast.reset();
        login.btn1.performClick();
        toast(R.string.i_agree_to_policy);
        settle();
        // No code was issued for the phone and nobody is logged in, so none of the three taps
        // reached the server.
        assertNull(ApiServer.lastCode("13900000009"));
        assertNull(YiGeApplication.getLoginUser());
        // Ticking the register box again lets the code request through, which getCode asserts.
        a.policyView.performClick();
        getCode(a, "13900000009");
    }

    /** A6: a phone-less account binds a phone with a code from the seller screen; the number comes back there. */
    @Test
    public void bindPhoneReturnsNumberToSeller() throws Exception {
        // Signs in through loginWeibo, not with a phone.
        signIn(h -> DataCenter.loginWeibo("5800000009", "t", 100, "r", "{\"screenName\":\"微博用户\"}", h));
        YigeSellerIdentificationActivity seller = Robolectric.buildActivity(YigeSellerIdentificationActivity.class).setup().get();
        seller.findViewById(R.id.seller_phone).performClick();
        Intent bindIntent = next(YigeBindMobileActivity.class);
        YigeBindMobileActivity bind = open(bindIntent);
        fill(bind, "13900000008", "secret8");
        getCode(bind, "13900000008");
        bind.btn1.performClick();
        assertTrue(AppRun.waitFor(bind::isFinishing));
        // Robolectric does not route the bind screen's result to the seller screen by itself, so
        // its result code and intent are handed over with receiveResult.
        shadowOf(seller).receiveResult(bindIntent, shadowOf(bind).getResultCode(), shadowOf(bind).getResultIntent());
        TextView phone = seller.findViewById(R.id.seller_phone).findViewById(R.id.item_detail);
        assertEquals("13900000008", phone.getText().toString());
        // Logging in with the newly bound phone and password returns the uid of the signed-in
        // account.
        assertTrue(post("/login/mobile", "mobile=13900000008&password=secret8").contains("\"uid\":" + YiGeApplication.getLoginUser().getUid()));
    }

    /** A7: Me → settings → log out clears user, token and local records and restarts on Home as a guest. */
    @Test
    public void logoutRestartsAsGuest() throws Exception {
        signIn(h -> DataCenter.loginMobile("13800000001", "yige111", h));
        // Records a local like for video 1, so the clearing of local records on logout can be
        // checked.
        LocalOperationManager.zanVideo(1);
        HomeTabActivity home = (HomeTabActivity) AppRun.launch();
        home.mTabUserLayout.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The settings button sits in the top bar of the MyInfoFragment shown under the Me tab.
        TopBar bar = home.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof MyInfoFragment)
                .findFirst().get().getView().findViewById(R.id.top_bar);
        bar.rightView.performClick();
        YigeAppSettingsActivity settings = open(next(YigeAppSettingsActivity.class));
        settings.findViewById(R.id.app_setting_logout).performClick();
        HomeTabActivity guest = open(next(HomeTabActivity.class));
        assertTrue(home.isFinishing() && settings.isFinishing());
        assertNull(YiGeApplication.getLoginUser());
        // Logout leaves empty strings, not absent values, for the saved user and the auth token.
        assertEquals("", PreferenceUtils.get("KEY_LOGIN_USER"));
        assertEquals("", DataCenter.getCommonMap().get("auth_token"));
        assertEquals(-1, LocalOperationManager.getZanVideo(1));
        guest.mTabUserLayout.performClick();
        next(LoginDialogActivity.class);
    }

    static void signIn(Consumer<Handler> request) throws InterruptedException {
        // The handler given to the request logs the returned user into YiGeApplication on success;
        // the wait then holds until isLogin is true, up to 10 s.
        request.accept(new DataCenter.DataHandler(null) {
            @Override
            public void onDataLoadSuccess(YigeResponse r) {
                YiGeApplication.login((YigeLoginUser) r.getData().getData());
            }
        });
        assertTrue(AppRun.waitFor(YiGeApplication::isLogin));
    }

    /** A form POST (or GET without body) to the API stand-in, as the app's host name resolves. */
    static String post(String path, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(YigeConstants.URL.URL + path).openConnection();
        // Setting doOutput makes HttpURLConnection send the form as a POST; without a form the
        // request stays a GET.
        if (form != null) {
            c.setDoOutput(true);
            c.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        }
        // Any status but 200 fails here before the body is read.
        assertEquals(200, c.getResponseCode());
        return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }
}

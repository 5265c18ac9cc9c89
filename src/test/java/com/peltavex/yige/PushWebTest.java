/*
 * Robolectric tests that drive the app end to end through its push receiver, notifications and
 * reminders web page. A push is sent as a broadcast carrying UTF-8 payload bytes, and the main
 * looper is drained so the notification exists before it is read from the shadow
 * NotificationManager. Firing that notification's content intent and popping the next started
 * activity shows which screen a tap opens. The reminders tests sign in through DataCenter, open
 * the page from the Me tab, fetch its HTML directly and replay its links through the JavaScript
 * bridge. The static launchFromNotification flag is reset after each test so one test's tap does
 * not leak into the next.
 */
package com.peltavex.yige;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.webkit.WebView;

import com.igexin.sdk.PushManager;
import com.peltavex.yige.data.DataCenter;
import com.peltavex.yige.data.YigeConstants;
import com.peltavex.yige.data.YigeLoginUser;
import com.peltavex.yige.data.YigeResponse;
import com.peltavex.yige.manager.JSJockey;
import com.peltavex.yige.manager.YigeSP;
import com.peltavex.yige.ui.HomeTabActivity;
import com.peltavex.yige.ui.VideoDetailActivity;
import com.peltavex.yige.ui.YigeTagActivity;
import com.peltavex.yige.ui.YigeUserVideoActivity;
import com.peltavex.yige.ui.base.WebActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** N1 push notifications, P5 the reminders page, N2 the page's links into native screens. */
@RunWith(RobolectricTestRunner.class)
public class PushWebTest {

    /**
     * Every helper and test in this class shares this one application and its notification
     * service.
     */
    final Application app = RuntimeEnvironment.getApplication();
    final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    /** A push as the push service delivers it: a broadcast carrying the payload bytes. */
    void push(String payload) {
        app.sendBroadcast(new Intent(PushManager.ACTION_MESSAGE)
                .putExtra(PushManager.EXTRA_PAYLOAD, payload.getBytes(StandardCharsets.UTF_8)));
        // Draining the main looper lets the broadcast receiver run and post its notification
        // before callers assert on it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the shown notification; the screen it starts. */
    Intent tap() throws Exception {
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        // Firing the PendingIntent replays what a user tap would do, and draining the looper lets
        // it start its activity.
        n.contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        // getNextStartedActivity removes the intent it returns, so a later call sees only
        // activities started after this one.
        return shadowOf(app).getNextStartedActivity();
    }

    /** A tap sets this static flag, which would turn a later test's splash into a relaunch. */
    @After
    public void clearTapFlag() {
        // This runs after every test, including those that never tap.
        YiGeApplication.launchFromNotification = false;
    }

    static String shown(Activity a) {
        return AppRun.texts(a.getWindow().getDecorView());
    }

    @Test
    public void n1PushShowsNotificationAndTapOpensVideo() throws Exception {
        AppRun.server();
        push("{\"title\":\"今日热门\",\"text\":\"点击查看\",\"vid\":2}");
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("今日热门", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("点击查看", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        Intent next = tap();
        assertEquals(VideoDetailActivity.class.getName(), next.getComponent().getClassName());
        // Building the activity from the tap's intent passes it the payload's extras, and waitFor
        // polls until the loaded detail text shows up.
        Activity detail = Robolectric.buildActivity(VideoDetailActivity.class, next).setup().get();
        assertTrue(AppRun.waitFor(() -> shown(detail).contains("西湖边的日落")));
    }

    @Test
    public void n1RemindSwitchAndTapTargets() throws Exception {
        // With the remind switch closed, a push that would otherwise open a video posts nothing;
        // the switch is reopened so the pushes that follow are shown.
        YigeSP.closeRemindPush();
        push("{\"title\":\"a\",\"text\":\"b\",\"vid\":2}");
        assertTrue(shadowOf(nm).getAllNotifications().isEmpty());
        YigeSP.openRemindPush();

        push("{\"title\":\"a\",\"text\":\"b\",\"uid\":\"3\"}");
        Intent user = tap();
        assertEquals(YigeUserVideoActivity.class.getName(), user.getComponent().getClassName());
        // The payload sends uid as the string "3", yet the started screen receives the int 3, so
        // the receiver converts it.
        assertEquals(3, user.getIntExtra("uid", 0));

        push("{\"title\":\"a\",\"text\":\"b\",\"tag\":\"美食\"}");
        Intent tag = tap();
        assertEquals(YigeTagActivity.class.getName(), tag.getComponent().getClassName());
        assertEquals("美食", tag.getStringExtra("tag"));

        // None of them, app in the background: no title either, so the default one; a tap brings the app forward.
        ActivityManager.RunningAppProcessInfo p = new ActivityManager.RunningAppProcessInfo(app.getPackageName(), 0, null);
        // Marking the app's process as cached makes it look backgrounded for the push that
        // follows, which has no title and no vid, uid or tag.
        p.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(p));
        push("{\"text\":\"b\"}");
        assertEquals(app.getString(R.string.notification_default_title),
                shadowOf(nm).getAllNotifications().get(0).extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals(MainActivity.class.getName(), tap().getComponent().getClassName());
    }

    /** Signs in as uid 1 (who got likes, comments and follows), opens Me and taps the reminders row. */
    WebActivity openReminders() throws Exception {
        AppRun.server();
        // The login reply arrives on the main looper; the response is unwrapped twice to reach the
        // YigeLoginUser that login stores. Because this is asynchronous, the next line polls
        // isLogin.
        DataCenter.loginMobile("13800000001", "yige111", new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                YiGeApplication.login((YigeLoginUser) ((YigeResponse) msg.obj).getData().getData());
            }
        });
        assertTrue(AppRun.waitFor(YiGeApplication::isLogin));
        HomeTabActivity home = (HomeTabActivity) AppRun.launch();
        home.mTabUserLayout.performClick();
        // Draining the looper after the tab switch builds the Me page, so the reminders row exists
        // before it is clicked.
        shadowOf(Looper.getMainLooper()).idle();
        home.findViewById(R.id.my_remind).performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(WebActivity.class, next).setup().get();
    }

    static String fetch(String url) throws Exception {
        // try-with-resources closes the stream even when reading fails.
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Test
    public void p5RemindersRowOpensNotificationPage() throws Exception {
        WebActivity web = openReminders();
        String url = shadowOf((WebView) web.findViewById(R.id.web_view)).getLastLoadedUrl();
        // The expected URL is URL_NOTIFICATION with the signed-in user's auth token put into its
        // format slot.
        assertEquals(String.format(YigeConstants.URL.URL_NOTIFICATION, YiGeApplication.getLoginUser().getAuth_token()), url);
        assertTrue(shown(web).contains(web.getString(R.string.my_reminds)));
        String page = fetch(url);
        // Passing the page as the message prints the whole HTML when an assertion fails.
        assertTrue(page, page.contains("木木</a> 赞了你的视频"));
        assertTrue(page, page.contains("阿杰</a> 评论了你的视频：看起来好好吃！"));
        assertTrue(page, page.contains("阿杰</a> 关注了你"));
    }

    @Test
    public void n2PageLinksOpenNativeScreens() throws Exception {
        WebActivity web = openReminders();
        WebView view = web.findViewById(R.id.web_view);
        // This is the bridge object the WebView registered under JS_NAME, which the page's onclick
        // handlers call.
        JSJockey jockey = (JSJockey) shadowOf(view).getJavascriptInterface(JSJockey.JS_NAME);
        String page = fetch(shadowOf(view).getLastLoadedUrl());
        Class<?>[] screens = {YigeUserVideoActivity.class, VideoDetailActivity.class, YigeTagActivity.class};
        String[] types = {"gotoProfile", "gotoVideoDetail", "gotoTag"};
        for (int i = 0; i < 3; i++) {
            // The first such link, called as its onclick does: Jockey.send(type, JSON.stringify(arg)).
            Matcher m = Pattern.compile("go\\('" + types[i] + "',(\\{[^}]*\\})\\)\">([^<]+)</a>").matcher(page);
            // The failure message names the link type that was not found.
            assertTrue(types[i], m.find());
            jockey.send(types[i], m.group(1).replace("&quot;", "\""));
            Intent next = shadowOf(web).getNextStartedActivity();
            assertEquals(screens[i].getName(), next.getComponent().getClassName());
            Activity screen = Robolectric.buildActivity(AppRun.classOf(next), next).setup().get();
            // Removing the 《》 and # decorations leaves the bare title or tag, so "#x#" becomes
            // "x", which the native screen is expected to show.
            String text = m.group(2).replaceAll("[《》#]", "");
            assertTrue(text, AppRun.waitFor(() -> shown(screen).contains(text)));
        }
    }
}

package com.peltavex.yige;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.peltavex.yige.data.DataCenter;
import com.peltavex.yige.data.YigeLoginUser;
import com.peltavex.yige.data.YigeResponse;

import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import stub.server.ApiServer;

/** Runs the app in Robolectric as a launcher tap does, against the API stand-in on port 80. */
public class AppRun {

    /** Where the running stand-in is kept for the whole JVM: each Robolectric sandbox has its own AppRun. */
    static final String SERVER = "yige.test.server";

    /**
     * Starts the API stand-in once per JVM (the hosts file points the app's host here), fresh seed.
     * One that another sandbox started (its own class loader) is stopped and started anew here.
     */
    public static ApiServer server() throws Exception {
        Object running = System.getProperties().get(SERVER);
        if (running instanceof ApiServer) {
            ((ApiServer) running).reset();
            return (ApiServer) running;
        }
        if (running != null) {
            stopServer();
        }
        ApiServer server = ApiServer.start(80);
        System.getProperties().put(SERVER, server);
        return server;
    }

    /** Stops the stand-in, so the app meets no server until server() starts it again. */
    public static void stopServer() throws Exception {
        Object running = System.getProperties().remove(SERVER);
        running.getClass().getMethod("stop").invoke(running);
    }

    /** Logs in through the server as the login screen does (DataCenter.loginMobile, then YiGeApplication.login). */
    public static void login(String phone, String password) throws InterruptedException {
        DataCenter.loginMobile(phone, password, new DataCenter.DataHandler(null) {
            @Override
            public void onDataLoadSuccess(YigeResponse response) {
                YiGeApplication.login((YigeLoginUser) response.getData().getData());
            }
        });
        assertTrue(waitFor(() -> YiGeApplication.isLogin() && YiGeApplication.getLoginUser().getUser() != null));
    }

    /** Lets the main looper run (timers, Volley replies) until done() or 10 s pass. */
    public static boolean waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (done.getAsBoolean()) {
                return true;
            }
            Thread.sleep(50);
        }
        return false;
    }

    /** Launches MainActivity, waits out the splash and starts the activity it opens. */
    public static Activity launch() throws InterruptedException {
        Activity splash = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        Intent next = shadowOf(splash).getNextStartedActivity();
        return Robolectric.buildActivity(classOf(next), next).setup().get();
    }

    @SuppressWarnings("unchecked")
    public static Class<? extends Activity> classOf(Intent intent) {
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The texts of the shown TextViews under view, one line each, indented by depth. */
    public static String texts(View view) {
        StringBuilder out = new StringBuilder();
        texts(view, 0, out);
        return out.toString();
    }

    static void texts(View view, int depth, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append("  ".repeat(depth)).append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                texts(group.getChildAt(i), depth + 1, out);
            }
        }
    }
}

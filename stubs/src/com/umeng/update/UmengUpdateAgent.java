// Stand-in for the Umeng update SDK: the newest release is read from a properties file (system
// property stubs.update, default stubs/data/update.properties; keys versionCode, versionName, notes,
// url) and compared with the app's own versionCode.
package com.umeng.update;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.Properties;

/**
 * Mimics the update check with no network: the newest release comes from a local properties file,
 * and the answer is posted to the main thread where the real agent would ask a server.
 */
public class UmengUpdateAgent {

    private static final int YES = 0, NO = 1, NONE_WIFI = 2, TIMEOUT = 3;

    private static boolean updateOnlyWifi = true;
    private static boolean updateAutoPopup = true;
    private static UmengUpdateListener updateListener;

    public static void setDefault() {
        updateOnlyWifi = true;
        updateAutoPopup = true;
        updateListener = null;
    }

    public static void setUpdateOnlyWifi(boolean onlyWifi) {
        updateOnlyWifi = onlyWifi;
    }

    public static void setUpdateAutoPopup(boolean autoPopup) {
        updateAutoPopup = autoPopup;
    }

    public static void setUpdateListener(UmengUpdateListener listener) {
        updateListener = listener;
    }

    public static void update(Context context) {
        check(context, updateOnlyWifi);
    }

    /** Checks even away from Wi-Fi. */
    public static void forceUpdate(Context context) {
        check(context, false);
    }

    public static void showUpdateDialog(final Context context, final UpdateResponse info) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle("发现新版本 " + info.version)
                .setMessage(info.notes)
                .setNegativeButton("以后再说", null);
        if (info.url != null) {
            builder.setPositiveButton("立即更新", (dialog, which) ->
                    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(info.url))));
        }
        builder.show();
    }

    private static void check(final Context context, boolean onlyWifi) {
        int status;
        UpdateResponse info = null;
        try (Reader in = new InputStreamReader(new FileInputStream(
                System.getProperty("stubs.update", "stubs/data/update.properties")), "UTF-8")) {
            Properties newest = new Properties();
            newest.load(in);
            int current = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
            if (Integer.parseInt(newest.getProperty("versionCode").trim()) > current) {
                info = new UpdateResponse(newest.getProperty("versionName"), newest.getProperty("notes"), newest.getProperty("url"));
                status = onlyWifi && !onWifi(context) ? NONE_WIFI : YES;
            } else {
                status = NO;
            }
        } catch (Exception e) {
            // Any failure here, such as a missing file, an unparsable versionCode or an unknown
            // package, is reported as TIMEOUT.
            status = TIMEOUT;
        }
        final int result = status;
        final UpdateResponse response = info;
        // answered later on the main thread, as a network check would be
        new Handler(Looper.getMainLooper()).post(() -> {
            if (updateListener != null) {
                updateListener.onUpdateReturned(result, response);
            }
            if (result == YES && updateAutoPopup) {
                showUpdateDialog(context, response);
            }
        });
    }

    private static boolean onWifi(Context context) {
        NetworkInfo network = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return network != null && network.getType() == ConnectivityManager.TYPE_WIFI;
    }
}

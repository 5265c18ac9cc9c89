/*
 * Reports the state of the device's active network through the application-wide context held by
 * YiGeApplication.
 */
package com.peltavex.yige.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.peltavex.yige.YiGeApplication;

public class NetUtils {

    private NetUtils() {

    }

    /**
     * True only when there is an active network and it is connected; a missing manager, no active
     * network or any exception gives false.
     */
    public static boolean isNetOK() {
        try {
            ConnectivityManager cm = (ConnectivityManager) YiGeApplication.context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm != null) {
                NetworkInfo ns = cm.getActiveNetworkInfo();
                if (ns != null) {
                    return ns.isConnected();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Whether the active network is the mobile one. Unlike isNetOK, exceptions are not caught here.
     */
    public static boolean isMobileNet() {
        boolean result = false;
        ConnectivityManager cm = (ConnectivityManager) YiGeApplication.context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no manager or no active network the result stays false.
        if (cm != null) {
            NetworkInfo ns = cm.getActiveNetworkInfo();
            if (ns != null) {
                // Any other type, such as Wi-Fi, gives false.
                result = ns.getType() == ConnectivityManager.TYPE_MOBILE;
            }
        }
        return result;
    }
}

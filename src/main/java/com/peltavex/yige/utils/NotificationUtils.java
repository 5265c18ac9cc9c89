/*
 * Builds a notification with the app logo, the given title, text and tap intent, stamped with the
 * current time and removed from the shade once tapped.
 */
package com.peltavex.yige.utils;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;

import com.peltavex.yige.R;

public class NotificationUtils {

    /**
     * 点击后自动消失的通知
     */
    public static Notification getNotification(Context context, String title, String text, PendingIntent intent) {
        return new Notification.Builder(context)
                .setSmallIcon(R.drawable.logo)
                .setContentTitle(title)
                .setContentText(text)
                .setContentIntent(intent)
                .setAutoCancel(true)
                .setWhen(System.currentTimeMillis())
                .build();
    }
}

/*
 * Turns push payloads into notifications and routes notification taps to screens. showNotification
 * wraps the payload in a broadcast to NotificationClickReceiver, which hands it back to
 * dealWithClick. dealWithClick parses the same JSON and opens a video, user or tag screen
 * depending on which key is present. When nothing matches and the app is in the background, it
 * opens the welcome screen instead.
 */
package com.peltavex.yige.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.peltavex.yige.R;
import com.peltavex.yige.YiGeApplication;
import com.peltavex.yige.manager.YigeSP;
import com.peltavex.yige.utils.AppUtils;
import com.peltavex.yige.utils.GsonUtils;
import com.peltavex.yige.utils.IntentUtils;
import com.peltavex.yige.utils.NotificationUtils;

import java.util.Map;

public class PayloadDealer {

	public static final String KEY_TITLE = "title";
	public static final String KEY_TEXT = "text";
	public static final String KEY_VIDEO_ID = "vid";
	public static final String KEY_USER_ID = "uid";
	public static final String KEY_TAG = "tag";
	public static final String KEY_DATA = "data";
	public static void showNotification(Context context, String payload) {
		// Nothing is shown when the user has turned push reminders off.
		if(YigeSP.isRemindPushOpen()) {
			try {
				Intent intent = new Intent(context, NotificationClickReceiver.class);
				intent.putExtra(KEY_DATA, payload);
				// A request code taken from the current time keeps each notification's
				// PendingIntent distinct, so FLAG_CANCEL_CURRENT does not cancel the intent of an
				// earlier one.
				PendingIntent pendingIntent = PendingIntent.getBroadcast(context, (int)System.currentTimeMillis(), intent, PendingIntent.FLAG_CANCEL_CURRENT);
			
				Notification notification = null;
				try {
					Map map = GsonUtils.getData(payload, Map.class);
					notification = NotificationUtils.getNotification(context, map.get(KEY_TITLE).toString(), map.get(KEY_TEXT).toString(), pendingIntent);
				} catch (Exception e) {
					// Reached when the payload does not parse into a map, or when title or text is
					// missing, because calling toString on a missing value throws.
					notification = NotificationUtils.getNotification(context, context.getString(R.string.notification_default_title), context.getString(R.string.notification_default_text), pendingIntent);
				}
				
				NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
				// The fixed id 0 makes each new notification replace the one already shown.
				notificationManager.notify(0, notification);
			}catch(Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	public static void dealWithClick(Context context, String payload) {
		try {
			//{"title": "今日热门", "text":"点击查看","vid":50}
			//{"title": "今日热门", "text":"点击查看", "tag": "最10n"}
			Map map = GsonUtils.getData(payload, Map.class);
			// Keys are checked in the order vid, uid, tag, so a payload holding several of them
			// acts only on the first one found.
			if(map.containsKey(KEY_VIDEO_ID)) {
				String vid = map.get(KEY_VIDEO_ID).toString();
				// Parsing as a double and then truncating accepts text such as "50" or "50.0", and
				// both give 50.
				int vid_int = (int) Double.parseDouble(vid);
				IntentUtils.jumpToVideoDetailActivity(context, vid_int);
			}else if(map.containsKey(KEY_USER_ID)) {
				String uid = map.get(KEY_USER_ID).toString();
				int uid_int = (int) Double.parseDouble(uid);
				// No jump happens when the id belongs to the current user.
				if(!YiGeApplication.isTheSameUser(uid_int)) {
					IntentUtils.jumpToUserVideoActivity(context, uid_int, new boolean[]{false});
				}
			}else if(map.containsKey(KEY_TAG)) {
				String tag = map.get(KEY_TAG).toString();
				IntentUtils.jumpToTagActivity(context, tag);
			}else {
				if(AppUtils.isBackground(context)) {
					IntentUtils.jumpToWelcomeActivity(context);
				}
			}
		}catch(Exception e) {
			e.printStackTrace();
			if(AppUtils.isBackground(context)) {
				IntentUtils.jumpToWelcomeActivity(context);
			}
		}
		
		// Set on every path, including parse failures.
		YiGeApplication.launchFromNotification = true;
	}
	
}

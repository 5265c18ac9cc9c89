/*
 * Static wrappers over PreferenceUtils for three on/off settings: mobile-network autoplay, remind
 * push and message push. Each setting is stored under one fixed string key and reads as true when
 * never set. Each open and close pair writes true or false under the same key its is method reads,
 * so a key changed in only one place would split them. The private constructor prevents creating
 * instances.
 */
package com.peltavex.yige.manager;

import com.peltavex.yige.data.YigeConstants;
import com.peltavex.yige.utils.PreferenceUtils;

public class YigeSP implements YigeConstants {

	private YigeSP() {

	}

	/* LocalSettingSP */
	/* 移动网络自动播放设置 */
	public static boolean isMobileAutoPlay() {
		return PreferenceUtils.get("KEY_MOBILE_VIDEO_AUTO_PLAY", true);
	}

	public static void closeMobileAutoPlay() {
		PreferenceUtils.set("KEY_MOBILE_VIDEO_AUTO_PLAY", false);
	}

	public static void openMobileAutoPlay() {
		PreferenceUtils.set("KEY_MOBILE_VIDEO_AUTO_PLAY", true);
	}

	/* APP 推送设置 */
	public static boolean isRemindPushOpen() {
		return PreferenceUtils.get("KEY_APP_REMIND_PUSH", true);
	}

	public static void closeRemindPush() {
		PreferenceUtils.set("KEY_APP_REMIND_PUSH", false);
	}

	public static void openRemindPush() {
		PreferenceUtils.set("KEY_APP_REMIND_PUSH", true);
	}

	/* APP 消息设置 */
	public static boolean isMessagePushOpen() {
		return PreferenceUtils.get("KEY_APP_MESSAGE_PUSH", true);
	}

	public static void closeMessagePush() {
		PreferenceUtils.set("KEY_APP_MESSAGE_PUSH", false);
	}

	public static void openMessagePush() {
		PreferenceUtils.set("KEY_APP_MESSAGE_PUSH", true);
	}

}

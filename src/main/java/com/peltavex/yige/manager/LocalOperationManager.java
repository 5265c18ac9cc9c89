/*
 * Keeps static, in-memory records of the user's like, user-follow and tag-follow actions, plus an
 * unread notification count. Each map stores 0 when the action was done and 1 when it was undone,
 * and the getters return -1 when no action was recorded for that id. YigeUser.hasFollow reads the
 * user map. clearCache resets all three maps and the count. The maps are plain HashMaps with no
 * locking.
 */
package com.peltavex.yige.manager;

import java.util.HashMap;
import java.util.Map;

public class LocalOperationManager {
	static final Map<Integer, Integer> videoZanMap = new HashMap<Integer, Integer>();
	static final Map<Integer, Integer> usrFollowMap = new HashMap<Integer, Integer>();
	static final Map<Integer, Integer> tagFollowMap = new HashMap<Integer, Integer>();

	/**
	 * -1 is the reset value; showNotificationNum is true only above 0, so both 0 and -1 hide the
	 * count.
	 */
	static int notificationNum = -1;

	public static void zanVideo(int vid) {
		videoZanMap.put(vid, 0);
	}

	public static void cancelZanVideo(int vid) {
		videoZanMap.put(vid, 1);
	}

	/**
	 * 
	 * @param vid
	 * @return -1 本地无操作 0 赞 1 未赞
	 */
	public static int getZanVideo(int vid) {
		Integer o = videoZanMap.get(vid);
		// A missing key gives null, which is turned into -1 before auto-unboxing, so the method
		// never returns null.
		return o == null ? -1 : o;
	}

	public static void followUser(int uid) {
		usrFollowMap.put(uid, 0);
	}

	public static void unfollowUser(int uid) {
		usrFollowMap.put(uid, 1);
	}

	/**
	 * 
	 * @param uid
	 * @return -1 本地无操作 0关注 1取消关注
	 */
	public static int getFollowUser(int uid) {
		Integer o = usrFollowMap.get(uid);
		return o == null ? -1 : o;
	}

	public static void followTag(int tag) {
		tagFollowMap.put(tag, 0);
	}

	public static void unfollowTag(int tag) {
		tagFollowMap.put(tag, 1);
	}

	/**
	 * 
	 * @param tag
	 * @return -1 本地无操作 0关注 1取消关注
	 */
	public static int getFollowTag(int tag) {
		Integer o = tagFollowMap.get(tag);
		return o == null ? -1 : o;
	}

	public static void dismissNotificationNum() {
		notificationNum = -1;
	}

	public static boolean showNotificationNum() {
		return notificationNum > 0;
	}

	public static int getNotificationNum() {
		return notificationNum;
	}

	public static void setNotificationNum(int n) {
		notificationNum = n;
	}

	/***
	 * 清空缓存
	 */
	public static void clearCache() {
		tagFollowMap.clear();
		usrFollowMap.clear();
		videoZanMap.clear();
		notificationNum = -1;
	}
}

/*
 * Turns navigation messages from web pages into screen changes through IntentUtils, for three
 * message names: a user's profile, a video's detail page, and a tag page. send is exposed to page
 * JavaScript by @JavascriptInterface and takes the name and a JSON argument string separately. The
 * static deal reads the same names from one JSON string of the form {type, payload}. Both methods
 * catch and print every exception, so a malformed message or a missing key leads to no navigation
 * and no error reaching the caller.
 */
package com.peltavex.yige.manager;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.peltavex.yige.utils.GsonUtils;
import com.peltavex.yige.utils.IntentUtils;

import java.util.Map;

import org.json.JSONObject;

public class JSJockey {
	public static final String JS_NAME = "Jockey";

	Context context;

	public JSJockey(Context context) {
		super();
		this.context = context;
	}

	static final String GoToProfile = "gotoProfile";
	static final String GoToVideoDetail = "gotoVideoDetail";
	static final String GoToTag = "gotoTag";

	static final String KEY_UID = "uid";
	static final String KEY_VID = "vid";
	static final String KEY_TAG = "tag";

	@SuppressWarnings({ "rawtypes", "unchecked" })
	@JavascriptInterface
	public void send(String name, String json) {
		try {
			// In a raw Map, JSON numbers can come back as doubles, for example 42 as "42.0". That
			// is why the id is parsed with Double.parseDouble and then cast to int.
			Map m = GsonUtils.getData(json, Map.class);			
			if (TextUtils.equals(GoToProfile, name)) {// 打开用户主页
				// If the key is missing, get returns null and toString throws, which the catch
				// below absorbs.
				String uid =m.get(KEY_UID).toString();
				IntentUtils.jumpToUserVideoActivity(context,
						(int) Double.parseDouble(uid), false);
			} else if(TextUtils.equals(GoToVideoDetail, name)){
				String vid=m.get(KEY_VID).toString();
				IntentUtils.jumpToVideoDetailActivity(context, (int) Double.parseDouble(vid));
			}else if(TextUtils.equals(GoToTag, name)){
				String tag=m.get(KEY_TAG).toString();
				IntentUtils.jumpToTagActivity(context, tag);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/***
	 * 不经过 JavascriptInterface 时直接处理页面传来的消息
	 * @param context
	 * @param json {type:String,payload:""}
	 */
	public static void deal(Context context, String json) {
		try{
			JSONObject o=new JSONObject(json);
			String type = o.optString("type");
			JSONObject payload=o.optJSONObject("payload");			
			if (TextUtils.equals(GoToProfile, type)) {// 打开用户主页
				// optInt returns 0 when the key is missing, so navigation still happens with id 0.
				// A missing payload makes payload null, and the resulting exception is caught.
				int uid =payload.optInt(KEY_UID);
				IntentUtils.jumpToUserVideoActivity(context,
						uid, false);
			} else if(TextUtils.equals(GoToVideoDetail, type)){
				int vid = payload.optInt(KEY_VID);
				IntentUtils.jumpToVideoDetailActivity(context, vid);
			}else if(TextUtils.equals(GoToTag, type)){
				// optString returns "" when the key is missing, so the tag page opens with an
				// empty tag.
				String tag=payload.optString(KEY_TAG);
				IntentUtils.jumpToTagActivity(context, tag);
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
}

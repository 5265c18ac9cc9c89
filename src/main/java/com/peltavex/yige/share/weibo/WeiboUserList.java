/*
 * Parses one page of a Weibo friends response into WeiboUser objects with Gson, saving the next
 * cursor in stamp.
 */
package com.peltavex.yige.share.weibo;

import android.text.TextUtils;

import com.peltavex.yige.data.YigeList;
import com.peltavex.yige.utils.GsonUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class WeiboUserList extends YigeList<WeiboUser> {

	public WeiboUserList() {
		super(WeiboUser.class);
	}

	/*
	 * {"users":[], "previous_cursor":0,"total_number":4075}
	{"users":[],"previous_cursor":0,"next_cursor":200,
"total_number":19161}
	 */
	@Override
	public void parse(JSONObject jsonObject) {
		String total_number = jsonObject.optString("total_number");
		stamp = jsonObject.optString("next_cursor");
		// more is false only when next_cursor equals total_number as strings; next_cursor 200 with
		// total_number 19161 gives stamp "200" and more true.
		more = !TextUtils.equals(total_number, stamp);
		
		JSONArray jsonList = jsonObject.optJSONArray("users");
		list = new ArrayList<WeiboUser>();;
		for (int i = 0; i < jsonList.length(); i++) {
			JSONObject object = jsonList.optJSONObject(i);
			// Entries that are not JSON objects are skipped.
			if (object != null) {
				WeiboUser o = (WeiboUser) GsonUtils.getData(object, cls);
				list.add(o);
			}
		}
	}
}

/*
 * Holds one page of a list response. parse reads stamp, more, additional and list from a
 * JSONObject and converts each list entry to cls through GsonUtils. When the converted entry is a
 * Yige, it also receives its raw JSON object.
 */
package com.peltavex.yige.data;

import com.peltavex.yige.utils.GsonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class YigeList<T> extends YigeInfo {

	/**
	 * This is the paging cursor. It starts at "0" and resetStamp puts it back to "0". parse
	 * replaces it with the reply's stamp, which is an empty string when that key is absent.
	 */
	protected String stamp = "0";
	protected List<T> list = new ArrayList<T>();
	protected boolean more;
	protected JSONObject additional;

	public YigeList(Class<T> cls) {
		super(cls);
	}

	public List<T> getList() {
		return list;
	}

	public void setList(List<T> list) {
		this.list = list;
	}

	public String getStamp() {
		return stamp;
	}

	public void setStamp(String stamp) {
		this.stamp = stamp;
	}

	public boolean isMore() {
		return more;
	}

	public void setMore(boolean more) {
		this.more = more;
	}

	public JSONObject getAdditional() {
		return additional;
	}

	public void setAdditional(JSONObject additional) {
		this.additional = additional;
	}

	public void resetStamp() {
		stamp = "0";
	}

	@Override
	public void parse(JSONObject json) {
		stamp = json.optString("stamp");
		more = json.optBoolean("more");
		additional = json.optJSONObject("additional");
		JSONArray jsonList = json.optJSONArray("list");
		// A fresh list is built on every parse, so the previous page is replaced rather than
		// appended to. Entries that are not JSON objects are skipped.
		list = new ArrayList<T>();
		for (int i = 0; jsonList != null && i < jsonList.length(); i++) {
			JSONObject jsonObject = jsonList.optJSONObject(i);
			if (jsonObject != null) {
				T temp = (T) GsonUtils.getData(jsonObject, cls);
				if (Yige.class.isInstance(temp)) {
					((Yige) temp).setJson(jsonObject);
				}
				list.add(temp);
			}
		}
	}
}

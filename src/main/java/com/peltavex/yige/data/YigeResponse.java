/*
 * Wraps a whole API reply. parse keeps the raw JSON and maps bstatus and global through GsonUtils.
 * It then hands the data object to a ResponseData built with the same cls, so the payload is typed
 * as T.
 */
package com.peltavex.yige.data;

import com.peltavex.yige.utils.GsonUtils;

import org.json.JSONObject;

public class YigeResponse<T> extends YigeInfo {

	ResponseStatus bstatus;
	ResponseData<T> data;
	ResponseGlobal global;

	public YigeResponse(Class cls) {
		super(cls);
	}

	public ResponseStatus getBstatus() {
		return bstatus;
	}

	public void setBstatus(ResponseStatus bstatus) {
		this.bstatus = bstatus;
	}

	public ResponseData<T> getData() {
		return data;
	}

	public void setData(ResponseData<T> data) {
		this.data = data;
	}

	public ResponseGlobal getGlobal() {
		return global;
	}

	public void setGlobal(ResponseGlobal global) {
		this.global = global;
	}

	@Override
	public JSONObject getJson() {
		return json;
	}

	@Override
	public void setJson(JSONObject json) {
		this.json = json;
	}

	@Override
	public void parse(JSONObject json) {
		this.json = json;
		bstatus = GsonUtils.getData(json.optJSONObject("bstatus"),
				ResponseStatus.class);
		global = GsonUtils.getData(json.optJSONObject("global"),
				ResponseGlobal.class);

		// data is rebuilt on every parse, and ResponseData receives null when the reply has no
		// data object.
		data = new ResponseData<T>(cls);
		data.parse(json.optJSONObject("data"));
	}

}

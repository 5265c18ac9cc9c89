/*
 * Models the signed-in account returned by login and registration: the session tokens, a few flags
 * and a YigeUser that is built lazily. getUser fills that user from the json held by this object
 * on its first successful call. completeRegister reads the same field to decide whether the
 * profile already has a username.
 */
package com.peltavex.yige.data;

import android.text.TextUtils;

import com.peltavex.yige.utils.GsonUtils;

/**
 * 一格登陆用户
 */
public class YigeLoginUser extends Yige {

	String auth_token;
	String refresh_token;
	String access_token;
	String rongyun_token;
	String reg_type;
	int gender;
	YigeUser user;
	boolean is_expire;
	int uid;
	boolean is_bind_weibo;

	public int getUid() {
		return uid;
	}

	public void setUid(int uid) {
		this.uid = uid;
	}

	public boolean isIs_bind_weibo() {
		return is_bind_weibo;
	}

	public void setIs_bind_weibo(boolean is_bind_weibo) {
		this.is_bind_weibo = is_bind_weibo;
	}

	public boolean isIs_expire() {
		return is_expire;
	}

	public void setIs_expire(boolean is_expire) {
		this.is_expire = is_expire;
	}

	public String getAuth_token() {
		return auth_token;
	}

	public void setAuth_token(String auth_token) {
		this.auth_token = auth_token;
	}

	public String getRefresh_token() {
		return refresh_token;
	}

	public void setRefresh_token(String refresh_token) {
		this.refresh_token = refresh_token;
	}

	public String getAccess_token() {
		return access_token;
	}

	public void setAccess_token(String access_token) {
		this.access_token = access_token;
	}

	public String getRongyun_token() {
		return rongyun_token;
	}

	public void setRongyun_token(String rongyun_token) {
		this.rongyun_token = rongyun_token;
	}

	public String getReg_type() {
		return reg_type;
	}

	public void setReg_type(String reg_type) {
		this.reg_type = reg_type;
	}

	public int getGender() {
		return gender;
	}

	public void setGender(int gender) {
		this.gender = gender;
	}

	/**
	 * On the first call, the user is built from the "user" object and given the "user_info" object
	 * as its json. Any exception is swallowed: if conversion yields null, setJson throws, user
	 * stays null and the next call tries again. A user set through setUser is returned as is.
	 */
	public YigeUser getUser() {
		if (user == null) {
			try {
				user = GsonUtils.getData(json.optJSONObject("user"), YigeUser.class);
				user.setJson(json.optJSONObject("user_info"));
			} catch (Exception e) {
			}
		}
		return user;
	}

	public void setUser(YigeUser user) {
		this.user = user;
	}

	/**
	 * Reads the field directly rather than calling getUser, so it returns true while user is still
	 * null. A loaded user with an empty username gives false.
	 */
	public boolean completeRegister() {
		if (user != null) {
			return !TextUtils.isEmpty(user.username);
		}
		return true;
	}

}

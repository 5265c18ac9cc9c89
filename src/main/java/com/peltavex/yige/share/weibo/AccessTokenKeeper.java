/*
 * Stores and restores a Weibo OAuth2 token in the private weibo_token preferences. saveFromBundle
 * parses the authorization bundle, writes uid, token, refresh token and expiry, and returns the
 * parsed token. readAccessToken rebuilds a token from the same four keys.
 */
package com.peltavex.yige.share.weibo;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;

/**
 * 微博 token 保存在 SharedPreferences 中
 */
public class AccessTokenKeeper {

	private static final String PREFERENCES_NAME = "weibo_token";
	private static final String KEY_UID = "uid";
	private static final String KEY_ACCESS_TOKEN = "access_token";
	private static final String KEY_EXPIRES_TIME = "expires_time";
	private static final String KEY_REFRESH_TOKEN = "refresh_token";

	public static Oauth2AccessToken readAccessToken(Context context) {
		SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		Oauth2AccessToken token = new Oauth2AccessToken();
		// If nothing has been saved yet, this yields empty strings and an expiry of 0 rather than
		// null.
		token.setUid(pref.getString(KEY_UID, ""));
		token.setToken(pref.getString(KEY_ACCESS_TOKEN, ""));
		token.setRefreshToken(pref.getString(KEY_REFRESH_TOKEN, ""));
		token.setExpiresTime(pref.getLong(KEY_EXPIRES_TIME, 0));
		return token;
	}

	/**
	 * 从授权结果中取出 token 并保存
	 */
	public static Oauth2AccessToken saveFromBundle(Context context, Bundle bundle) {
		Oauth2AccessToken token = Oauth2AccessToken.parseAccessToken(bundle);
		// apply writes asynchronously, so the token is returned without waiting for the write to
		// finish.
		context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).edit()
				.putString(KEY_UID, token.getUid())
				.putString(KEY_ACCESS_TOKEN, token.getToken())
				.putString(KEY_REFRESH_TOKEN, token.getRefreshToken())
				.putLong(KEY_EXPIRES_TIME, token.getExpiresTime())
				.apply();
		return token;
	}
}

/*
 * Shared WeChat app ID, secret and login scope, inherited by the sharing helper.
 */
package com.peltavex.yige.share.weixin;

public interface WeixinConstants {

	public static final String AppID ="YOUR_WEIXIN_APP_ID";

	public static final String AppSecret = "YOUR_WEIXIN_APP_SECRET";

	public static final String SCOPE = "snsapi_userinfo";

}

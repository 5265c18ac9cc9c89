/*
 * Logs the user in through WeChat once the WeChat SDK returns an authorization result to this
 * activity. Control runs from onCreate through handleIntent to onResp. A successful auth code goes
 * to getToken to be exchanged for an access token, and then to getUserInfo to fetch the profile.
 * Each HTTP step continues in a Handler callback once its result arrives. The profile and token
 * fields are finally passed to DataCenter. The activity finishes as soon as the response is
 * dispatched.
 */
package com.peltavex.yige.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.peltavex.yige.data.DataCenter;
import com.peltavex.yige.data.YigeLoginUser;
import com.peltavex.yige.data.YigeResponse;
import com.peltavex.yige.manager.UserLoginManager;
import com.peltavex.yige.share.HttpGet;
import com.peltavex.yige.share.weixin.WeixinConstants;
import com.peltavex.yige.share.weixin.WeixinShare;
import com.peltavex.yige.ui.base.BaseActivity;
import com.peltavex.yige.utils.LogUtil;

public class WXEntryActivity extends BaseActivity implements IWXAPIEventHandler, WeixinConstants {


	/**
	 * Filled with the token's access_token and openid to request the profile, which is read back
	 * as a raw string.
	 */
	public static String USER_INFO = "https://api.weixin.qq.com/sns/userinfo?access_token=%s&openid=%s";
	
	/**
	 * The three placeholders take the app id, the app secret and the authorization code, in that
	 * order.
	 */
	public String TokenUrl = "https://api.weixin.qq.com/sns/oauth2/access_token?appid=%s&secret=%s&code=%s&grant_type=authorization_code";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final SendAuth.Resp resp = new SendAuth.Resp();
		LogUtil.enter();
		// handleIntent parses the launching intent and calls back onReq or onResp on this
		// activity.
		WeixinShare.api.handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		LogUtil.enter();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		LogUtil.enter();
	}
	
	

	@Override
	public void onReq(BaseReq req) {
		LogUtil.enter();
		finish();
	}

	@Override
	public void onResp(BaseResp resp) {
		LogUtil.enter();
		// Only a successful SendAuth response starts the login chain; any other response just
		// closes the activity.
		if(resp.errCode==BaseResp.ErrCode.ERR_OK&&(resp instanceof SendAuth.Resp)){
			getToken(((SendAuth.Resp) resp).code);
		}
		finish();
	}

	public void getToken(String code) {
		String url = String.format(TokenUrl, "YOUR_WEIXIN_APP_ID", "YOUR_WEIXIN_APP_SECRET", code);
		// HttpGet delivers the decoded WeixinToken in msg.obj; a null obj ends the chain without
		// fetching the profile.
		HttpGet.get(url, null, WeixinToken.class, new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				WeixinToken token = (WeixinToken) msg.obj;
				if(token!=null){
					getUserInfo(token);
				}
			}
		});
	}

	public void getUserInfo(final WeixinToken token) {
		String url = String.format(USER_INFO, token.access_token, token.openid);
		HttpGet.get(url, null, String.class, new Handler(){
			@Override
			public void handleMessage(Message msg) {
				String userInfo = (String) msg.obj;
				if(userInfo!=null){
					// On success the login user returned in the response data is handed to
					// UserLoginManager.
					DataCenter.loginWeiXin(token.openid, token.access_token, token.expires_in, userInfo, new DataCenter.DataHandler(null){
						@Override
						public void onDataLoadFail(YigeResponse response) {}

						@Override
						public void onDataLoadSuccess(YigeResponse response) {
							YigeLoginUser user = (YigeLoginUser) response.getData().getData();
							UserLoginManager.onUserChange(user);
						}
					});
				}
			}
		});
	}
	
	/* Fields of the OAuth access token response. */
	public class WeixinToken{
		String access_token;
		
		/**
		 * Passed unchanged to DataCenter.loginWeiXin along with openid and access_token.
		 */
		int expires_in;
		
		String refresh_token;
		
		String openid;
		
		String scope;
		
		String unionid;
	}
}

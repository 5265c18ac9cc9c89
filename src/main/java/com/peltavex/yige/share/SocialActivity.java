/*
 * Base screen for third-party login and sharing, which delegates to the Weibo, Weixin and QQ
 * helpers. When a Weibo or Weixin share call returns false, it shows an install prompt as a toast.
 * onCreate registers the shared Weibo API, which onNewIntent later uses for share responses, and
 * onActivityResult forwards results to the Weibo SSO handler. The screen closes itself after a
 * login or a user data change, and closing clears the pending YigeShare.
 */
package com.peltavex.yige.share;

import android.content.Intent;
import android.os.Bundle;

import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.peltavex.yige.R;
import com.peltavex.yige.data.YigeLoginUser;
import com.peltavex.yige.data.YigeUser;
import com.peltavex.yige.share.qq.TencentShare;
import com.peltavex.yige.share.weibo.WeiboShare;
import com.peltavex.yige.share.weixin.WeixinShare;
import com.peltavex.yige.ui.base.BaseActivity;
import com.peltavex.yige.utils.ToastUtils;

public class SocialActivity extends BaseActivity {

	/**
	 * Weibo share responses are received here but ignored.
	 */
	IWeiboHandler.Response res = new IWeiboHandler.Response() {
		@Override
		public void onResponse(BaseResponse baseResp) {
		}
	};
	
	public void loginWithWeibo() {
		WeiboShare.login(this);
	}

	public void loginWithWeixin() {
		WeixinShare.login(this);
	}


	public void weiboShare(YigeShare yigeShare) {
		boolean installed = WeiboShare.share(this, yigeShare);
		if (!installed) {
			ToastUtils.toast(R.string.install_weibo);
		}
	}

	public void weixinCircleShare(YigeShare yigeShare) {
		boolean installed = WeixinShare.share(this, yigeShare, true);
		if (!installed) {
			ToastUtils.toast(R.string.install_weixin);
		}
	}

	public void weixinShare(YigeShare yigeShare) {
		boolean installed = WeixinShare.share(this, yigeShare, false);
		if (!installed) {
			ToastUtils.toast(R.string.install_weixin);
		}
	}

	public void qqShare(YigeShare yigeShare) {
		TencentShare.share(this, yigeShare);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initWeiboShare(savedInstanceState);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// SSO 授权回调
		// 重要：发起 SSO 登陆的 Activity必须重写onActivityResult
		if (WeiboShare.mSsoHandler != null) {
			// This forwarding is skipped when no SSO handler exists.
			WeiboShare.mSsoHandler.authorizeCallBack(requestCode, resultCode,
					data);
		}
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Relies on initWeiboShare having set mWeiboShareAPI during onCreate.
		WeiboShare.mWeiboShareAPI.handleWeiboResponse(intent, res);
	}
	
	public void initWeiboShare(Bundle savedInstanceState) {
		// The API object is stored statically on WeiboShare, so each newly created screen replaces
		// it.
		WeiboShare.mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(this, "YOUR_WEIBO_APP_KEY");
		WeiboShare.mWeiboShareAPI.registerApp();
		// After the screen is recreated, the launching intent is checked again for a Weibo
		// response.
		if(savedInstanceState != null) {
			WeiboShare.mWeiboShareAPI.handleWeiboResponse(getIntent(), res);
		}
	}
	
	@Override
	public void onLogin(YigeLoginUser loginUser) {
		finish();
	}

	@Override
	public void onDataChange(YigeUser user) {
		finish();
	}
	
	@Override
	public void finish() {
		super.finish();
		// Clears the static share so its content is not reused after this screen closes.
		YigeShare.share = null;
	}
}

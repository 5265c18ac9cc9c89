/*
 * Logs in to QQ and shares links through a single Tencent instance, created lazily, kept
 * statically and shared by both calls. A share maps the YigeShare fields onto QQ bundle keys, with
 * the content sent as the summary.
 */
package com.peltavex.yige.share.qq;

import android.app.Activity;
import android.os.Bundle;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.peltavex.yige.share.YigeShare;

public class TencentShare implements QQConstants{

	public static Tencent mTencent;

	public static void login(Activity activity) {
		if (mTencent == null) {
			mTencent = Tencent.createInstance(APP_ID, activity);
		}
		// Login is started only when there is no valid session.
		if (!mTencent.isSessionValid()) {
			mTencent.login(activity, SCOPE, new SimpleUiListener());
		}
	}
	
	public static void share(Activity activity, YigeShare yigeShare) {
		// do share
		Bundle bundle = new Bundle();
		bundle.putString("targetUrl", yigeShare.targetUrl);
		bundle.putString("title", yigeShare.title);
		bundle.putString("imageUrl", yigeShare.imageUrl);
		bundle.putString("summary", yigeShare.content);
		if (mTencent == null) {
			mTencent = Tencent.createInstance(APP_ID, activity);
		}
		mTencent.shareToQQ(activity, bundle, new SimpleUiListener());
	}
		
	/*******************************************************
	 * 腾讯登陆结果回调
	 *******************************************************/
	public static class SimpleUiListener implements IUiListener {

		/**
		 * Each callback only prints an empty line, so login and share results are not acted on.
		 */
		@Override
		public void onCancel() {
			System.out.println();
		}

		@Override
		public void onComplete(Object response) {
			System.out.println();
		}

		@Override
		public void onError(UiError error) {
			System.out.println();
		}

	}
}

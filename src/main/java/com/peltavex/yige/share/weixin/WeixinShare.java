/*
 * Sends WeChat login requests and share messages through one lazily created static API object.
 * Both login and share call init first, but isWeixinInstall reads api directly, so api must
 * already be set when it runs. share builds a video message from a YigeShare. It sends that
 * message to a chat by default, or to Moments when the caller asks and WeChat supports the API.
 */
package com.peltavex.yige.share.weixin;

import android.app.Activity;

import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXVideoObject;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.peltavex.yige.R;
import com.peltavex.yige.share.YigeShare;
import com.peltavex.yige.utils.ToastUtils;

public class WeixinShare implements WeixinConstants{

	/**
	 * Null until the first init, then reused for the rest of the process.
	 */
	public static IWXAPI api = null;

	public static void init(Activity activity) {
		if (api == null) {
			// The static field holds the application context rather than the calling activity.
			api = WXAPIFactory.createWXAPI(activity.getApplicationContext(), AppID, true);

			api.registerApp(AppID);
		}
	}

	public static void login(Activity activity) {
		init(activity);
		// A missing WeChat stops here with a toast. An installed WeChat that lacks API support
		// gets no request and no message.
		if (isWeixinInstall()) {
			if (api.isWXAppInstalled()) {
				if (api.isWXAppSupportAPI()) {
					final SendAuth.Req req = new SendAuth.Req();
					req.scope = SCOPE;
					// WeChat echoes the state back in the auth response, and the millisecond time
					// makes it differ from one request to the next.
					req.state =String.valueOf(System.currentTimeMillis());
					api.sendReq(req);
				}
			}
		}
	}

	/**
	 * Needs api to be set already, since it dereferences api without calling init.
	 */
	public static boolean isWeixinInstall() {
		boolean isWeixinInstall = true;
		if (!api.isWXAppInstalled()) {
			isWeixinInstall = false;
			ToastUtils.toast(R.string.weixin_no_install);
		}
		return isWeixinInstall;
	}


	public static boolean share(Activity activity, YigeShare yige, boolean shareWeixinCircle) {
		init(activity);

		// Content is always sent as a video object pointing at targetUrl.
		WXMediaMessage.IMediaObject mediaObject = getVideoObject(yige);

		WXMediaMessage msg = new WXMediaMessage();
		msg.mediaObject = mediaObject;
		msg.title = yige.title;
		msg.description = yige.content;
		msg.thumbData = yige.thumbData;

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = String.valueOf(System.currentTimeMillis());
		// 判断当前微信朋友圈是否支持
		if (shareWeixinCircle && api.isWXAppSupportAPI()) {
			// Without this line, scene keeps the request default, which sends to a chat.
			req.scene = SendMessageToWX.Req.WXSceneTimeline;
			// In Moments the title carries the content text instead of the share title.
			msg.title = yige.content;// set msg.title = msg.description
		}

		req.message = msg;
		// The result says whether the SDK accepted the request, not whether the user finished
		// sharing.
		return api.sendReq(req);
	}

	public static WXMediaMessage.IMediaObject getVideoObject(YigeShare yige) {
		WXVideoObject object = new WXVideoObject();
		object.videoUrl = yige.targetUrl;
		return object;
	}

	public static WXMediaMessage.IMediaObject getWebObject(YigeShare yige) {
		WXWebpageObject mediaObject = new WXWebpageObject();
		mediaObject.webpageUrl = yige.targetUrl;
		mediaObject.extInfo = yige.title;


		return mediaObject;
	}
}

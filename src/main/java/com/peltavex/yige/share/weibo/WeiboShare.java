/*
 * Connects the app to Weibo. It signs the user in through the SDK's single sign-on and stores the
 * token through AccessTokenKeeper. It then either registers the user with the app's server or
 * wakes a caller's handler. getFriends checks the stored token first; if it is missing or expired,
 * it logs in with a handler that calls getFriends again, so the fetch resumes once the token is
 * saved. The remaining methods turn a YigeShare into SDK message objects and hand them to the
 * Weibo SDK.
 */
package com.peltavex.yige.share.weibo;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.android.volley.VolleyError;
import com.sina.weibo.sdk.api.BaseMediaObject;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.VideoObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMessage;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.BaseRequest;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.utils.Utility;
import com.peltavex.yige.data.DataCenter;
import com.peltavex.yige.data.ResponseData;
import com.peltavex.yige.data.ResponseStatus;
import com.peltavex.yige.data.YigeConstants;
import com.peltavex.yige.data.YigeLoginUser;
import com.peltavex.yige.data.YigeResponse;
import com.peltavex.yige.manager.UserLoginManager;
import com.peltavex.yige.share.HttpGet;
import com.peltavex.yige.share.YigeShare;
import com.peltavex.yige.utils.LogUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class WeiboShare implements WeiboConstants{

	public static IWeiboShareAPI mWeiboShareAPI = null;
	/**
	 * Created anew by each login that needs authorization, so it is bound to that login's activity.
	 */
	public static SsoHandler mSsoHandler;
	/**
	 * True only when a token has been stored and the SDK still reports its session as valid; a
	 * missing token counts as logged out.
	 */
	public static boolean isLogin(Activity activity) {
		Oauth2AccessToken accessToken = AccessTokenKeeper.readAccessToken(activity);
		return accessToken != null && accessToken.isSessionValid();
	}

	/**
	 * Only the first handler is used. With one, it gets an empty message with what 0 once a valid
	 * token exists, and the caller does the follow-up. With none, the flow goes on to getUserInfo.
	 */
	public static void login(final Activity activity, final Handler ...handler) {
		Oauth2AccessToken accessToken = AccessTokenKeeper.readAccessToken(activity);
		if(accessToken == null || !accessToken.isSessionValid()){
			AuthInfo authInfo = new AuthInfo(activity, APP_KEY, REDIRECT_URL, SCOPE);
			mSsoHandler = new SsoHandler(activity, authInfo);
			// Only onComplete moves the flow on; an exception or a cancel prints an empty line, so
			// neither the handler nor getUserInfo is reached.
			mSsoHandler.authorize(new WeiboAuthListener() {

				@Override
				public void onWeiboException(WeiboException e) {
					System.out.println();
				}

				@Override
				public void onComplete(Bundle bundle) {
					// values hold tokens, so only the keys are logged
					for (String key : bundle.keySet()) {
						LogUtil.e("Weibo Login", key, "***");
					}
					// The token is saved before the handler fires, so a caller that reads it
					// again, such as the retry in getFriends, finds a valid session.
					Oauth2AccessToken token = AccessTokenKeeper.saveFromBundle(activity, bundle);
					if(handler == null || handler.length == 0)
						getUserInfo(token);
					else {
						handler[0].sendEmptyMessage(0);
					}
				}

				@Override
				public void onCancel() {
					System.out.println();
				}
			});
		}
		else{
			// A valid stored token skips authorization and takes the same two paths as onComplete.
			if(handler == null || handler.length == 0)
				getUserInfo(accessToken);
			else {
				handler[0].sendEmptyMessage(0);
			}
		}
	}
	
	public static void getUserInfo(final Oauth2AccessToken token) {
		// Fills the token string and uid into USER_INFO, giving
		// show.json?&access_token=<token>&uid=<uid>.
		String url = String.format(USER_INFO, token.getToken(), token.getUid());
		
		HttpGet.get(url, null, String.class, new Handler(){

			@Override
			public void handleMessage(Message msg) {
				// The body arrives as msg.obj; when it is null nothing further happens.
				if(msg.obj != null){
					String userInfo = (String) msg.obj;
					// If parsing fails, the raw response string is passed on unchanged.
					try {
						JSONObject src = new JSONObject(userInfo);
						JSONObject dest = new JSONObject();
						// Renames Weibo's fields to camelCase keys, with location stored as desc;
						// optString puts an empty string for any missing field.
						dest.put("avatarLargeUrl", src.optString("avatar_large"));
						dest.put("screenName", src.optString("screen_name"));
						dest.put("gender", src.optString("gender"));
						dest.put("userID", src.optString("idstr"));
						dest.put("name", src.optString("name"));
						dest.put("desc", src.optString("location"));
						userInfo = dest.toString();
					} catch (Exception e) {
					}
					// Sends uid, token, expiry and refresh token with the user JSON. Only success
					// changes anything, by passing the returned YigeLoginUser to UserLoginManager;
					// fail and error are ignored.
					DataCenter.loginWeibo(token.getUid(), token.getToken(), token.getExpiresTime(), token.getRefreshToken(), userInfo, new DataCenter.DataHandler(null) {

						@Override
						public void onDataLoadSuccess(YigeResponse response) {
							YigeLoginUser user = (YigeLoginUser) response.getData().getData();
							UserLoginManager.onUserChange(user);
						}

						@Override
						public void onDataLoadFail(YigeResponse response) {
						}

						@Override
						public void onDataLoadError(VolleyError error) {
						}
					});
				}
			}
			
		});
	}
	
	/*
	 * 分享(多条新浪微博)
	 */
	public static boolean share(Activity activity, YigeShare share){
		// One multi-message carries text, a video card in the media slot and an image, all built
		// from the same YigeShare.
		WeiboMultiMessage weiboMultiMessage = new WeiboMultiMessage();
		weiboMultiMessage.textObject = getTextObject(share);
		weiboMultiMessage.mediaObject = getVideoObject(share);
		weiboMultiMessage.imageObject = getImageObject(share);

		SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
		// The transaction id is the current time in milliseconds.
		request.transaction = String.valueOf(System.currentTimeMillis());
		request.multiMessage = weiboMultiMessage;
		BaseRequest baseRequest = request;
		
		/* 分享(单条新浪微博) */
		
		//创建微博消息实例
		WeiboMessage weiboMessage = new WeiboMessage();
		weiboMessage.mediaObject = getWebpageObj(share);
		weiboMessage.mediaObject = getVideoObject(share);
		weiboMessage.mediaObject = getImageObject(share);
		weiboMessage.mediaObject = getTextObject(share);
		SendMessageToWeiboRequest sendMessageRequest = new SendMessageToWeiboRequest();
		sendMessageRequest.transaction = String.valueOf(System.currentTimeMillis());
		sendMessageRequest.message = weiboMessage;
		
		// Sends the multi-message request held in baseRequest, creating a new share API for each
		// call.
		return WeiboShareSDK.createWeiboAPI(activity, APP_KEY).sendRequest(activity, baseRequest);
	}
	
	/**
	 * Sends a single message whose only media is the image from getImageObject.
	 */
	public static boolean shareImage(Activity activity, YigeShare share){
		//创建微博消息实例
		WeiboMessage weiboMessage = new WeiboMessage();
		weiboMessage.mediaObject = getImageObject(share);
		SendMessageToWeiboRequest sendMessageRequest = new SendMessageToWeiboRequest();
		sendMessageRequest.transaction = String.valueOf(System.currentTimeMillis());
		sendMessageRequest.message = weiboMessage;
		BaseRequest baseRequest = sendMessageRequest;
		return WeiboShareSDK.createWeiboAPI(activity, APP_KEY).sendRequest(activity, baseRequest);
	}

	public static final String FriendUrl = "https://api.weibo.com/2/friendships/friends.json";
	public static final String USER_INFO = "https://api.weibo.com/2/users/show.json?&access_token=%s&uid=%s";

	public static void getFriends(final Activity activity, final String cursor, final Handler handler) {
		// Without a valid token it logs in and passes retryHandler, whose message reruns
		// getFriends; the token saved by login makes isLogin true on that second call.
		if(!isLogin(activity)){
			// after login, fetch the friends again
			Handler retryHandler = new Handler(){
				@Override
				public void handleMessage(Message msg) {
					WeiboShare.getFriends(activity, cursor, handler);
				}
			};
			WeiboShare.login(activity, retryHandler);
		} else {
			Handler friendsHandler = new Handler(){

				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					String data = (String) msg.obj;
					WeiboUserList info = null;
					// A body that fails to parse leaves info null, and that alone decides success
					// or failure below.
					try {
						info = new WeiboUserList();
						info.parse(new JSONObject(data));
					} catch (Exception e) {
						info = null;
					}
					
					Message reply = Message.obtain();
					YigeResponse response = new YigeResponse(WeiboUserList.class);
					// The message code and the status always agree: MSG_DATA_LOAD_FAIL with the
					// fail status, or MSG_DATA_LOAD_SUCCESS with the success status.
					if(info == null){
						reply.what = YigeConstants.MSG.MSG_DATA_LOAD_FAIL;
						response.setBstatus(ResponseStatus.getFailStatus());
					} else {
						reply.what = YigeConstants.MSG.MSG_DATA_LOAD_SUCCESS;
						response.setBstatus(ResponseStatus.getSuccessStatus());
					}
					
					// The data wrapper is set even on failure, so a failed reply carries a wrapper
					// holding null.
					ResponseData responseData = new ResponseData(WeiboUserList.class);
					responseData.setData(info);
					response.setData(responseData);
					reply.obj = response;
					
					handler.sendMessage(reply);
				}

			};
			Oauth2AccessToken accessToken = AccessTokenKeeper.readAccessToken(activity);
			Map<String, String> p = new HashMap<String, String>();
			p.put("access_token", accessToken.getToken());
			// Requests a page size of 200 friends.
			p.put("count", "200");
			p.put("trim_status", "1");
			// Joining with an empty string turns a null cursor into the text null.
			p.put("cursor", cursor + "");
			p.put("uid", accessToken.getUid());
			HttpGet.get(FriendUrl, p, String.class, friendsHandler);
		}
	}
	

	/**
	 * 创建多媒体（网页）消息对象。
	 *
	 * @return 多媒体（网页）消息对象。
	 */
	public static BaseMediaObject getWebpageObj(YigeShare share) {
		WebpageObject mediaObject = new WebpageObject();
		// Each media object gets a fresh GUID from the SDK as its identify value.
		mediaObject.identify = Utility.generateGUID();
		mediaObject.title = share.title;
		mediaObject.description = share.content;
		mediaObject.thumbData = share.thumbData;
		mediaObject.actionUrl = share.targetUrl;
		return mediaObject;
	}

	/**
	 * 创建多媒体（视频）消息对象。
	 *
	 * @return 多媒体（视频）消息对象。
	 */
	public static BaseMediaObject getVideoObject(YigeShare share) {
		VideoObject videoObject = new VideoObject();
		videoObject.identify = Utility.generateGUID();
		videoObject.title = share.title;
		videoObject.description = share.content;

		videoObject.thumbData = share.thumbData;

		videoObject.actionUrl = share.targetUrl;
		// The target URL serves as action, data and HD data URL, and duration is fixed at 20.
		videoObject.dataUrl = share.targetUrl;
		videoObject.dataHdUrl = share.targetUrl;
		videoObject.duration = 20;
		return videoObject;
	}

	/**
	 * 创建多媒体（图片）消息对象。
	 *
	 * @return 多媒体（图片）消息对象。
	 */
	public static ImageObject getImageObject(YigeShare share) {
		ImageObject imageObject = new ImageObject();
		imageObject.identify = Utility.generateGUID();
		imageObject.title = share.title;
		imageObject.description = share.content;
		// Uses the full image when present, otherwise the thumbnail bytes.
		if(share.imageData != null){
			imageObject.imageData = share.imageData;
		} else {
			imageObject.imageData = share.thumbData;
		}
		
		imageObject.checkArgs();
		System.out.println();
		return imageObject;
	}

	/**
	 * 创建文本消息对象。
	 *
	 * @return 文本消息对象。
	 */
	public static TextObject getTextObject(YigeShare share) {
		TextObject textObject = new TextObject();
		textObject.identify = Utility.generateGUID();
		// Only the share's content becomes the text; the title is not included.
		textObject.text = share.content;
		return textObject;
	}

}

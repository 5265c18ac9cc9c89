/*
 * Opens the app's pages through Android intents. Each public jump method builds an explicit intent
 * for one target screen, adds the ids or values that screen reads as extras, and passes it to the
 * shared startActivity helper. That helper adds NEW_TASK for contexts that are not a BaseActivity,
 * merges an optional Bundle, and picks either startActivityForResult with request code 0 or a
 * plain start. It also swallows any exception. Some routes first require
 * YiGeApplication.checkUserState to return true. The like and follow helpers forward to
 * BaseActivity and do nothing for any other context.
 */
package com.peltavex.yige.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.PhoneNumberUtils;

import com.peltavex.yige.R;
import com.peltavex.yige.YiGeApplication;
import com.peltavex.yige.data.YigeConstants;
import com.peltavex.yige.data.YigePublishVideo;
import com.peltavex.yige.data.YigeTag;
import com.peltavex.yige.data.YigeUser;
import com.peltavex.yige.data.YigeVideo;
import com.peltavex.yige.ui.AlertActivity;
import com.peltavex.yige.ui.EditDetailActivity;
import com.peltavex.yige.ui.HomeTabActivity;
import com.peltavex.yige.ui.InfoEditActivity;
import com.peltavex.yige.ui.LoginDialogActivity;
import com.peltavex.yige.ui.MobileFindPasswordActivity;
import com.peltavex.yige.ui.MobileLoginActivity;
import com.peltavex.yige.ui.MobileRegisterActivity;
import com.peltavex.yige.ui.PhotoFromActivity;
import com.peltavex.yige.ui.SimpleUserListActivity;
import com.peltavex.yige.ui.VideoDetailActivity;
import com.peltavex.yige.ui.YigeActivityDialog;
import com.peltavex.yige.ui.YigeAddTagActivity;
import com.peltavex.yige.ui.YigeAddWebLinkActivity;
import com.peltavex.yige.ui.YigeAppSettingsActivity;
import com.peltavex.yige.ui.YigeBindMobileActivity;
import com.peltavex.yige.ui.YigeCommentActivity;
import com.peltavex.yige.ui.YigeDraftActivity;
import com.peltavex.yige.ui.YigeFindWebLinkActivity;
import com.peltavex.yige.ui.YigeIconActivity;
import com.peltavex.yige.ui.YigeInviteFriendsActivity;
import com.peltavex.yige.ui.YigeMultiImagePickerActivity;
import com.peltavex.yige.ui.YigeMultiVideoPickerActivity;
import com.peltavex.yige.ui.YigePickerActivity;
import com.peltavex.yige.ui.YigeSellerIdentificationActivity;
import com.peltavex.yige.ui.YigeShareActivity;
import com.peltavex.yige.ui.YigeTagActivity;
import com.peltavex.yige.ui.YigeTagDescActivity;
import com.peltavex.yige.ui.YigeUserCardActivity;
import com.peltavex.yige.ui.YigeUserFollowTagActivity;
import com.peltavex.yige.ui.YigeUserVideoActivity;
import com.peltavex.yige.ui.YigeVideoCategoryActivity;
import com.peltavex.yige.ui.YigeVideoModelActivity;
import com.peltavex.yige.ui.YigeVideoPlayActivity;
import com.peltavex.yige.ui.YigeVideoPlayHActivity;
import com.peltavex.yige.ui.YigeVideoPreviewActivity;
import com.peltavex.yige.ui.YigeVideoPublishActivity;
import com.peltavex.yige.ui.YigeVideoRecorderActivity;
import com.peltavex.yige.ui.YigeZanListActivity;
import com.peltavex.yige.ui.base.BaseActivity;
import com.peltavex.yige.ui.base.WebActivity;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 这个类应该写一些 跳转到其他页面的方法
 * 
 * 
 */
public class IntentUtils implements YigeConstants {
	/**
	 * Holds only static methods, so no instance is made.
	 */
	private IntentUtils() {

	}

	/** 跳转到第一个页面，创建程序时候的页面 */
	public static void jumpToWelcomeActivity(Context context) {
		// If the package has no launcher entry, this intent is null and the helper's catch block
		// absorbs the exception that follows.
		Intent packageIntent = context.getPackageManager()
				.getLaunchIntentForPackage(context.getPackageName());
		startActivity(context, packageIntent, null, false);

	}

	/** 回到程序首页 */
	public static void jumpToHomeActivity(Context context) {
		Intent intent = new Intent();
		intent.setClass(context, HomeTabActivity.class);
		// setFlags replaces any existing flags. The helper still adds NEW_TASK again for contexts
		// that are not a BaseActivity.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(context, intent, null, false);

	}

	/** 来到标签页面 */
	public static void jumpToTagActivity(Context context, YigeTag tag) {
		// Only the tag's name string is passed on, so the tag page works from that name alone.
		jumpToTagActivity(context, tag.getTag());
	}

	public static void jumpToTagActivity(Context context, String tag) {
		Intent intent = new Intent();
		intent.setClass(context, YigeTagActivity.class);
		intent.putExtra("tag", tag);
		startActivity(context, intent, null, false);
	}

	/**
	 * 
	 * @param user
	 * @param onePhone
	 *            可选，只传一个值时作为 KEY_PHONE 传给页面
	 */
	public static void jumpToUserVideoActivity(Context context, YigeUser user,boolean... onePhone) {
		// Forwards the uid and the varargs array unchanged.
		jumpToUserVideoActivity(context, user.getUid(),onePhone);
	}

	/**
	 * 
	 * @param userId
	 * @param onePhone
	 *            可选，只传一个值时作为 KEY_PHONE 传给页面
	 */
	public static void jumpToUserVideoActivity(Context context, int userId,boolean...  onePhone) {
		Intent intent = new Intent();
		intent.setClass(context, YigeUserVideoActivity.class);
		intent.putExtra("uid", userId);
		// The value is forwarded only when exactly one is given. For example, (ctx, 7, true) puts
		// uid=7 and KEY_PHONE=true, while (ctx, 7) or two booleans put only uid.
		if (onePhone != null && onePhone.length==1) {
			intent.putExtra("KEY_PHONE",onePhone[0]);
		}
		startActivity(context, intent, null, false);
	}

	public static void jumpToSimpleUserListActivity(Context context,
			Bundle bundle) {
		Intent intent = new Intent();
		intent.setClass(context, SimpleUserListActivity.class);
		// The caller decides which keys the bundle carries; the helper merges them into the
		// intent.
		startActivity(context, intent, bundle, false);
	}

	public static void jumpToYigeZanListActivity(Context context, Bundle bundle) {
		Intent intent = new Intent();
		intent.setClass(context, YigeZanListActivity.class);
		startActivity(context, intent, bundle, false);
	}

	public static void zan(Context context, final YigeVideo video, Handler handler) {
		// Only a BaseActivity can carry out the like. With any other context this call does
		// nothing.
		if (context instanceof BaseActivity) {
			((BaseActivity) context).zan(video, handler);
		}

	}

	/**
	 * The same BaseActivity-only forwarding as zan, here for undoing a like.
	 */
	public static void cancelZan(final Context context, final YigeVideo video, Handler handler) {
		if (context instanceof BaseActivity) {
			((BaseActivity) context).cancelZan(video, handler);
		}
	}

	/**
	 * The follow runs through the activity only when the context is a BaseActivity.
	 */
	public static void follow(Context context, final YigeUser user, Handler handler) {
		if (context instanceof BaseActivity) {
			((BaseActivity) context).follow(user, handler);
		}
	}

	/**
	 * Forwards to BaseActivity.unfollow; any other context makes this a no-op.
	 */
	public static void cancelFollow(Context context, final YigeUser user, Handler handler) {
		if (context instanceof BaseActivity) {
			((BaseActivity) context).unfollow(user, handler);
		}
	}

	/**
	 * 
	 * @param context
	 * @param video
	 * @param commentId 需要回复的对象id
	 */
	public static void jumpToCommentActivity(Context context, YigeVideo video,
			int commentId) {
		// Nothing opens unless checkUserState returns true.
		if (YiGeApplication.checkUserState(context)) {
			Intent intent = new Intent(context, YigeCommentActivity.class);
			intent.putExtra("vid", video.getVid());
			intent.putExtra("commentId", commentId);
			// Opened for a result, so the context must be an Activity; otherwise the helper's cast
			// throws and its catch block drops the start.
			startActivity(context, intent, null, true);
		}
	}

	/**
	 * 去分享
	 */
	public static void jumpToShareActivity(Context context) {
		Intent intent = new Intent(context, YigeShareActivity.class);
		// Calls context.startActivity directly rather than the helper. A context that is not an
		// Activity therefore gets no NEW_TASK flag, and exceptions reach the caller.
		context.startActivity(intent);
	}

	/**
	 * 跳到显示网页的页面
	 * @param context
	 * @param url 需要显示网页的路径 
	 * @param titleID  标题文本
	 */
	public static void jumpToWebActivity(Context context, String url,
			int titleID) {
		Intent intent = new Intent(context, WebActivity.class);
		intent.putExtra("web_url", url);
		// titleID is a string resource id, not text. The policy route below passes
		// R.string.yige_policy.
		intent.putExtra("title_id",titleID);
		startActivity(context, intent, null, false);
	}
	/**
	 * 打开隐私条款
	 */
	public static void jumpToPolicyActivity(Context context){
		// URL is reachable here because the class implements YigeConstants.
		jumpToWebActivity(context, URL.URL_POLICY, R.string.yige_policy);
	}
	/**
	 * 手机找回密码
	 */
	public static void jumpToFindPasswordActivity(Context context, Bundle bundle) {
		Intent intent = new Intent(context, MobileFindPasswordActivity.class);
		startActivity(context, intent, bundle, false);
	}
	/**
	 * 显示自定义的AlertDialog
	 * @param context
	 * @param bundle
	 */
	public static void jumpToAlertActivity(Context context,Bundle bundle){
		Intent intent  = new Intent(context, AlertActivity.class);
		// Started for a result with request code 0, so the calling Activity gets the outcome in
		// onActivityResult.
		startActivity(context, intent, bundle, true);
	}
	/**
	 * 显示登录dialog
	 * @param context
	 * @param bundle 
	 */
	public static void jumpToLoginActivity(Context context,Bundle bundle){
		Intent intent = new Intent(context, LoginDialogActivity.class);
		// Unlike the mobile login page below, the login dialog is started without a result.
		startActivity(context, intent, bundle, false);
	}
	/****
	 * 显示手机登陆界面
	 * @param context
	 * @param bundle
	 */
	public static void jumpToMobileLoginActivity(Context context,Bundle bundle){
		
		Intent intent = new Intent(context, MobileLoginActivity.class);
		// Started for a result, so the context must be an Activity.
		startActivity(context, intent, bundle, true);
	}
	/**
	 * 显示手机注册界面
	 * @param context
	 * @param bundle
	 */
	public static void jumpToMobileRegisterActivity(Context context,Bundle bundle){
		
		Intent intent = new Intent(context, MobileRegisterActivity.class);
		startActivity(context, intent, bundle, false);
	}
	/**
	 * 跳转到 InfoEditActivity
	 */
	public static void jumpToInfoEditActivity(Context context,Bundle bundle){
		Intent intent = new Intent(context,InfoEditActivity.class);
		// Started for a result so the editing page can send changes back.
		startActivity(context, intent, bundle, true);
	}

	/** 值改变 */
	public static void jumpToEditDetailActivity(Context context, Bundle bundle) {
		
		Intent intent = new Intent(context,EditDetailActivity.class);
		// Started for a result; the bundle tells the page what to edit.
		startActivity(context, intent, bundle, true);
	}
	public static void jumpToVideoDetailActivityForComment(Context context,YigeVideo info){
		// Both the login check and the comment flag apply here, while jumpToVideoDetailActivity
		// opens the same page with no check.
		if (YiGeApplication.checkUserState(context)) {
			Intent intent = new Intent(context,VideoDetailActivity.class);
			intent.putExtra("vid", info.getVid());
			// The comment flag marks that the detail page was opened for commenting; only the vid
			// is passed, not the video object.
			intent.putExtra("comment", true);
			startActivity(context, intent, null, false);
		}
	}
	
	/**
	 * 去取到视频详情
	 * @param context
	 * @param info 视频
	 */
	public static void jumpToVideoDetailActivity(Context context,YigeVideo info){
		// Only the vid is sent, so the detail page loads the video by id.
		jumpToVideoDetailActivity(context, info.getVid());
	}
	public static void jumpToVideoDetailActivity(Context context,int vid) {
		Intent intent = new Intent(context,VideoDetailActivity.class);
		intent.putExtra("vid", vid);
		startActivity(context, intent, null, false);
	}
	public static void jumpToTagDescActivity(Context context,YigeTag tag) {
		Intent intent = new Intent(context, YigeTagDescActivity.class);
		// The tag name is sent under title_id, the key the web route uses for a resource id, but
		// here it holds a String.
		intent.putExtra("title_id", tag.getTag());
		intent.putExtra("KEY_DESC", tag.getDesc());
		startActivity(context, intent, null, false);
	}
	
	public static void jumpToCityPicker(Context context) {
		Bundle b = new Bundle();
		// KEY_PICKER_TYPE tells the single YigePickerActivity which picker to show: city, sex or
		// birth date.
		b.putInt("KEY_PICKER_TYPE", INTENT.KEY_PICKER_TYPE_CITY);
		jumpToYigePickerActivity(context, b);
	}
	public static void jumpToSexPicker(Context context,int sex) {
		Bundle b = new Bundle();
		b.putInt("KEY_PICKER_TYPE", INTENT.KEY_PICKER_TYPE_SEX);
		// The current value is sent so the picker can start on it.
		b.putInt("KEY_SEX", sex);
		jumpToYigePickerActivity(context, b);
	}
	public static void jumpToBirthPicker(Context context,int year ,int month,int day) {
		Bundle b = new Bundle();
		b.putInt("KEY_PICKER_TYPE", INTENT.KEY_PICKER_TYPE_BIRTH);
		// Year, month and day go as separate ints, unchanged from the caller, so the picker gets
		// whatever month convention the caller uses.
		b.putInt("KEY_BIRTH_YEAR", year);
		b.putInt("KEY_BIRTH_MONTH", month);
		b.putInt("KEY_BIRTH_DAY", day);
		
		jumpToYigePickerActivity(context,b);
	}
	/**
	 * Private, so the picker opens only through the three typed wrappers above.
	 */
	private static void jumpToYigePickerActivity(Context context,Bundle bundle) {
		Intent intent = new Intent(context,YigePickerActivity.class);
		// Started for a result, so the picked value comes back to the calling Activity with
		// request code 0.
		startActivity(context, intent, bundle, true);
	}
	
	/**
	 * 去更换头像
	 * @param context
	 */
	public static void jumpToPhotoFromActivity(Context context) {
		Intent intent = new Intent(context,PhotoFromActivity.class);
		// Started for a result so the chosen photo source can come back.
		startActivity(context, intent, null, true);
	}
	
	/**
	 * 去应用设置页面
	 */
	public static void jumpToAppSettingActivity(Context context) {
		Intent intent = new Intent(context, YigeAppSettingsActivity.class);
		// Started for a result so the caller can react to changed settings.
		startActivity(context, intent, null, true);
	}
	
	/**
	 * 用户的关注标签
	 * @param context
	 */
	public static void jumpToUserFollowTagActivity(Context context) {
		Intent intent = new Intent(context, YigeUserFollowTagActivity.class);
		// Opened for a result, so the context must be an Activity.
		startActivity(context, intent, null, true);
	}

	/**
	 * 播放视频
	 * @param context
	 * @param video
	 */
	public static void jumpToVideoPlayActivity(Context context,YigeVideo video) {
		Intent intent ;
		// Only the S_1_1 scale goes to YigeVideoPlayActivity; any other scale goes to
		// YigeVideoPlayHActivity.
		if (video.getScaleSize() == YigeVideo.ViewScaleType.S_1_1) {
			intent = new Intent(context, YigeVideoPlayActivity.class);
		}else{
			intent = new Intent(context, YigeVideoPlayHActivity.class);
		}
		// The video travels in a static field of YigeVideoPlayActivity, not in the intent. The
		// field is set for either target and is overwritten by the next call.
		YigeVideoPlayActivity.video = video;
		startActivity(context, intent,null ,true);
	}
	public static void jumpToUserCardActivity(Context context,YigeUser user){
		//传递前先剔除json，之后再放回
		JSONObject json = user.getJson();
		// The user's json is detached while the user is put in the intent and the page is started,
		// then reattached. The caller's object ends with the same json as before.
		user.setJson(null);
		Intent intent = new Intent(context,YigeUserCardActivity.class);
		intent.putExtra("YIGE_USER", user);
		startActivity(context, intent, null, false);
		// The helper catches its own exceptions, so this restore still runs when the start fails.
		user.setJson(json);
	}
	
	public static void jumpToYigeIconActivity(Context context, String url) {
		Intent intent = new Intent(context, YigeIconActivity.class);
		// The image is passed as a URL string under KEY_IMAGE_URL.
		intent.putExtra("KEY_IMAGE_URL", url);
		startActivity(context, intent, null, false);
	}
	
	/**
	 * 跳转到 邀请好友页面
	 * @param context
	 */
	public static void jumpToYigeInviteFriendsActivity(Context context) {
		Intent intent = new Intent(context, YigeInviteFriendsActivity.class);
		startActivity(context, intent, null, false);
	}

	public static void doSendSMSTo(Context context, String phoneNumber,
			String message) {
		// Only strings that isGlobalPhoneNumber accepts go on; anything else, such as text with
		// letters, returns without opening anything.
		if (PhoneNumberUtils.isGlobalPhoneNumber(phoneNumber)) {
			// ACTION_SENDTO with an smsto: URI addresses the message to that number, and sms_body
			// pre-fills the text.
			Intent intent = new Intent(Intent.ACTION_SENDTO, Uri
					.parse("smsto:" + phoneNumber));
			intent.putExtra("sms_body", message);
			startActivity(context, intent, null, false);
		}
	}

	/**
	 * 跳转到 视频录制页面
	 */
	public static void jumpToRecorderActivity(Context context) {
		Intent intent = new Intent(context, YigeVideoRecorderActivity.class);
		// Started for a result so the recorded clip can come back to the caller.
		startActivity(context, intent, null, true);
	}
	
	/**
	 * 预览视频
	 */
	public static void jumpToVideoPreviewActivity(Context context,String path) {
		Intent intent = new Intent(context, YigeVideoPreviewActivity.class);
		// The local file path goes under KEY_PATH_VIDEO, the same key the path-based publish
		// overload uses.
		intent.putExtra("KEY_PATH_VIDEO", path);
		startActivity(context, intent, null, true);
	}
	
	/**
	 * 发布视频

	 */
	public static void jumpToVideoPublishActivity(Context context,YigePublishVideo publishVideo) {
		Intent intent = new Intent(context, YigeVideoPublishActivity.class);
		// The draft is sent as a Gson JSON string, so the publish page rebuilds it from text.
		intent.putExtra("KEY_YIGE_PUBLISH_VIDEO", GsonUtils.toString(publishVideo));
		startActivity(context, intent, null, true);
	} 
	/**
	 * 发布视频
	 * @param context
	 * @param path 视频路径
	 * @param coverPath 封面路径
	 */
	public static void jumpToVideoPublishActivity(Context context,String path,String coverPath) {
		Intent intent = new Intent(context, YigeVideoPublishActivity.class);
		// This overload sends raw video and cover paths instead of a serialized publish draft.
		intent.putExtra("KEY_PATH_VIDEO", path);
		intent.putExtra("KEY_PATH_PICTURE", coverPath);
		startActivity(context, intent, null, true);
	}
	/**
	 * 去图片多选页面
	 * @param context
	 */
	public static void jumpToImagePickerActivity(Context context,ArrayList<String> picList) {
		Intent intent = new Intent(context, YigeMultiImagePickerActivity.class);
		// The current selection is sent so the picker can start with those paths chosen.
		intent.putStringArrayListExtra("KEY_IMAGE_PATHS", picList);
		startActivity(context, intent, null, true);
	}
	
	public static void jumpToYigeVideoModelActivity(Context context) {
		Intent intent = new Intent(context, YigeVideoModelActivity.class);
		// Started for a result, so the context must be an Activity.
		startActivity(context, intent, null, true);
	}
	/**
	 * 去视频选择页面
	 * @param context
	 */
	public static void jumpToVideoPickerActivity(Context context) {
		Intent intent = new Intent(context, YigeMultiVideoPickerActivity.class);
		// Opened for a result so the chosen video can return to the caller.
		startActivity(context, intent, null, true);
		
	}
	public static void jumpToYigeVideoCategoryActivity(Context context,String categoryId) {
		Intent intent = new Intent(context, YigeVideoCategoryActivity.class);
		Bundle bundle = new Bundle();
		// The id goes into a new Bundle that the helper merges into the intent.
		bundle.putString("KEY_CATEGORY_ID", categoryId);
		startActivity(context, intent, bundle, true);
	}
	
	public static void jumpToYigeAddTagActivity(Context context){
		Intent intent = new Intent(context,YigeAddTagActivity.class);
		startActivity(context, intent, null, true);
	}

	/**
	 * 去草稿箱
	 * @param context
	 */
	public static void jumpToYigeVideoDraftActivity(Context context) {
			Intent intent = new Intent(context, YigeDraftActivity.class);
		// The drafts page is started without a result, unlike the other publishing pages.
		startActivity(context, intent, null, false);
		
	}
	/**
	 * 去卖家认证
	 * @param context
	 */
	public static void jumpToYigeSellerIdentification(Context context) {
		Intent intent = new Intent(context, YigeSellerIdentificationActivity.class);
		// Started for a result so the caller learns the outcome of the seller check.
		startActivity(context, intent, null, true);
	}
	
	/**
	 * 去绑定手机
	 * @param context
	 */
	public static void jumpToYigeBindMobileActivity(Context context) {
		Intent intent = new Intent(context, YigeBindMobileActivity.class);
		// Started for a result so the caller learns whether a number was bound.
		startActivity(context, intent, null, true);
	}
	
	/**
	 * 跳转到添加网页链接页面
	 * @param context
	 */
	public static void jumpToYigeAddWebLinkActivity(Context context) {
		Intent intent = new Intent(context,YigeAddWebLinkActivity.class);
		// Started for a result so the added link can return to the caller.
		startActivity(context, intent, null, true);
	}
	
	public static void jumpToYigeFindWebLinkActivity(Context context) {
		Intent intent = new Intent(context,YigeFindWebLinkActivity.class);
		// Started for a result, like the add-link page.
		startActivity(context, intent, null, true);
		
	}
	
	public static void jumpToYigeActivityDialog(Context context, Bundle bundle){
		Intent intent = new Intent(context,YigeActivityDialog.class);
		// The bundle decides what the dialog page shows; it is started for a result.
		startActivity(context, intent, bundle, true);
	}

	
	/** 不是 activity 可以补上 NEW_TASK option*/
	static void startActivity(Context context, Intent intent,
			Bundle bundle, boolean result) {
		// Every jump route except jumpToShareActivity starts its page here.
		try {
			// Any context that is not a BaseActivity gets NEW_TASK, including the application
			// context and activities that do not extend BaseActivity.
			if (!(context instanceof BaseActivity)) {
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			}
			if (bundle != null) {
				// Bundle entries are merged last, so a key already set on the intent is replaced
				// by the bundle's value.
				intent.putExtras(bundle);
			}
			// Every result route uses request code 0, so a caller cannot tell routes apart by
			// code. A context that is not an Activity makes the cast throw.
			if (result)
				((Activity) context).startActivityForResult(intent, 0);
			else
				context.startActivity(intent);
		} catch (Exception e) {
			// Failures are only printed; the caller gets no signal that the page did not open.
			e.printStackTrace();
		}
	}
}

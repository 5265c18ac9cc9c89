/*
 * Groups the app's shared constants into nested interfaces: preference keys, result codes, handler
 * message ids, server endpoints, request parameter names and intent extra keys. Every endpoint
 * string is built on the single base URL, and BaseApplication.TEST selects whether that base is a
 * test host or a production host. KEY values are the parameter and field names exchanged with the
 * server. INTENT and PREFERENCE values are local keys that only need to match between the code
 * that writes a value and the code that reads it.
 */
package com.peltavex.yige.data;

import com.peltavex.yige.ui.base.BaseApplication;

public interface YigeConstants {

	/**
	 * Each preference key's value is its own name; changing a value means entries written under
	 * the old string are no longer found under the new one.
	 */
	public interface PREFERENCE {
		public static final String KEY_TAGS = "KEY_TAGS";
		public static final String KEY_APP_REMIND_PUSH = "KEY_APP_REMIND_PUSH";
		public static final String KEY_APP_MESSAGE_PUSH = "KEY_APP_MESSAGE_PUSH";
		public static final String KEY_MOBILE_VIDEO_AUTO_PLAY = "KEY_MOBILE_VIDEO_AUTO_PLAY";
	}

	/**
	 * Two result codes, 1 for success and 0 for failure; any other value matches neither.
	 */
	public interface CODE {
        public static final int SUCCESS = 1;
        public static final int FAIL = 0;
    }

	/**
	 * Message ids run from 1 to 7, and each must stay distinct, because a receiver that switches
	 * on the id cannot tell two equal values apart.
	 */
	public interface MSG {
		public static final int MSG_DATA_LOAD_SUCCESS = 1;
		public static final int MSG_DATA_LOAD_FAIL = 2;
		public static final int MSG_DATA_LOAD_ERROR = 3;
		public static final int MSG_DATA_LOAD_FROM_CACHE = 4;
		public static final int MSG_IDLE = 5;
		public static final int MSG_BUSY = 6;
		public static final int MSG_VERIFY_CODE_TIMER = 7;
	}

	/**
	 * Each path is appended to URL by plain string concatenation, so every path must start with a
	 * slash and the base must not end with one.
	 */
	public interface URL {
		/**
		 * The host is picked from BaseApplication.TEST when this value is initialised, so with
		 * TEST true every endpoint below points at the test host.
		 */
		public static final String URL = BaseApplication.TEST ? "https://api2.test.videoapp.example" : "https://api2.app.videoapp.example";
		public static final String URL_VerifyCode = URL + "/mobile/verify_code";
		public static final String URL_CheckVerifyCode = URL + "/reg/check_verify_code";
		public static final String URL_MobileReg = URL + "/reg/mobile";
		public static final String URL_MobileLogin = URL + "/login/mobile";
		public static final String URL_RegStep2 = URL + "/reg/step2";
		public static final String URL_WeiboLogin = URL + "/login/weibo";
		public static final String URL_WeixinLogin = URL + "/login/weixin";

		public static final String URL_FindPWD_VerifyCode = URL + "/login/rs_verify_code";
		public static final String URL_FindPWD_CheckCode = URL + "/login/rs_check_code";
		public static final String URL_FindPWD_ResetPwd = URL + "/login/rs_set_password";

		public static final String URL_VideoDetail = URL + "/video/detail";
		public static final String URL_VideoList = URL + "/video/list";
		public static final String URL_VideoZan = URL + "/video/add_zan";
		public static final String URL_VideoCancelZan = URL + "/video/cancel_zan";
		public static final String URL_Comment = URL + "/video/add_comment";
		public static final String URL_CancelComment = URL + "/video/delete_comment";
		public static final String URL_VideoAddForward = URL + "/video/add_forward";
		public static final String URL_VideoMoreZan = URL + "/video/get_more_zan";

		public static final String URL_UserProfile = URL + "/user/profile";
		public static final String URL_UserFans = URL + "/user/fans_list";
		public static final String URL_UserFollows = URL + "/user/follow_list";
		public static final String URL_UserFollowTags = URL + "/user/follow_tag_list";
		public static final String URL_FollowUser = URL + "/user/follow";
		public static final String URL_UnfollowUser = URL + "/user/unfollow";
		public static final String URL_UserSetInfo = URL + "/user/set_info";
		public static final String URL_FollowTag = URL + "/user/follow_tag";
		public static final String URL_UnFollowTag = URL + "/user/unfollow_tag";
		public static final String URL_UploadImage = URL + "/image/upload_new";
		public static final String URL_CONTACTS = URL + "/invite/contacts";

		public static final String URL_POLICY = URL + "/common/privacy";
		/**
		 * This is a format template rather than a finished address: the %s must be filled with the
		 * auth token, for example through String.format(URL_NOTIFICATION, token).
		 */
		public static final String URL_NOTIFICATION = URL + "/notification/page?auth_token=%s";
		public static final String URL_NOTIFICATION_NUM = URL + "/notification/num";
		public static final String URL_VideoCategoryList = URL + "/category/list";
		public static final String URL_VideoOptimize = URL + "/video/beauty_template_list";
		public static final String URL_TagRecommend = URL + "/tag/recommend";
		public static final String URL_PublishVideo = URL + "/video/upload_new";
		public static final String URL_BindMobile = URL + "/user/bind_mobile";
        public static final String URL_UserAuthRequest = URL + "/user/auth_request";
	}

	/**
	 * These are the names sent to or read from the server. Some concepts have two spellings here
	 * (tag_id and tagid, commentId and comment_id), so use the constant that matches the endpoint
	 * being called.
	 */
	public interface KEY {
		public static final String KEY_CODE = "code";
		public static final String KEY_MOBILE = "mobile";
		public static final String KEY_COMMENT = "comment";
		public static final String KEY_DESC = "desc";
		public static final String KEY_DRAMA_ID = "drama_id";
		public static final String KEY_LANG = "lang";
		public static final String KEY_OS = "os";
		public static final String KEY_PLATFORM = "platform";
		public static final String KEY_STAMP = "stamp";
		public static final String KEY_UUID = "UUID";
		public static final String KEY_URL = "KEY_URL";
		/**
		 * KEY_PAGE_NUM and KEY_NOTIFICATION_NUM share the value "num", so they are identical on
		 * the wire and differ only in where they are used.
		 */
		public static final String KEY_PAGE_NUM = "num";
		public static final String KEY_NAME = "name";
		public static final String KEY_GENDER = "gender";
		public static final String KEY_PASSWORD = "password";
		public static final String KEY_USER_NAME = "username";
		public static final String KEY_VIDEO_ID = "vid";
		public static final String KEY_USER_ID = "uid";
		public static final String KEY_COMMENT_ID = "commentId";
		public static final String KEY_USER_ID2 = "uid2";
		public static final String KEY_AUTH_TOKEN = "auth_token";
		public static final String KEY_TAG_ID = "tag_id";
		public static final String KEY_TAG_ID2 = "tagid";
		public static final String KEY_TAG = "tag";
		public static final String KEY_COMMENT_ID2 = "comment_id";
		public static final String KEY_CATEGORY_ID = "category_id";
		public static final String KEY_PATH_VIDEO = "KEY_PATH_VIDEO";
		public static final String KEY_PATH_PICTURE = "KEY_PATH_PICTURE";
		public static final String KEY_TAGS = "tags";
		public static final String KEY_IMAGE_ID = "imgId";
		public static final String KEY_COVER = "cover";
		public static final String KEY_CITY = "city";
		public static final String KEY_QIANMING = "qianming";
		public static final String KEY_BID = "bid";
		public static final String KEY_CONTACTS = "contacts";
		public static final String KEY_EXPIRE = "expire";
		public static final String KEY_PRODUCT_NAME = "product_name";
		public static final String KEY_PRODUCT_IMAGE = "product_image";
		public static final String KEY_VERIFY_CODE = "verify_code";
        public static final String KEY_APP_VERSION = "version";
        public static final String KEY_TYPE = "type";
        public static final String KEY_RS_TOKEN = "rs_token";
	    public static final String KEY_VIDEO_NAME = "video_name";
	    public static final String KEY_PRICE = "price";
	    public static final String KEY_SHOP_URL = "shop_url";
		public static final String KEY_BUY_LINK = "buy_link";
		public static final String KEY_IMG_NAMES = "img_names";
		public static final String KEY_IMAGE_NAME = "img_name";
		public static final String KEY_IMAGE_SIZE = "img_size";
		public static final String KEY_NOTIFICATION_NUM = "num";
		public static final String KEY_USER_INFO = "user_info";
		public static final String KEY_BIRTHDAY = "birthday";
        public static final String KEY_BAOMI = "baomi";
		public static final String KEY_ACCESS_TOKEN = "access_token";
		public static final String KEY_REFRESH_TOKEN = "refresh_token";
		public static final String KEY_OPEN_ID = "open_id";
		public static final String KEY_PHONE = "phone";

	}

	/**
	 * These are keys for values passed between screens; only the string has to match between the
	 * sender and the receiver.
	 */
	public interface INTENT {
		public static final String KEY_OPERATION_SUCCESS = "KEY_OPERATION_SUCCESS";
		public static final String KEY_TITLE = "title_id";
		public static final String KEY_DESC = "KEY_DESC";
		public static final String KEY_CONTENT = "KEY_CONTENT";
		public static final String KEY_ALERT_LEFT = "alert_left";
		public static final String KEY_ALERT_RIGHT = "alert_right";
		public static final String KEY_WEB_URL = "web_url";
		public static final String KEY_ONLY_VIDEO = "KEY_PHONE";
		public static final String KEY_PHONE = "KEY_PHONE";
		public static final String KEY_LOGIN_USER = "KEY_LOGIN_USER";
		public static final String KEY_SEX = "KEY_SEX";
		/**
		 * Integer values carried under KEY_SEX use 0 to 2, the same numbers as the picker types
		 * below, so a value must never be read under the other key.
		 */
		public static final int KEY_SEX_MAN = 0;
		public static final int KEY_SEX_FEMALE = 1;
		public static final int KEY_SEX_OTHERS = 2;

		public static final String KEY_PICKER_TYPE = "KEY_PICKER_TYPE";
		/**
		 * Values for KEY_PICKER_TYPE, choosing whether the picker shows a city, a birth date or
		 * sex.
		 */
		public static final int KEY_PICKER_TYPE_CITY = 0;
		public static final int KEY_PICKER_TYPE_BIRTH = 1;
		public static final int KEY_PICKER_TYPE_SEX = 2;

		public static final String KEY_CITY = "KEY_CITY";
		/**
		 * The birth date travels as three separate extras, year, month and day, rather than as one
		 * value.
		 */
		public static final String KEY_BIRTH_YEAR = "KEY_BIRTH_YEAR";
		public static final String KEY_BIRTH_MONTH = "KEY_BIRTH_MONTH";
		public static final String KEY_BIRTH_DAY = "KEY_BIRTH_DAY";
		public static final String KEY_CATEGORY_ID = "KEY_CATEGORY_ID";
		public static final String YIGE_USER = "YIGE_USER";
		public static final String YIGE_SHARE = "YIGE_SHARE";
		public static final String KEY_IMAGE_URL = "KEY_IMAGE_URL";
		public static final String KEY_IMAGE_PATHS = "KEY_IMAGE_PATHS";
		public static final String KEY_IMAGE_NUM = "KEY_IMAGE_NUM";
		public static final int KEY_ACTIVITY_RESULT = 0;
		public static final String KEY_YIGE_PUBLISH_VIDEO = "KEY_YIGE_PUBLISH_VIDEO";
	}
}

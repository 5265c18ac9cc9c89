/*
 * Sets up the app process on start: helper singletons, the Fresco image pipeline, and static logo,
 * name and package values, then restores the saved login user. The login state is one static field
 * that every static method reads or changes. login saves the user as JSON under KEY_LOGIN_USER and
 * sets DataCenter's auth_token parameter, and logout clears both and restarts the app. As a
 * UserLoginManager listener, onLogin stores the user, asks for its profile and passes the parsed
 * user to UserLoginManager.onUserChange, while onDataChange saves any user it receives through
 * setUserInfo.
 */
package com.peltavex.yige;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.MemoryChunkType;
import com.peltavex.yige.data.DataCenter;
import com.peltavex.yige.data.YigeConstants;
import com.peltavex.yige.data.YigeList;
import com.peltavex.yige.data.YigeLoginUser;
import com.peltavex.yige.data.YigeResponse;
import com.peltavex.yige.data.YigeUser;
import com.peltavex.yige.data.YigeVideo;
import com.peltavex.yige.manager.LocalOperationManager;
import com.peltavex.yige.manager.UserLoginManager;
import com.peltavex.yige.ui.base.BaseActivity;
import com.peltavex.yige.ui.base.BaseApplication;
import com.peltavex.yige.utils.AliyunOSS;
import com.peltavex.yige.utils.DpSpDip2Px;
import com.peltavex.yige.utils.FontUtils;
import com.peltavex.yige.utils.GsonUtils;
import com.peltavex.yige.utils.ImageUtils;
import com.peltavex.yige.utils.IntentUtils;
import com.peltavex.yige.utils.NetUtils;
import com.peltavex.yige.utils.PreferenceUtils;
import com.peltavex.yige.utils.ToastUtils;

import org.json.JSONObject;

public class YiGeApplication extends BaseApplication implements YigeConstants, UserLoginManager.OnUserChangeListener {

    /**
     * Assigned in onCreate, and getAppVersion reads it, so that method can only run after the
     * application has started.
     */
    public static Context context;
    public static Bitmap logo;
    public static byte[] logoByte;
    public static String appName;
    public static String packageName;
    public static Drawable logoDrawable;

    public static int getScreenWidth() {
        return mScreenWidth;
    }

    public static int getScreenHeight() {
        return mScreenHeight;
    }

    // 从推送启动标识
    public static boolean launchFromNotification = false;

    @Override
    public void onCreate() {
        super.onCreate();

        context = this;

        DpSpDip2Px.init(this);
        DataCenter.init(this);
        ImageUtils.init(this);
        ToastUtils.init(this);
        PreferenceUtils.init(this);
        // Fresco's Java memory chunks and transcoder: its native libraries need not be loadable.
        Fresco.initialize(this, ImagePipelineConfig.newBuilder(this).setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY)
                .experiment().setNativeCodeDisabled(true).build());
        AliyunOSS.init(this);
        // Must come after PreferenceUtils.init and DataCenter.init, because the restore reads
        // preferences and login adds a DataCenter parameter.
        YiGeApplication.readLoginUserFromCache();
        UserLoginManager.init(this);
        FontUtils.init(this);

        logoDrawable = getResources().getDrawable(R.drawable.logo);
        // The cast needs R.drawable.logo to be a bitmap resource, and the bitmap is then turned
        // into bytes for logoByte.
        logo = ((BitmapDrawable) getResources().getDrawable(R.drawable.logo)).getBitmap();
        logoByte = ImageUtils.Bitmap2Bytes(logo);

        appName = getString(R.string.app_name);
        packageName = getPackageName();

        // Checked once at startup and stored in the field inherited from BaseApplication.
        isNetOk = NetUtils.isNetOK();

        UserLoginManager.addListener(this);
    }

    // 获取版本号
    public static String getAppVersion() {
        // Returned unchanged when the package lookup throws NameNotFoundException.
        String ver = "1.0";
        try {
            PackageManager manager = context.getPackageManager();
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            ver = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return ver;
    }

    // ----登录信息-----

    static YigeLoginUser user = null;

    public static boolean isLogin() {
        return user != null;
    }

    // 验证用户合法性
    public static boolean checkUserState(Context context) {
        // Checks run in order: a missing user goes to login, and a user with incomplete
        // registration goes to info editing with a toast. Only a complete user gives true.
        if (user == null) {
            IntentUtils.jumpToLoginActivity(context, null);
            return false;
        } else if (!user.completeRegister()) {
            IntentUtils.jumpToInfoEditActivity(context, null);
            ToastUtils.toast(R.string.please_complete_info_first);
            return false;
        } else {
            return true;
        }
    }

    public static YigeLoginUser getLoginUser() {
        return user;
    }

    public static void login(YigeLoginUser user) {
        YiGeApplication.user = user;
        // This JSON is what readLoginUserFromCache parses on the next start.
        PreferenceUtils.set("KEY_LOGIN_USER", GsonUtils.toString(user));
        DataCenter.addCommonParameter("auth_token", user.getAuth_token());
    }

    public static void logout() {
        user = null;
        // The token is overwritten with an empty value, not removed, so requests still carry the
        // parameter.
        DataCenter.addCommonParameter("auth_token", "");
        PreferenceUtils.set("KEY_LOGIN_USER", "");
        LocalOperationManager.clearCache();
        BaseActivity.restartApp();
    }

    public static void readLoginUserFromCache() {
        try {
            // Any exception from reading, parsing or logging in is printed and swallowed, so
            // onCreate goes on.
            String usrStr = (String) PreferenceUtils.get("KEY_LOGIN_USER");
            YigeLoginUser user = GsonUtils.getData(usrStr, YigeLoginUser.class);
            YiGeApplication.login(user);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing when logged out. Otherwise it swaps in the new profile and calls login again,
     * so the saved JSON and the token stay current.
     */
    public static void setUserInfo(YigeUser userInfo) {
        if (user != null) {
            user.setUser(userInfo);
            YiGeApplication.login(user);
        }
    }

    public static boolean isTheSameUser(YigeUser user) {
        if (YiGeApplication.user != null && YiGeApplication.user.getUser() != null) {
            // Matches on uid alone. For example, a logged-in uid of 42 and an argument with uid 42
            // give true.
            if (YiGeApplication.user.getUser().getUid() == user.getUid()) {
                return true;
            }
        }
        return false;
    }

    public static boolean isTheSameUser(int uid) {
        if (YiGeApplication.user != null && YiGeApplication.user.getUser() != null) {
            if (YiGeApplication.user.getUser().getUid() == uid) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onLogin(YigeLoginUser user) {
        YiGeApplication.login(user);

        // 更新数据
        DataCenter.getUserProfile(user.getUid(), "0", new DataCenter.DataHandler(null) {

            @Override
            public void onDataLoadSuccess(YigeResponse response) {
                @SuppressWarnings("unchecked")
                YigeList<YigeVideo> list = (YigeList<YigeVideo>) response.getData().getData();
                JSONObject arrayData = list.getAdditional();
                YigeUser user = GsonUtils.getData(arrayData.optJSONObject("user_info"), YigeUser.class);
                // Keeps the raw JSON next to the parsed fields.
                user.setJson(arrayData.optJSONObject("user_info"));
                UserLoginManager.onUserChange(user);
            }
        });
        // Runs as soon as the request is sent, without waiting for the callback.
        BaseActivity.restartApp();
    }

    @Override
    public void onDataChange(YigeUser user) {
        YiGeApplication.setUserInfo(user);
    }
}

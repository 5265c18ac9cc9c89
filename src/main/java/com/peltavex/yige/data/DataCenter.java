/*
 * Wraps the app's server calls. Each public method builds a form map from a fresh copy of the
 * shared common parameters, adds its own fields, and passes the map with a payload class to
 * getData. getData posts the map through the single Volley queue that init must create first. It
 * parses the reply into a YigeResponse of that class and posts it to the caller's Handler as a
 * success, fail or error message. Replies for URLs in cacheList are stored in LocalDataCache under
 * a hash of URL plus parameters, and a stored reply stands in when a request fails. DataHandler
 * turns those messages back into three callbacks.
 */
package com.peltavex.yige.data;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.peltavex.yige.R;
import com.peltavex.yige.YiGeApplication;
import com.peltavex.yige.ui.base.BaseApplication;
import com.peltavex.yige.ui.base.SafeActivityHandler;
import com.peltavex.yige.utils.DeviceUtils;
import com.peltavex.yige.utils.LocalDataCache;
import com.peltavex.yige.utils.ToastUtils;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public class DataCenter implements YigeConstants {

    /**
     * URLs whose parsed replies are written to LocalDataCache. A listed URL that has a stored
     * entry may also be requested while the network is down. Matching is by exact string, so a URL
     * with a query string appended never matches.
     */
    public static List<String> cacheList = new ArrayList<String>();

    static {
        cacheList.add(URL.URL_VideoList);
        cacheList.add(URL.URL_VideoDetail);
        cacheList.add(URL.URL_UserProfile);
        cacheList.add(URL.URL_UserFollows);
        cacheList.add(URL.URL_UserFans);
        cacheList.add(URL.URL_UserFollowTags);
        cacheList.add(URL.URL_VideoCategoryList);
    }

    private DataCenter() {

    }

    private static RequestQueue queue;

    /**
     * Must run before any request method, since getData adds straight to this queue and would
     * throw on a null queue. Calling it again replaces the queue with a new one.
     */
    public static void init(Context context) {
        queue = Volley.newRequestQueue(context);
        queue.start();
        VolleyLog.DEBUG = true;
    }
    /*****Start 进入**********************************************************************************/
    public static void getVerifyCode(String mobile,Handler handler) {
        // getCommonMap returns a copy, so fields added here stay within this one request. The
        // class argument is what YigeResponse is built with for parsing the payload.
        Map<String, String> map = getCommonMap();
        map.put("mobile", mobile);
        getData(URL.URL_VerifyCode, map, Map.class, handler);
    }
    //请求找回密码验证码
    public static void getFindPwdVerifyCode(String mobile,Handler handler) {
        Map<String, String> map = getCommonMap();
        map.put("mobile", mobile);
        getData(URL.URL_FindPWD_VerifyCode, map, Map.class, handler);
    }
    /**
     * 检验手机 短信 验证码
     */
    public static void checkFindPwdVerifyCode(String phone,String verifyCode,Handler handler){
        Map<String, String> map = getCommonMap();
        map.put("mobile", phone);
        map.put("code", verifyCode);
        getData(URL.URL_FindPWD_CheckCode, map, Map.class, handler);
    }
    //重置密码
    public static void resetPwd(String token,String password,Handler handler) {
        Map<String, String> map = getCommonMap();
        map.put("rs_token", token);
        map.put("password", password);
        getData(URL.URL_FindPWD_ResetPwd, map, Map.class, handler);
    }
    public static void checkVerifyCode(String phone, String verifyCode, Handler handler){
        Map<String, String> map = getCommonMap();
        map.put("phone", phone);
        map.put("verify_code", verifyCode);
        getData(URL.URL_CheckVerifyCode, map, Map.class, handler);
    }
    public static void regMobile(String phone, String password, String verifyCode, Handler handler){
        Map<String, String> map = getCommonMap();
        map.put("phone", phone);
        map.put("password", password);
        map.put("verify_code", verifyCode);
        // Registration and all three login calls pass YigeLoginUser.class, so their payload is
        // parsed as that type.
        getData(URL.URL_MobileReg, map, YigeLoginUser.class, handler);
    }

    public static void regInfo(String userName, String birthday, boolean secret, String city, int imgId, int gender, Handler handler){
        Map<String, String> map = getCommonMap();
        map.put("username", userName);
        map.put("birthday", birthday);
        // The boolean goes out as 1 or 0; for example, secret true gives baomi=1.
        map.put("baomi", (secret ? 1 : 0) + "");
        map.put("city", city);
        map.put("imgId", imgId+"");
        map.put("gender", gender+"");

        getData(URL.URL_RegStep2, map, String.class, handler);
    }

    public static void setUserInfo(String userName, String birthday, boolean secret, String city, String imgId, int gender, String qianming, Handler handler){
        Map<String, String> map = getCommonMap();
        map.put("name", userName);
        map.put("birthday", birthday);
        map.put("baomi", (secret ? 1 : 0) + "");
        map.put("city", city);
        map.put("imgId", imgId+"");
        map.put("gender", gender+"");
        map.put("qianming", qianming);

        getData(URL.URL_UserSetInfo, map, String.class, handler);
    }

    public static void uploadImage(String imageName, long imageSize, Handler handler){
        Map<String, String> map = getCommonMap();
        map.put("type", "2");
        map.put("img_name", imageName);
        map.put("img_size", imageSize + "");

        getData(URL.URL_UploadImage, map, YigeImage.class, handler);
    }

    public static void loginMobile(String mobile, String password, Handler handler){
        Map<String, String> map = getCommonMap();
        map.put("mobile", mobile);
        map.put("password", password);

        getData(URL.URL_MobileLogin, map, YigeLoginUser.class, handler);
    }

    public static void loginWeibo(String open_id, String weiboToken, long expire, String refreshToken, String userInfo, Handler handler) {
        Map<String, String> map = getCommonMap();
        map.put("access_token", weiboToken);
        map.put("expire", expire+"");
        map.put("refresh_token", refreshToken);
        map.put("open_id", open_id);
        map.put("user_info", userInfo);

        getData(URL.URL_WeiboLogin, map, YigeLoginUser.class, handler);
    }

    public static void loginWeiXin(String open_id, String weixinToken, int expire, String userInfo, Handler handler) {
        Map<String, String> map = getCommonMap();
        map.put("access_token", weixinToken);
        map.put("expire", expire+"");
        map.put("open_id", open_id);
        map.put("user_info", userInfo);

        getData(URL.URL_WeixinLogin, map, YigeLoginUser.class, handler);
    }

    /*****End 进入**********************************************************************************/

    /***** Start 视频相关接口***********************************************************************/

    public static void getVideoList(String stamp, int numPage,String type, Handler handler) {
        Map<String, String> map = getCommonMap();
        map.put("stamp", stamp);
        map.put("num", numPage + "");
        map.put("type", type);
        getData(URL.URL_VideoList, map, YigeVideo.class, handler);
    }

    /**
     * Uses the same URL as getVideoList, with a tag field in place of type. The cache key includes
     * the parameters, so the two only share an entry when every field matches.
     */
    public static void getTagVideoList(String stamp, int numPage,String tag, Handler handler) {
        Map<String, String> map = getCommonMap();
        map.put("stamp", stamp);
        map.put("num", numPage + "");
        map.put("tag", tag);
        getData(URL.URL_VideoList, map, YigeVideo.class, handler);
    }
    public static void getVideoDetail(int vid, Handler handler) {
        Map<String, String> map = getCommonMap();
        map.put("vid", vid + "");
        getData(URL.URL_VideoDetail, map, YigeVideo.class, handler);
    }

    public static void doZan(int vid, Handler handler) {
        Map<String, String> map = getCommonMap();
        map.put("vid", vid + "");
        getData(URL.URL_VideoZan, map, Map.class, handler);
    }

    public static void cancelZan(int vid, Handler handler) {
        Map<String, String> map = getCommonMap();
        map.put("vid", vid + "");
        getData(URL.URL_VideoCancelZan, map, Map.class, handler);
    }

    public static void doComment(int vid, int commentId, String content, Handler handler) {
        Map<String, String> map = getCommonMap();
        map.put("vid", vid + "");
        // -1 leaves the commentId field out of the request. Any other value, 0 included, is sent.
        if (commentId != -1) {
            map.put("commentId", commentId + "");
        }
        map.put("comment", content + "");
        getData(URL.URL_Comment, map, Map.class, handler);
    }

    public static void cancelComment(int commentId, Handler handler) {
        Map<String, String> map = getCommonMap();
        map.put("comment_id", commentId + "");
        getData(URL.URL_CancelComment, map, Map.class, handler);
    }
    /***** End 视频相关接口***********************************************************************/
    /***** Start 用户相关接口***********************************************************************/
    //关注和取消用户
    public static void doFollowUser(int uid,Handler handler){
        Map<String, String> map = getCommonMap();
        map.put("uid2", uid + "");
        getData(URL.URL_FollowUser,map,Map.class,handler);
    }

    public static void cancelFollowUser(int uid,Handler handler){
        Map<String, String> map = getCommonMap();
        map.put("uid2", uid + "");
        getData(URL.URL_UnfollowUser,map,Map.class,handler);
    }
    //关注和取消话题
    public static void doFollowTag(int tagId,Handler handler){
        Map<String, String> map = getCommonMap();
        map.put("tagid", tagId + "");
        getData(URL.URL_FollowTag,map,Map.class,handler);
    }
    public static void cancelFollowTag(int tagId,Handler handler){
        Map<String, String> map = getCommonMap();
        map.put("tagid", tagId + "");
        getData(URL.URL_UnFollowTag,map,Map.class,handler);
    }
    //获取用户主页信息
    public static void getUserProfile(int uid,String stamp,Handler handler){
        Map<String, String> map = getCommonMap();
        map.put("uid", uid + "");
        map.put("stamp", stamp + "");
        // The profile reply is parsed with YigeVideo.class as its payload type, not a user class.
        getData(URL.URL_UserProfile, map, YigeVideo.class, handler);
    }
    //获取粉丝列表
    public static void getUserFans(int uid,String stamp,Handler handler){
        Map<String, String> map = getCommonMap();
        map.put("uid", uid + "");
        map.put("stamp", stamp + "");
        // Fans and follows ask for 20 entries per call.
        map.put("num", "20");
        getData(URL.URL_UserFans, map, YigeUser.class, handler);
    }

    //获取关注的列表
    public static void getUserFollow(int uid,String stamp,Handler handler){
        Map<String, String> map = getCommonMap();
        map.put("uid", uid + "");
        map.put("stamp", stamp + "");
        map.put("num", "20");
        getData(URL.URL_UserFollows, map, YigeUser.class, handler);
    }
    //获取关注的话题
    public static void getUserTags(int uid,String stamp,Handler handler){
        Map<String, String> map = getCommonMap();
        map.put("uid", uid + "");
        map.put("stamp", stamp + "");
        // A count of 1000 asks for the followed tags in one call rather than in pages of 20.
        map.put("num", "1000");
        getData(URL.URL_UserFollowTags, map, YigeTag.class, handler);
    }

    /**
     * Sends only the common parameters.
     */
    public static void getMyNotificationNum(Handler handler){
        Map<String, String> map = getCommonMap();
        getData(URL.URL_NOTIFICATION_NUM, map, Map.class, handler);
    }

    /***** Start 插件 ***********************************************************************/

    //获取视频分类
    public static void getVideoCategoryList(Handler handler){
        Map<String, String> map = getCommonMap();
        getData(URL.URL_VideoCategoryList, map, YigeVideoCategory.class, handler);
    }

    public static void getVideoModelList(Handler handler){
        Map<String, String> map = getCommonMap();
        getData(URL.URL_VideoOptimize, map, YigeVideoModel.class, handler);
    }

    public static void getRecommendTagList(Handler handler){
        Map<String, String> map = getCommonMap();
        getData(URL.URL_TagRecommend, map, YigeTag.class, handler);
    }

    //用户认证申请
    public static void doUserAuthRequest(String shopUrl,String location,Handler handler){
        Map<String, String> map = getCommonMap();
        map.put("city", location);
        map.put("shop_url", shopUrl);
        getData(URL.URL_UserAuthRequest, map, Map.class, handler);
    }

    /***** Start 绑定手机**********************************************************************************/
    public static void bindMobile(String phone, String password,String verifyCode, Handler handler){
        Map<String, String> map = getCommonMap();
        map.put("phone", phone);
        map.put("password", password);
        map.put("verify_code",verifyCode);
        getData(URL.URL_BindMobile, map, Map.class, handler);
    }
    /*****END 绑定手机**********************************************************************************/
    /*****Start 手机联系人**********************************************************************************/
    public static void getContactsState(List<YigePhoneContact> contacts, Handler handler){
        Map<String, String> map = getCommonMap();

        // Builds a JSON array of [name, phone] pairs by hand, with JSONObject.quote escaping and
        // double-quoting each string. For example, two contacts give [["a", "1"],["b", "2"]], and
        // an empty list gives [].
        String contactStr = "";

        for (YigePhoneContact contact: contacts){
            if(!TextUtils.isEmpty(contactStr)){
                contactStr += ",";
            }
            contactStr += String.format("[%s, %s]", JSONObject.quote(contact.name), JSONObject.quote(contact.phone));
        }

        map.put("contacts", String.format("[%s]", contactStr));
        getData(URL.URL_CONTACTS, map, YigePhoneContact.class, handler);
    }
    /*****End 手机联系人**********************************************************************************/
    /*****Start 发布相关接口**********************************************************************************/

    public static void publishVideo(YigePublishVideo video, Map<String,String> uploadMap, Handler handler) {
        Map<String, String> map = getCommonMap();
        // Copies uploadMap so the removals below leave the caller's map unchanged. The map is read
        // as local path to uploaded name: the video and cover entries are taken out for their own
        // fields, and every name left over goes into img_names.
        Map<String,String> uploadFileMap = new HashMap<String, String>(uploadMap);

        map.put("desc" , video.desc);
        map.put("type" , "1");
        map.put("video_name", uploadFileMap.remove(video.videoPath));
        map.put("cover", uploadFileMap.remove(video.videoCover));

        if (video.videoModel != null) {
            map.put("bid", video.videoModel.id);
        }

        if (video.videoCategory != null) {
            map.put("category_id", video.videoCategory.cid);
        }

        if (video.goodsInfo != null) {
            map.put("product_image", video.goodsInfo.icon);
            map.put("product_name", video.goodsInfo.name);
            map.put("buy_link", video.goodsInfo.link);
            map.put("price", video.goodsInfo.price);

        }

        String paramTag = "";

        for (String tag : video.tags) {
            if (!TextUtils.isEmpty(paramTag)) {
                paramTag += "&";
            }
            // Tags go into the URL as repeated tags[]= pairs, each URL-encoded; for tags a and b
            // the string is tags[]=a&tags[]=b.
            paramTag += "tags[]=" + URLEncoder.encode(tag);
        }

        String paramImg = "";

        // Joins the remaining upload names with commas, and img_names is empty when none are left.
        // Their order is the HashMap's iteration order.
        for (String img : uploadFileMap.values()) {
            if(TextUtils.isEmpty(paramImg)){
                paramImg = img;
            }else {
                paramImg = paramImg + "," + img;
            }
        }

        map.put("img_names", paramImg);

        // Every field, the common ones included, travels in the query string. getData gets null
        // params, so the POST body is empty. This URL is not in cacheList, so the reply is never
        // cached.
        String url = URL.URL_PublishVideo + "?" + paramTag + "&" + getQueryString(map);

        getData(url, null, Map.class, handler);
    }

    /*****End 发布相关接口**********************************************************************************/

    public static <T> void getData(final String url,
                                   final Map<String, String> params, final T cls,
                                   final Handler mHandler) {

        // The cache key is the decimal hash of the URL followed by the parameters as JSON text.
        // The common fields, auth_token among them, are part of it, so entries differ per token
        // and per device.
        final String key = (url + (params == null ? "" : new JSONObject(params).toString())).hashCode()+"";

        final boolean cache = cacheList.contains(url);

        // While offline, the request is dropped with a toast and the handler gets no message. The
        // exception is a cacheable URL with a stored entry: that request is still queued so its
        // error can be answered from the cache.
        if (!BaseApplication.isNetOk() && !(cache && LocalDataCache.getCache(key) != null)) {
            ToastUtils.toast(R.string.net_error);
            return;
        }

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // With a null handler the error is dropped silently.
                if (mHandler != null) {
                    Message msg = Message.obtain();

                    // fall back to the cached response if one exists
                    JSONObject json = LocalDataCache.getCache(key);
                    if (json == null) {
                        msg.what = MSG.MSG_DATA_LOAD_ERROR;
                        msg.obj = error;
                    }else {
                        // A cached reply is reported as success without checking its status code,
                        // and the VolleyError is discarded. The raw Class cast lets the unbounded
                        // T serve as the payload type.
                        YigeResponse<T> response = new YigeResponse<T>((Class)cls);
                        response.parse(json);
                        msg.obj = response;
                        msg.what = MSG.MSG_DATA_LOAD_SUCCESS;
                    }

                    mHandler.sendMessage(msg);
                }
            }
        };

        Response.Listener<String> listener = new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                try{
                    if (mHandler != null) {
                        // If the reply begins with this fixed text, every occurrence of it is
                        // removed so that the JSON after it can be parsed.
                        if(response.startsWith("用户名称 不能为空")){
                            response = response.replace("用户名称 不能为空", "");
                        }

                        // If parsing throws, the exception is printed and the handler gets what=3
                        // with it as a VolleyError; nothing is cached. With a null handler the
                        // response is ignored and not cached either.
                        JSONObject json = new JSONObject(response);
                        YigeResponse<T> data = new YigeResponse<T>((Class)cls);
                        data.parse(json);

                        Message msg = Message.obtain();
                        msg.obj = data;

                        // Only a status equal to CODE.FAIL gives the fail message; every other
                        // code counts as success.
                        if (data.getBstatus().getCode() == CODE.FAIL) {
                            msg.what = MSG.MSG_DATA_LOAD_FAIL;
                        } else {
                            msg.what = MSG.MSG_DATA_LOAD_SUCCESS;
                        }

                        mHandler.sendMessage(msg);

                        // The reply is stored for any status, fail included, and only after the
                        // message has gone out.
                        if (cache){
                            LocalDataCache.cache(key, json);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // mHandler is non-null here, because all the code that can throw sits inside
                    // the null check.
                    mHandler.sendMessage(mHandler.obtainMessage(MSG.MSG_DATA_LOAD_ERROR, new VolleyError(e)));
                }
            }
        };

        StringRequest request = new StringRequest(Request.Method.POST, url,
                listener, errorListener) {

            @Override
            protected Map<String, String> getParams()
                    throws AuthFailureError {

                // Volley reads the form body here. Null values are collected first and removed in
                // a second loop, since removing them while iterating the key set would throw
                // ConcurrentModificationException. This edits the caller's map in place.
                if(params != null){
                    Set<String> keySet = params.keySet();
                    List<String> keyToDelete = new ArrayList<String>();

                    for(String key:keySet){
                        if(params.get(key) == null){
                            keyToDelete.add(key);
                        }
                    }

                    for(String key:keyToDelete){
                        params.remove(key);
                    }

                    return params;
                }

                // Null params, as from publishVideo, give an empty body.
                return new HashMap<String, String>();
            }
        };

        // Needs init to have set queue. The reply callbacks then reach the handler through Message
        // objects.
        queue.add(request);
    }

    /**
     * Shared defaults, built once on first use. Requests get copies, while addCommonParameter and
     * addCommonParameters edit this map directly, so every later request carries the change.
     */
    static Map<String, String> commonMap;

    /**
     * Returns a new HashMap on each call, so callers may add fields freely. The defaults are read
     * only once, so later changes to locale or app version are not picked up.
     */
    public static Map<String, String> getCommonMap() {
        Map<String, String> map = new HashMap<String, String>();
        if (commonMap == null) {
            commonMap = new HashMap<String, String>();
            commonMap.put("lang", Locale.getDefault().getLanguage());
            commonMap.put("os", Build.VERSION.SDK_INT + "");
            commonMap.put("platform", "Android");
            commonMap.put("UUID", DeviceUtils.getUUid());
            commonMap.put("version", YiGeApplication.getAppVersion());
            // auth_token starts empty and is replaced through addCommonParameter. Anything added
            // there goes out with every later request.
            commonMap.put("auth_token", "");
        }
        map.putAll(commonMap);
        return map;
    }

    /**
     * Merges the given entries into the shared defaults, replacing keys of the same name. Maps
     * already built for earlier requests keep their old copies.
     */
    public static void addCommonParameters(Map<String, String> map ){
        if (DataCenter.commonMap == null) {
            getCommonMap();
        }
        commonMap.putAll(map);
    }

    /**
     * Sets one shared default, such as auth_token, creating the defaults first if needed.
     */
    public static void addCommonParameter(String key,String value ){
        if (DataCenter.commonMap == null) {
            getCommonMap();
        }
        commonMap.put(key,value);
    }

    /**
     * Joins entries as key=value with &, URL-encoding values but not keys; a null value drops its
     * pair. For example, {a: "x y"} gives a=x+y. The order follows the map's iteration.
     */
    public final static String getQueryString(Map<String, String> params) {
        StringBuffer query = new StringBuffer();
        for (String key : params.keySet()) {
            if (!TextUtils.isEmpty(query)) {
                query.append("&");
            }
            String value = params.get(key);
            if (value != null) {
                query.append(key).append("=").append(URLEncoder.encode(value));
            }
        }
        return query.toString();
    }

    /**
     * Handler base for screens. Each of the three message kinds from getData arrives in its
     * matching hook, which subclasses override; the default hooks do nothing.
     */
    public static class DataHandler extends SafeActivityHandler {

        public DataHandler(Activity activity) {
            super(activity);
        }

        // what: 1 = success, 2 = fail, 3 = error
        @Override
        public void handleMessage(Message msg) {
            // An exception thrown inside a hook, a failed cast included, is caught and dropped, so
            // it does not propagate out of handleMessage.
            if (msg.what == MSG.MSG_DATA_LOAD_SUCCESS) {
                try{
                    onDataLoadSuccess((YigeResponse) msg.obj);
                }catch (Exception e){}
            } else if (msg.what == MSG.MSG_DATA_LOAD_FAIL) {
                try{
                    onDataLoadFail((YigeResponse) msg.obj);
                }catch (Exception e){}
            } else if (msg.what == MSG.MSG_DATA_LOAD_ERROR){
                try{
                    onDataLoadError((VolleyError) msg.obj);
                }catch (Exception e){}
            }
        }

        public void onDataLoadSuccess(YigeResponse data) {

        }

        public void onDataLoadFail(YigeResponse data) {

        }

        public void onDataLoadError(VolleyError error) {

        }
    }
}

/*
 * Holds the app key, OAuth redirect page and scope that WeiboShare passes to the Weibo SDK, plus
 * the app secret.
 */
package com.peltavex.yige.share.weibo;

public interface WeiboConstants {
    /** 应用的APP_KEY */
    final static String APP_KEY = "YOUR_WEIBO_APP_KEY";
    /** 应用的回调页 */
    final static String REDIRECT_URL = "https://api.weibo.com/oauth2/default.html";
    /**
     * 应用申请的高级权限 
     */
    final static String SCOPE =       
            "";
    final static String APP_SECRET = "YOUR_WEIBO_APP_SECRET";
}

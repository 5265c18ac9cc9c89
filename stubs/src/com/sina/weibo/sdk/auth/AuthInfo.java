// Stand-in for the Sina Weibo SDK (3.x API): the app's registration for sign-in. The stand-in
// signs in without checking it.
package com.sina.weibo.sdk.auth;

import android.content.Context;

public class AuthInfo {
    public AuthInfo(Context context, String appKey, String redirectUrl, String scope) {
    }
}

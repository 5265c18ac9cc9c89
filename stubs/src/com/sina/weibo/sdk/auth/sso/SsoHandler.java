// Stand-in for the Sina Weibo SDK (3.x API): sign-in. authorize() grants the token of the
// "weibo" account in the stand-ins' accounts file (see com.stubs.StubData) at once.
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;
import com.stubs.StubData;

import org.json.JSONObject;

public class SsoHandler {

    public SsoHandler(Activity activity, AuthInfo authInfo) {
    }

    public void authorize(WeiboAuthListener listener) {
        JSONObject account = StubData.account("weibo");
        if (account == null) {
            listener.onWeiboException(new WeiboException("no weibo account"));
            return;
        }
        Bundle values = new Bundle();
        values.putString("uid", account.optString("uid"));
        values.putString("access_token", account.optString("access_token"));
        values.putString("refresh_token", account.optString("refresh_token"));
        values.putString("expires_in", account.optString("expires_in"));
        listener.onComplete(values);
    }

    /** authorize() answers at once, so no sign-in result comes back through the activity. */
    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
    }
}

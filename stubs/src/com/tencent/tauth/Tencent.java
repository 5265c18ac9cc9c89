// Stand-in for the QQ SDK (Tencent Open API): login() grants the session of the "qq" account in the
// stand-ins' accounts file (see com.stubs.StubData); each share is kept in SHARED and answered ret 0.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.stubs.StubData;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Tencent {

    /** The parameters of every share, oldest first. */
    public static final List<Bundle> SHARED = new ArrayList<Bundle>();

    private String accessToken;
    private long expiresTime;

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent();
    }

    public boolean isSessionValid() {
        return accessToken != null && System.currentTimeMillis() < expiresTime;
    }

    /** Answers {openid, access_token, expires_in} from the account file; returns 0, or -1 without an account. */
    public int login(Activity activity, String scope, IUiListener listener) {
        JSONObject account = StubData.account("qq");
        if (account == null) {
            listener.onError(new UiError(-1, "no qq account"));
            return -1;
        }
        accessToken = account.optString("access_token");
        expiresTime = System.currentTimeMillis() + account.optLong("expires_in") * 1000;
        listener.onComplete(account);
        return 0;
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        SHARED.add(params);
        listener.onComplete(new JSONObject(Collections.singletonMap("ret", 0)));
    }
}

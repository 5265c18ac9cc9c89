// Stand-in for the Sina Weibo SDK (3.x API): the share API. With the Weibo app
// "installed" (system property stubs.weibo.installed, default true) each request is kept in SENT and
// answered with ERR_OK by reopening the sending activity, as the Weibo app does.
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.stubs.StubData;

import java.util.ArrayList;
import java.util.List;

public class WeiboShareSDK {

    /** Every request handed to the Weibo app, oldest first. */
    public static final List<BaseRequest> SENT = new ArrayList<BaseRequest>();

    private static final String EXTRA_TRANSACTION = "stub.weibo.transaction";
    private static final String EXTRA_ERR_CODE = "stub.weibo.errCode";

    public static IWeiboShareAPI createWeiboAPI(Context context, String appKey) {
        return new IWeiboShareAPI() {
            @Override
            public boolean registerApp() {
                return StubData.installed("weibo");
            }

            @Override
            public boolean sendRequest(Activity activity, BaseRequest request) {
                if (!StubData.installed("weibo")) {
                    return false;
                }
                SENT.add(request);
                activity.startActivity(new Intent(activity, activity.getClass())
                        .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                        .putExtra(EXTRA_TRANSACTION, request.transaction)
                        .putExtra(EXTRA_ERR_CODE, BaseResponse.ERR_OK));
                return true;
            }

            @Override
            public boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response handler) {
                if (intent == null || !intent.hasExtra(EXTRA_ERR_CODE)) {
                    return false;
                }
                BaseResponse response = new BaseResponse();
                response.transaction = intent.getStringExtra(EXTRA_TRANSACTION);
                response.errCode = intent.getIntExtra(EXTRA_ERR_CODE, BaseResponse.ERR_OK);
                handler.onResponse(response);
                return true;
            }
        };
    }
}

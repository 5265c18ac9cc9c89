// Stand-in for the WeChat SDK (old com.tencent.mm.sdk API): creates the handle. With WeChat "installed"
// (system property stubs.weixin.installed, default true) each request is kept in SENT and answered by
// starting the app's <package>.wxapi.WXEntryActivity, as WeChat does: a sign-in gets the code of the
// "weixin" account in the stand-ins' accounts file (see com.stubs.StubData), a share gets ERR_OK.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.stubs.StubData;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Imitates the WeChat handle with no WeChat app behind it: sendReq answers at once by starting
 * WXEntryActivity itself, while real WeChat answers only after the user acts in its own app.
 */
public class WXAPIFactory {

    /** Every request handed to WeChat, oldest first. */
    public static final List<BaseReq> SENT = new ArrayList<BaseReq>();

    private static final String EXTRA_ERR_CODE = "stub.weixin.errCode";
    private static final String EXTRA_AUTH = "stub.weixin.auth";
    private static final String EXTRA_CODE = "stub.weixin.code";

    public static IWXAPI createWXAPI(final Context context, String appId, boolean checkSignature) {
        return new IWXAPI() {
            @Override
            public boolean registerApp(String appId) {
                // The appId is ignored, so registering succeeds whenever WeChat counts as
                // installed.
                return isWXAppInstalled();
            }

            @Override
            public boolean isWXAppInstalled() {
                return StubData.installed("weixin");
            }

            @Override
            public boolean isWXAppSupportAPI() {
                // No WeChat version is checked here, unlike the real SDK.
                return isWXAppInstalled();
            }

            @Override
            public boolean sendReq(BaseReq req) {
                if (!isWXAppInstalled()) {
                    return false;
                }
                SENT.add(req);
                String pkg = context.getPackageName();
                Intent answer = new Intent().setClassName(pkg, pkg + ".wxapi.WXEntryActivity")
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        .putExtra(EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_OK);
                if (req instanceof SendAuth.Req) {
                    JSONObject account = StubData.account("weixin");
                    answer.putExtra(EXTRA_AUTH, true);
                    if (account == null) {
                        answer.putExtra(EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_AUTH_DENIED);
                    } else {
                        answer.putExtra(EXTRA_CODE, account.optString("code"));
                    }
                }
                context.startActivity(answer);
                return true;
            }

            @Override
            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                if (intent == null || !intent.hasExtra(EXTRA_ERR_CODE)) {
                    return false;
                }
                BaseResp resp;
                if (intent.getBooleanExtra(EXTRA_AUTH, false)) {
                    SendAuth.Resp auth = new SendAuth.Resp();
                    auth.code = intent.getStringExtra(EXTRA_CODE);
                    resp = auth;
                } else {
                    resp = new BaseResp();
                }
                resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_OK);
                handler.onResp(resp);
                return true;
            }
        };
    }
}

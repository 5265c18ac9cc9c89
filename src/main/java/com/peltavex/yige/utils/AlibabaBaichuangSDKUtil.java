/*
 * Wraps TradeService. init starts the SDK and logs success, and open passes the URL to
 * TradeService.show inside the given activity.
 */
package com.peltavex.yige.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;

import com.alibaba.sdk.android.trade.TradeService;

/**
 * 阿里百川：初始化后打开商品购买链接
 */
public class AlibabaBaichuangSDKUtil {

    public static void init(Context context, Handler handler) {
        TradeService.init(context, new TradeService.InitCallback() {
            @Override
            public void onSuccess() {
                LogUtil.i("AlibabaBaichuang", "init success");
            }
        });
    }

    public static void open(Activity activity, String url) {
        TradeService.show(activity, url);
    }
}

// Stand-in for the Alibaba Baichuan trade SDK: init() succeeds at once; show() opens the item or
// shop page with an ACTION_VIEW intent once init() has run.
package com.alibaba.sdk.android.trade;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class TradeService {

    public interface InitCallback {
        void onSuccess();
    }

    private static boolean ready;

    public static void init(Context context, InitCallback callback) {
        ready = true;
        callback.onSuccess();
    }

    /** Returns false, showing nothing, before init(). */
    public static boolean show(Activity activity, String url) {
        if (!ready) {
            return false;
        }
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        return true;
    }
}

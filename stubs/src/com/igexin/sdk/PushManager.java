// Stand-in for the Getui push SDK: initialize() registers the app once; no push server is reached.
// A transparent message reaches the app as a broadcast of ACTION_MESSAGE with the payload bytes
// under EXTRA_PAYLOAD, which a run or test sends.
package com.igexin.sdk;

import android.content.Context;
import android.util.Log;

public class PushManager {

    public static final String ACTION_MESSAGE = "com.igexin.sdk.action.MESSAGE";
    public static final String EXTRA_PAYLOAD = "payload";

    private static final PushManager INSTANCE = new PushManager();

    private Context context;

    public static PushManager getInstance() {
        return INSTANCE;
    }

    public void initialize(Context context) {
        if (this.context == null) {
            this.context = context.getApplicationContext();
            Log.i("PushManager", "push registered for " + context.getPackageName());
        }
    }
}

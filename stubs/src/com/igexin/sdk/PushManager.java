// Stand-in for the Getui push SDK: initialize() registers the app once; no push server is reached.
package com.igexin.sdk;

import android.content.Context;
import android.util.Log;

public class PushManager {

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

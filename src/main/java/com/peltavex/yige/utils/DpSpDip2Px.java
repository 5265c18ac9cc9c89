/*
 * Converts pixels to sp using the scaled density cached by init, rounding to the nearest value;
 * init must run first.
 */
package com.peltavex.yige.utils;

import android.content.Context;

public class DpSpDip2Px {

    static float scaledDensity;

    public static void init(Context context) {
        scaledDensity = context.getResources().getDisplayMetrics().scaledDensity;
    }

    public static int px2sp(float px) {
        return (int) (px / scaledDensity + 0.5f);
    }
}

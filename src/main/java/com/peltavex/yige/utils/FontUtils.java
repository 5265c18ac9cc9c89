package com.peltavex.yige.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.TextView;

/**
 * 应用自定义字体 assets/fonts/app_font.ttf
 */
public class FontUtils {

    static Typeface typeface;

    public static void init(Context context) {
        typeface = Typeface.createFromAsset(context.getAssets(), "fonts/app_font.ttf");
    }

    /**
     * Does nothing before init or in the layout editor. A bold or italic text style is kept.
     */
    public static void setTypeFace(TextView view) {
        if (typeface != null && !view.isInEditMode()) {
            Typeface old = view.getTypeface();
            view.setTypeface(typeface, old == null ? Typeface.NORMAL : old.getStyle());
        }
    }
}

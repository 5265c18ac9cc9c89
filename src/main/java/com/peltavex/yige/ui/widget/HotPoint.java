/*
 * A small badge text view: white, centered text on the hotpoint drawable. The styling is set in
 * code, so instances built in code and from XML look the same.
 */
package com.peltavex.yige.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import com.peltavex.yige.R;

/**
 * 新加标红起来的图标
 */
public class HotPoint extends TextView {
    public HotPoint(Context context) {
        this(context, null);
    }

    public HotPoint(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setBackgroundResource(R.drawable.hotpoint);
        setTextColor(0xFFFFFFFF);
    }
}

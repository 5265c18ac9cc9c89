/*
 * A text view that applies the app typeface through FontUtils on construction. Both constructors
 * end in the two-argument one, so XML and code instances match.
 */
package com.peltavex.yige.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.peltavex.yige.utils.FontUtils;

/**
 * 使用自定义的字体
 */
public class SimpleTextView extends TextView {

    public SimpleTextView(Context context) {
        this(context, null);
    }

    public SimpleTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        FontUtils.setTypeFace(this);
    }
}

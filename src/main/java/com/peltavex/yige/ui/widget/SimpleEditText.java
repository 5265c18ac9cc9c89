/*
 * An edit text that applies the app typeface through FontUtils on construction. Both constructors
 * end in the two-argument one, so XML and code instances match.
 */
package com.peltavex.yige.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

import com.peltavex.yige.utils.FontUtils;

public class SimpleEditText extends EditText {
    public SimpleEditText(Context context) {
        this(context, null);
    }

    public SimpleEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        FontUtils.setTypeFace(this);
    }
}

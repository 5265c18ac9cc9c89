/*
 * A SimpleDraweeView subclass that adds no behaviour, only the three standard view constructors,
 * so it can be inflated from XML or built in code.
 */
package com.peltavex.yige.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.facebook.drawee.view.SimpleDraweeView;

/**
 * 用 Fresco 加载图片的 ImageView，ImageUtils.display 对它直接调用 setImageURI
 */
public class SimpleImageView extends SimpleDraweeView {

	public SimpleImageView(Context context) {
		super(context);
	}

	public SimpleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SimpleImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}

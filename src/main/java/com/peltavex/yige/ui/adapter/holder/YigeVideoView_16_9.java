/*
 * A feed video item inflated from the 16:9 layout. After the base setup, its video area is held to
 * a 16:9 ratio.
 */
package com.peltavex.yige.ui.adapter.holder;

import android.content.Context;

import com.peltavex.yige.R;
import com.peltavex.yige.ui.widget.SquareLayoutAttacher;

public class YigeVideoView_16_9 extends YigeVideoView {

	public YigeVideoView_16_9(Context context) {
		super(context, R.layout.item_home_16_9);
	}

	@Override
	public void initView() {
		super.initView();
		// The ratio works out to 16/9, about 1.78.
		SquareLayoutAttacher.attach(videoLayout, 16 * 1.0f / 9f);
	}

}

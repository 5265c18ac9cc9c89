/*
 * A feed video item inflated from the square layout. After the base setup, SquareLayoutAttacher is
 * applied to the video area with its default arguments.
 */
package com.peltavex.yige.ui.adapter.holder;

import android.content.Context;

import com.peltavex.yige.R;
import com.peltavex.yige.ui.widget.SquareLayoutAttacher;

public class YigeVideoView_1_1 extends YigeVideoView {

	public YigeVideoView_1_1(Context context) {
		super(context, R.layout.item_home);
	}

	@Override
	public void initView() {
		super.initView();
		SquareLayoutAttacher.attach(videoLayout);
	}

}

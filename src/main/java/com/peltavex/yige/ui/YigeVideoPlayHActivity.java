/*
 * Plays a video as its parent does, but hides the close button on each resume.
 */
package com.peltavex.yige.ui;

import android.view.View;

public class YigeVideoPlayHActivity extends YigeVideoPlayActivity {

	@Override
	protected void onResume() {
		super.onResume();

		mVideoClose.setVisibility(View.GONE);
	}

}

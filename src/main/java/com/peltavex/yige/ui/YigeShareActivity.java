/*
 * Offers share targets for YigeShare.share and closes once the user has acted. Each target button
 * hands the shared content to the matching SocialActivity method, and Cancel finishes at once.
 */
package com.peltavex.yige.ui;

import android.os.Bundle;
import android.view.View;

import com.peltavex.yige.R;
import com.peltavex.yige.share.SocialActivity;
import com.peltavex.yige.share.YigeShare;

public class YigeShareActivity extends SocialActivity
		implements
			View.OnClickListener {

	View cancelLayout, weiboLayout, weixinLayout, weixinCircleLayout,
			qqLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_share);
		cancelLayout = findViewById(R.id.share_cancel);
		weiboLayout = findViewById(R.id.share_weibo);
		weixinLayout = findViewById(R.id.share_weixin);
		weixinCircleLayout = findViewById(R.id.share_weixin_circle);
		qqLayout = findViewById(R.id.share_qq);
		cancelLayout.setOnClickListener(this);
		weiboLayout.setOnClickListener(this);
		weixinLayout.setOnClickListener(this);
		weixinCircleLayout.setOnClickListener(this);
		qqLayout.setOnClickListener(this);
	}

	boolean afterFinish = false;

	@Override
	public void onClick(View v) {
		if (v == cancelLayout) {
			finish();
		} else if (v == weiboLayout) {
			weiboShare(YigeShare.share);
		} else if (v == weixinLayout) {
			weixinShare(YigeShare.share);
		} else if (v == weixinCircleLayout) {
			weixinCircleShare(YigeShare.share);
		} else if (v == qqLayout) {
			qqShare(YigeShare.share);
		}
		// Set after any tap, so when the screen comes back to the foreground after sharing,
		// onResume closes it.
		afterFinish = true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (afterFinish) {
			finish();
		}
	}

}

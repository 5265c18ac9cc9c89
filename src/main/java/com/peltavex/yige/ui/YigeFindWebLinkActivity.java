/*
 * Browser page used to pick a goods link. It opens at START_URL, and the top bar's right button
 * wraps the current page URL in a YigeGoodsInfo and finishes with that object's JSON.
 */
package com.peltavex.yige.ui;

import android.os.Bundle;
import android.view.View;

import com.peltavex.yige.R;
import com.peltavex.yige.data.YigeGoodsInfo;
import com.peltavex.yige.ui.base.WebActivity;
import com.peltavex.yige.utils.GsonUtils;

/**
 * 从网页中找商品链接：浏览到商品页后点确定，当前网址以 YigeGoodsInfo 的 JSON 返回，
 * 格式与 YigeAddWebLinkActivity 手动输入的一致。
 */
public class YigeFindWebLinkActivity extends WebActivity {

	static final String START_URL = "https://m.taobao.com";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The URL must go into the intent before super.onCreate, because that call reads web_url
		// and loads it.
		getIntent().putExtra("web_url", START_URL);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void initTopbar() {
		mTopBar.setDetail(R.string.add_link, getString(R.string.cancel), getString(R.string.ok));
		mTopBar.setRightOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				YigeGoodsInfo info = new YigeGoodsInfo();
				info.setLink(mWebView.getUrl());
				simpleFinishOnSuccess(GsonUtils.toString(info));
			}
		});
	}
}

/*
 * Web page host. onCreate enables JavaScript, exposes a JSJockey under JSJockey.JS_NAME, keeps
 * navigation inside the WebView and loads the web_url extra. The back key steps back through the
 * page history before it closes the page.
 */
package com.peltavex.yige.ui.base;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.peltavex.yige.R;
import com.peltavex.yige.manager.JSJockey;

/**
 * 显示网页的页面：extra web_url 为网址，title_id 为标题的字符串资源 id。
 * 页面可通过 JSJockey（window.Jockey）跳转到应用内的页面。
 */
public class WebActivity extends BaseTopbarActivity {

	protected WebView mWebView;

	@SuppressLint({ "SetJavaScriptEnabled", "AddJavascriptInterface" })
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web);
		mWebView = (WebView) findViewById(R.id.web_view);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.addJavascriptInterface(new JSJockey(this), JSJockey.JS_NAME);
		// 链接在本页内打开
		mWebView.setWebViewClient(new WebViewClient());
		mWebView.loadUrl(getIntent().getStringExtra("web_url"));
	}

	@Override
	public void initTopbar() {
		// If the title_id extra is absent, it defaults to 0 as the resource id.
		mTopBar.setDetail(getIntent().getIntExtra("title_id", 0), R.drawable.top_go_back, null);
	}

	@Override
	public void onBackPressed() {
		if (mWebView.canGoBack()) {
			mWebView.goBack();
		} else {
			super.onBackPressed();
		}
	}
}

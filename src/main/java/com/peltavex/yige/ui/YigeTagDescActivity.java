/*
 * Shows a title and a description text, both read from intent extras, in a justified text view.
 */
package com.peltavex.yige.ui;

import android.os.Bundle;
import android.text.TextUtils;

import com.peltavex.yige.R;
import com.peltavex.yige.ui.base.BaseActivity;
import com.peltavex.yige.ui.widget.BigJustifyTextView;
import com.peltavex.yige.ui.widget.TopBar;

public class YigeTagDescActivity extends BaseActivity {

	TopBar mTopBar;

	BigJustifyTextView mDescView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tag_desc);

		mTopBar = (TopBar) findViewById(R.id.top_bar);
		mTopBar.setDetail(getIntent().getStringExtra("title_id"), R.drawable.top_go_back, null);

		mDescView = (BigJustifyTextView) findViewById(R.id.tag_desc_text);
		String desc = getIntent().getStringExtra("KEY_DESC");
		// Null, empty or one-character descriptions are skipped, leaving the view's layout text in
		// place.
		if (!TextUtils.isEmpty(desc) && desc.length() > 1) {

			mDescView.setText(desc.toString());
		}

	}
}

/*
 * Collects a comment or a reply from the user and hands it back to the screen that opened it. The
 * vid and commentId extras come in, and the title switches to the reply text when commentId is
 * set. A text watcher counts the text in GBK bytes, shows how many characters are left, and sets
 * the clickable flag. onClick reads that flag: empty or over-long text gets a toast, and otherwise
 * vid, commentId and the text are returned with RESULT_CANCELED and the screen closes.
 */
package com.peltavex.yige.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.peltavex.yige.R;
import com.peltavex.yige.ui.base.BaseActivity;
import com.peltavex.yige.ui.interfaces.SimpleTextWatcher;
import com.peltavex.yige.utils.OddUtils;
import com.peltavex.yige.utils.ToastUtils;

import java.io.UnsupportedEncodingException;

public class YigeCommentActivity extends BaseActivity implements View.OnClickListener{
	public static int MAX_COUNT;
	int vid;
	int commentId;
	TextView ok;
	EditText mCommentText;
	TextView charCount;
	TextView commentTitle;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_comment);
		// MAX_COUNT is static, so it is set back to 200 bytes each time the screen is created, and
		// the watcher may double it later.
		MAX_COUNT = 200;
		// Clicks on the root layout fall to the else branch of onClick and close the screen.
		findViewById(R.id.comment_layout).setOnClickListener(this);
		vid = getIntent().getIntExtra("vid", -1);
		commentId = getIntent().getIntExtra("commentId", -1);
		ok = (TextView) findViewById(R.id.comment_ok);
		mCommentText = (EditText) findViewById(R.id.comment_ed);
		charCount = (TextView) findViewById(R.id.comment_count);
		commentTitle=(TextView) findViewById(R.id.comment_title);
		if (commentId != -1){
			commentTitle.setText(R.string.reply);
		}
		// The counter starts at half the byte limit, 100, which is the number of two-byte
		// characters left.
		charCount.setText(getString(R.string.comment_remainder, MAX_COUNT/2));
		charCount.setTextColor(getResources().getColor(R.color.gray_c));
		
		mCommentText.addTextChangedListener(new SimpleTextWatcher() {
			int funnyTime = 3;
			
			@Override
			public void afterTextChanged(Editable s) {
				// Length is measured in GBK bytes, so a Chinese character counts twice
				int size = s.length();
				try {
					size = s.toString().getBytes("GBK").length;
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				// This shows half the bytes left, rounded down: 20 bytes of text give floor(180 /
				// 2.0) = 90, and 205 bytes give floor(-5 / 2.0) = -3.
				int remainder = (int) Math.floor((MAX_COUNT - size) / 2.0);
				charCount.setText(getString(R.string.comment_remainder,remainder));
				if (size > MAX_COUNT) {
					charCount.setTextColor(getResources().getColor(R.color.login_register_btn));
					// funnyTime only drops on the edit that crosses over the limit, because
					// clickable is still true from the last edit within the limit. The fourth such
					// crossing takes it below zero and doubles the limit to 400, which happens
					// only once per screen.
					if (clickable)
						funnyTime--;
					if (funnyTime < 0 && !funny){
						MAX_COUNT *= 2;
						funny = true;
						funnyTime = 3;
						ToastUtils.toast(R.string.comment_funny);
					}
					clickable = false;
				} else {
					clickable = true;
					charCount.setTextColor(getResources().getColor(R.color.gray_c));
				}
			}
		});
		ok.setOnClickListener(this);
		OddUtils.showInputMethod(this, mCommentText);
	}
	/**
	 * clickable stays false until the text has been within the limit at least once, and onClick
	 * refuses to send while it is false.
	 */
	boolean clickable = false;
	boolean funny = false;
	@Override
	public void onClick(View v) {
		if (v == ok) {
			String comment = mCommentText.getText().toString();
			if (TextUtils.isEmpty(comment)) {
				ToastUtils.toast(R.string.please_input_comment);
			} else if (!clickable) {
				ToastUtils.toast(R.string.comment_too_long);
			} else{
				Intent result = new Intent();
				result.putExtra("vid", vid);
				result.putExtra("commentId", commentId);
				result.putExtra("comment", comment);
				setResult(RESULT_CANCELED, result);
				finish();
			}
		}else{
			finish();
		}
	}
}

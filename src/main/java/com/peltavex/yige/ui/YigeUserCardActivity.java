/*
 * Shows a card for the YigeUser serialized in the "YIGE_USER" extra: avatar, name, gender icon,
 * signature, description, and message and follow actions. Tapping outside the card or on the close
 * icon finishes the activity. The follow button gets its own listener, which switches it to the
 * followed state when the follow call reports back.
 */
package com.peltavex.yige.ui;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.peltavex.yige.R;
import com.peltavex.yige.YiGeApplication;
import com.peltavex.yige.data.YigeUser;
import com.peltavex.yige.ui.base.BaseActivity;
import com.peltavex.yige.ui.base.SafeActivityHandler;
import com.peltavex.yige.utils.ImageUtils;
import com.peltavex.yige.utils.IntentUtils;

public class YigeUserCardActivity extends BaseActivity implements android.view.View.OnClickListener {

	ImageView mIcon;

	ImageView mGender;

	TextView mName;

	TextView mDesc;

	TextView mQianming;

	View mQianmingView;

	TextView mMsgView;

	TextView mAddFollowView;

	ImageView mClosed;

	View activityView;

	View cardView;

	YigeUser user;

	/**
	 * 点击至activity以外区域关闭
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_user_card);

		mIcon = (ImageView) findViewById(R.id.user_card_icon);
		mGender = (ImageView) findViewById(R.id.user_card_gender);
		mName = (TextView) findViewById(R.id.user_card_name);
		mDesc = (TextView) findViewById(R.id.user_card_desc);
		mQianming = (TextView) findViewById(R.id.user_card_qianming);
		mQianmingView = findViewById(R.id.user_card_qianming_layout);
		mMsgView = (TextView) findViewById(R.id.user_card_message);
		mAddFollowView = (TextView) findViewById(R.id.user_card_add_follow);
		mClosed = (ImageView) findViewById(R.id.user_card_close);
		activityView = findViewById(R.id.user_card_all_layout);
		cardView = findViewById(R.id.user_card_layout);

		// The user must be present, since init dereferences it at once.
		user = (YigeUser) getIntent().getSerializableExtra("YIGE_USER");

		init(user);
		activityView.setOnClickListener(this);
		// The card needs a listener of its own so taps on it are consumed there and do not fall
		// through to the surrounding layout, which would close the activity.
		cardView.setOnClickListener(this);
		mClosed.setOnClickListener(this);

	}

	public void init(final YigeUser user) {

		ImageUtils.display(mIcon, user.getLogo());

		mName.setText(user.getUsername());

		// Gender 2 gets the female icon; every other value, including unknown ones, gets the male
		// icon.
		mGender.setImageResource(user.getGender() == 2 ? R.drawable.sex_icon_female : R.drawable.sex_icon_male);

		// An empty or null signature falls back to a string resource.
		mQianming.setText(TextUtils.isEmpty(user.getQianming()) ? getString(R.string.lazy_boy) : user.getQianming());

		mDesc.setText(user.getUser_desc());

		// On one's own card, the message and follow actions are hidden.
		if (YiGeApplication.isTheSameUser(user)) {
			mMsgView.setVisibility(View.GONE);
			mAddFollowView.setVisibility(View.GONE);
		}
		else {

			// When signed out, the follow button stays visible but init gives it no click
			// listener.
			if (YiGeApplication.isLogin()) {
				if (user.hasFollow()) {
					// 已关注
					setHasFollow();
				}
				else {
					// 加关注
					mAddFollowView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// On the callback message the button switches to the followed state.
							IntentUtils.follow(v.getContext(), user, new SafeActivityHandler(YigeUserCardActivity.this) {
								@Override
								public void handleMessage(Message msg) {
									setHasFollow();
								}
							});
						}
					});
				}
			}
		}
	}

	/**
	 * Disabling clicks keeps a followed user from being followed again from this card.
	 */
	private void setHasFollow() {
		mAddFollowView.setText(R.string.has_follow);
		mAddFollowView.setTextColor(getResources().getColor(R.color.gray_9));
		mAddFollowView.setBackgroundResource(R.drawable.bg_user_card_has_followed);
		mAddFollowView.setClickable(false);
	}

	@Override
	public void onClick(View v) {
		if (v == mAddFollowView) {

		}
		else if (v == activityView) {
			finish();
		}
		else if (v == mClosed) {
			finish();
		}
	}
}

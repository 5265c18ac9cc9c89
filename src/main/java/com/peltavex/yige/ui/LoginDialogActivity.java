/*
 * Shows the login choices as a dialog-style screen: phone sign-up, Weibo or Weixin login through
 * the inherited SocialActivity methods, and closing. Tapping the close button or the surrounding
 * area ends it.
 */
package com.peltavex.yige.ui;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;

import com.peltavex.yige.R;
import com.peltavex.yige.share.SocialActivity;
import com.peltavex.yige.utils.IntentUtils;

public class LoginDialogActivity extends SocialActivity implements OnClickListener{

	public View loginOutsideView;
	public View loginLayoutView;
	
	public View loginWeixin;
	public View loginWeibo;
	public View loginMobile;
	public View closeView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_login);
		
		loginMobile 		= findViewById(R.id.dialog_login_mobile);
		loginWeibo 			= findViewById(R.id.dialog_login_weibo);
		loginWeixin 		= findViewById(R.id.dialog_login_weixin);
		closeView		 	= findViewById(R.id.dialog_login_close);
		loginOutsideView 	= findViewById(R.id.dialog_login);
		loginLayoutView 	= findViewById(R.id.dialog_login_layout);
		
		loginMobile.setOnClickListener(this);
		loginWeibo.setOnClickListener(this);
		loginWeixin.setOnClickListener(this);
		closeView.setOnClickListener(this);
		
		loginOutsideView.setOnClickListener(this);
		loginLayoutView.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.dialog_login_mobile:
			IntentUtils.jumpToMobileRegisterActivity(this, null);
			// Closes the dialog once the phone registration screen is launched, so returning from
			// that screen does not land back here.
			finish();
			break;
		case R.id.dialog_login_weibo:
			loginWithWeibo();
			break;
		case R.id.dialog_login_weixin:
			loginWithWeixin();
			break;
		case R.id.dialog_login_close:
			finish();
			break;
		case R.id.dialog_login:
			finish();
			break;
		// The inner panel has a listener but no case, so taps on it fall through to here and are
		// absorbed instead of closing the dialog as the outer area does.
		default:
			break;
		}
	}
}

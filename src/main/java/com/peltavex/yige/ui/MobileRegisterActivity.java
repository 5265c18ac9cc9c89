/*
 * Registers by phone number on the shared register/login screen; the first button calls register()
 * and the second gotoLogin(). A successful response becomes the app's logged-in user, profile
 * editing opens and this screen closes. A failure shows the server status description as a toast.
 */
package com.peltavex.yige.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.peltavex.yige.R;
import com.peltavex.yige.YiGeApplication;
import com.peltavex.yige.data.DataCenter;
import com.peltavex.yige.data.YigeLoginUser;
import com.peltavex.yige.data.YigeResponse;
import com.peltavex.yige.data.YigeUser;
import com.peltavex.yige.manager.UserLoginManager;
import com.peltavex.yige.ui.base.RegisterLoginActivity;
import com.peltavex.yige.utils.IntentUtils;
import com.peltavex.yige.utils.ToastUtils;

/**
 * 手机归属注册页面
 */
public class MobileRegisterActivity extends RegisterLoginActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		titleResID = R.string.register;
		super.onCreate(savedInstanceState);
		btn1.setOnClickListener(this);
		btn2.setOnClickListener(this);
		handler = new DataCenter.DataHandler(this) {
			@Override
			public void onDataLoadFail(YigeResponse response) {
				ToastUtils.toast(response.getBstatus().getDesc());
			}
			@Override
			public void onDataLoadSuccess(YigeResponse response) {
				onRegisterSuccess(response);
			}
		};
	}
	
	/**
	 * 注册成功
	 * @param response
	 */
	public void onRegisterSuccess(YigeResponse response) {
		YigeLoginUser user = (YigeLoginUser) response.getData().getData();
		// A new user holding only the phone typed in the account field is attached before the
		// login is stored, so the stored login carries that number.
		YigeUser u = new YigeUser();
		u.setPhone(accountView.getText().toString());
		user.setUser(u);
		YiGeApplication.login(user);
		IntentUtils.jumpToInfoEditActivity(this, null);
		finish();
	}
	
	@Override
	public void onClick(View v) {
		if (v == btn1) { // 注册
			register();
		} else if (v == btn2) { // 去登录
			gotoLogin();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A null intent or a missing or false KEY_OPERATION_SUCCESS leaves the screen open;
		// super.onActivityResult is not called.
		if (data != null && data.getBooleanExtra("KEY_OPERATION_SUCCESS", false)) {
			UserLoginManager.onUserChange(YiGeApplication.getLoginUser());
			finish();
		}
	}
}

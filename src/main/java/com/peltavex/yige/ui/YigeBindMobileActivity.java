/*
 * Binds a phone number to the account, reusing the RegisterLoginActivity form with the second
 * button, password recovery and policy hidden. The verify-code button asks DataCenter for a code
 * after validation. The commit button sends phone, password and code to DataCenter.bindMobile. On
 * success, the phone number is returned to the caller in KEY_OPERATION_SUCCESS.
 */
package com.peltavex.yige.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.android.volley.VolleyError;
import com.peltavex.yige.R;
import com.peltavex.yige.data.DataCenter;
import com.peltavex.yige.data.YigeResponse;
import com.peltavex.yige.ui.base.RegisterLoginActivity;
import com.peltavex.yige.utils.ToastUtils;

/**
 * 绑定手机页
 */
public class YigeBindMobileActivity extends RegisterLoginActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Set before super.onCreate runs, so the value is already in place during the base class
		// setup.
		titleResID = R.string.bind_phone;
		super.onCreate(savedInstanceState);

		btn2.setVisibility(View.GONE);
		findPasswordView.setVisibility(View.GONE);
		policyLayout.setVisibility(View.GONE);
		btn1.setText(R.string.commit);

		btn1.setOnClickListener(this);
		verifyCodeBtn.setOnClickListener(this);

		// Replaces the inherited handler; failures and network errors do nothing here, so the
		// screen stays open.
		handler = new DataCenter.DataHandler(this) {

			@Override
			public void onDataLoadSuccess(YigeResponse dataContainer) {
				Intent intent = new Intent();
				intent.putExtra("KEY_OPERATION_SUCCESS", accountView.getText().toString());
				YigeBindMobileActivity.this.setResult(RESULT_CANCELED, intent);
				YigeBindMobileActivity.this.finish();

			}

			@Override
			public void onDataLoadFail(YigeResponse dataContainer) {
			}

			@Override
			public void onDataLoadError(VolleyError volleyError) {
			}
		};
	}

	@Override
	public void onClick(View v) {
		if (v == btn1)
			bindMobile();
		else if (v == verifyCodeBtn)
			getVerifyCode();
	}

	/**
	 * Checks run in order and stop at the first failure, so a bad phone number skips the password
	 * and code checks.
	 */
	public void bindMobile() {
		String phone = accountView.getText().toString();
		String password = passwordView.getText().toString();
		String verifyCode = verifyView.getText().toString();

		if (checkMobile(phone) && checkPassword(password) && checkVerifyCode(verifyCode)) {
			DataCenter.bindMobile(phone, password, verifyCode, handler);
		}

	}

	@Override
	public void getVerifyCode() {
		String phone = accountView.getText().toString();
		String password = passwordView.getText().toString();

		if (checkMobile(phone) && checkPassword(password)) {
			DataCenter.getVerifyCode(phone, new DataCenter.DataHandler(this) {

				@Override
				public void onDataLoadSuccess(YigeResponse dataContainer) {
					ToastUtils.toast(R.string.verify_code_sending_success);
				}

				@Override
				public void onDataLoadFail(YigeResponse dataContainer) {

				}
			});
			onGetVerifyCodeClick();
		}

	}
}

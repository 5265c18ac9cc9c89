/*
 * Resets a forgotten password by phone in three server steps. It requests a verify code, checks
 * that code to get a reset token, then sets the new password with the token. It reuses the phone,
 * password and verify-code fields and validators of RegisterLoginActivity, hiding the second
 * button, the find-password link and the policy row. After a login succeeds it fetches the
 * profile, then either restarts the app or sends the user on to complete their profile.
 */
package com.peltavex.yige.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;

import com.android.volley.VolleyError;
import com.peltavex.yige.R;
import com.peltavex.yige.YiGeApplication;
import com.peltavex.yige.data.DataCenter;
import com.peltavex.yige.data.DataCenter.DataHandler;
import com.peltavex.yige.data.YigeList;
import com.peltavex.yige.data.YigeLoginUser;
import com.peltavex.yige.data.YigeResponse;
import com.peltavex.yige.data.YigeUser;
import com.peltavex.yige.ui.base.RegisterLoginActivity;
import com.peltavex.yige.utils.GsonUtils;
import com.peltavex.yige.utils.IntentUtils;
import com.peltavex.yige.utils.ToastUtils;

import java.util.Map;

public class MobileFindPasswordActivity extends RegisterLoginActivity implements OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		this.titleResID = R.string.find_password;
		super.onCreate(savedInstanceState);
		btn2.setVisibility(View.GONE);
		findPasswordView.setVisibility(View.GONE);
		policyLayout.setVisibility(View.GONE);
		
		btn1.setText(R.string.ok);
		btn1.setOnClickListener(this);
		verifyCodeBtn.setOnClickListener(this);
		
		// Replaces the inherited handler. On success it stores the returned login user, then
		// checks whether registration was completed.
		handler = new DataHandler(this){

			public void onDataLoadError(VolleyError volleyError) {
				super.onDataLoadError(volleyError);
			};
			
			public void onDataLoadFail(YigeResponse response) {
				super.onDataLoadFail(response);
			};
			
			public void onDataLoadSuccess(YigeResponse response) {
				super.onDataLoadSuccess(response);
				YigeLoginUser user = (YigeLoginUser)response.getData().getData();
				YiGeApplication.login(user);
				checkUser();
			};
		
		};
	}
	
	
	@Override
	public void onClick(View v) {
		if(v == btn1){
			reset();
		}else if(v == verifyCodeBtn){
			getVerifyCode();
		}
	}
	
	/**
	 * The verify-code button validates the phone and the new password here, so the password is
	 * checked before any code is sent.
	 */
	@Override
	public void getVerifyCode() {
		String account = accountView.getText().toString();
		String password = passwordView.getText().toString();
		findPwdStep1(account, password);
	}
	
	public void reset(){
		String phone = accountView.getText().toString();
		String pwd = passwordView.getText().toString();
		String verify = verifyView.getText().toString();
		if(checkMobile(phone) && checkPassword(pwd) && checkVerifyCode(verify) && checkPolicy()){
			findPwdStep2(phone,pwd, verify);
		}
	}
	
	public void findPwdStep1(String phone, String pwd){
		if(checkMobile(phone) && checkPassword(pwd) && checkPolicy()){
			DataCenter.getFindPwdVerifyCode(phone,new DataHandler(this){
				public void onDataLoadFail(YigeResponse response) {
					ToastUtils.toast(response.getBstatus().getDesc());
				};
				public void onDataLoadSuccess(YigeResponse response) {
					ToastUtils.toast(R.string.verify_code_sending_success);
				};
				 
			});
			// Runs as soon as the request is sent, without waiting for the server's reply.
			onGetVerifyCodeClick();
		}
	}
	
	/**
	 * pwd is final because the success callback passes it on to step three.
	 */
	public void findPwdStep2(String phone, final String pwd, String verifyCode){
		if(checkMobile(phone) && checkPassword(pwd) && checkPolicy()){
			DataCenter.checkFindPwdVerifyCode(phone, verifyCode, new DataHandler(this){
				public void onDataLoadSuccess(YigeResponse response) {
					@SuppressWarnings("unchecked")
					Map<String, String> map = (Map<String, String>) response.getData().getData();
					// The reset token comes from the response map under rs_token. Besides the new
					// password, it is all that step three sends.
					String rs_token = map.get("rs_token");
					findPwdStep3(rs_token, pwd);
				};
				public void onDataLoadFail(YigeResponse response) {
					ToastUtils.toast(response.getBstatus().getDesc());
				};
			});
		}
	}
	
	public void findPwdStep3(String rs_token, String pwd){
		DataCenter.resetPwd(rs_token, pwd, new DataHandler(this){
			public void onDataLoadSuccess(YigeResponse response) {
				// On success the server's status message is shown and login() runs.
				ToastUtils.toast(response.getBstatus().getDesc());
				login();
			};
			public void onDataLoadFail(YigeResponse response) {
				ToastUtils.toast(response.getBstatus().getDesc());
			};
		});
	}
	
	
	public void gotoLoginAndFinish(){
		Bundle bundle = new Bundle();
		bundle.putString("phone", accountView.getText().toString());
		bundle.putString("password", passwordView.getText().toString());
		IntentUtils.jumpToMobileLoginActivity(this, bundle);
		finish();
	}
	
	
	
	public void checkUser(){
		int uid = YiGeApplication.getLoginUser().getUid();
		DataCenter.getUserProfile(uid, "0", new DataHandler(this){
			@Override
			public void onDataLoadSuccess(YigeResponse response) {
				super.onDataLoadSuccess(response);
				YigeList list = (YigeList) response.getData().getData();
				YigeUser user = GsonUtils.getData(list.getAdditional().optJSONObject("user_info"),  YigeUser.class);
				
				// A reg_step of 2 is treated as a finished registration, so the profile is stored
				// and the app restarted. Any other step opens the info edit screen and closes this
				// one with RESULT_CANCELED and KEY_OPERATION_SUCCESS set.
				if(user.getReg_step() == 2){
					YiGeApplication.setUserInfo(user);
					restartApp();
				}else{
					IntentUtils.jumpToInfoEditActivity(MobileFindPasswordActivity.this, null);
					Intent intent = new Intent();
					intent.putExtra("KEY_OPERATION_SUCCESS", true);
					setResult(RESULT_CANCELED, intent);
					finish();
				}
			}
		})
		;
	}
	
}

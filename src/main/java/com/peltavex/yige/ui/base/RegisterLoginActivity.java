/*
 * Shared screen for mobile login and registration: it fills the fields from optional phone and
 * password extras, checks the inputs and the policy box, and sends requests to DataCenter. Asking
 * for a verify code starts a 30-second countdown on verifyCodeHandler that disables the button,
 * one message per second, and records the number. Typing a different complete 11-digit number
 * resets that countdown. login and register are not bound to any view in this class, and the
 * protected handler that receives their results does nothing here.
 */
package com.peltavex.yige.ui.base;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.peltavex.yige.R;
import com.peltavex.yige.data.DataCenter;
import com.peltavex.yige.data.ResponseStatus;
import com.peltavex.yige.data.YigeConstants;
import com.peltavex.yige.data.YigeResponse;
import com.peltavex.yige.ui.AlertActivity;
import com.peltavex.yige.ui.interfaces.SimpleTextWatcher;
import com.peltavex.yige.ui.widget.TopBar;
import com.peltavex.yige.utils.IntentUtils;
import com.peltavex.yige.utils.OddUtils;
import com.peltavex.yige.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class RegisterLoginActivity extends BaseActivity implements YigeConstants{

	public TopBar topBar;
	public EditText accountView;
	public EditText passwordView;
	public EditText verifyView;
	public View verifyLayout;
	public ImageView policyView;
	public TextView verifyCodeBtn;
	public TextView btn1;
	public TextView btn2;
	
	public View iAgreeView;
	public View policyLayout;
	public View findPasswordView;
	
	boolean agree = true;
	
	/**
	 * Numbers that already got a code, so typing one of them again keeps the running countdown; a
	 * number is added on every request, so duplicates can appear.
	 */
	List<String> mGetVerifyCodeMobileList = new ArrayList<String>();
	
	public Handler verifyCodeHandler = new SafeActivityHandler(this) {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG.MSG_VERIFY_CODE_TIMER:
				// arg1 is the count still to run. Example: 30 shows 29 and reposts 29 after a
				// second, and so on until 1 shows 0 and posts 0, which re-enables the button after
				// 30 seconds.
				int waitingTime = msg.arg1;
				int remaining = waitingTime - 1;
				if(waitingTime>0){
					verifyCodeBtn.setText(getString(R.string.verify_code_repeat , remaining));
					verifyCodeBtn.setTextColor(getResources().getColor(R.color.white));
					verifyCodeBtn.setBackgroundResource(R.color.login_register_hint);
					verifyCodeBtn.setEnabled(false);
					// The handled message is recycled by the looper after dispatch, so a copy
					// carrying the same what is reposted.
					Message newMsg = Message.obtain(msg);
					newMsg.arg1 = remaining;
					verifyCodeHandler.sendMessageDelayed(newMsg, 1000);
				}else{
					verifyCodeBtn.setEnabled(true);
					verifyCodeBtn.setBackgroundResource(R.color.login_register_btn);
					verifyCodeBtn.setTextColor(getResources().getColor(R.color.white));
					verifyCodeBtn.setText(getString(R.string.get_verify_code , remaining));
					// Drops any tick still queued, so an external reset with arg1 0 really stops
					// the countdown.
					verifyCodeHandler.removeMessages(MSG.MSG_VERIFY_CODE_TIMER);
				}
				break;
			}
		}
		
	};
	/**
	 * Protected so a subclass can set a different title; onCreate reads it when configuring the
	 * top bar.
	 */
	protected int titleResID = R.string.login;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_login_register);
		
		String phone = getIntent().getStringExtra("phone");
		String password = getIntent().getStringExtra("password");
		
		topBar = (TopBar)findViewById(R.id.top_bar);
		topBar.setDetail(titleResID, R.drawable.top_go_back, null);
		
		accountView = (EditText)findViewById(R.id.login_register_account);
		passwordView = (EditText)findViewById(R.id.login_register_password);
		verifyView = (EditText)findViewById(R.id.login_register_verify_code);
		
		accountView.setText(phone);
		passwordView.setText(password);
		// Puts the cursor at the end of a prefilled number, or at 0 when there is no extra.
		accountView.setSelection(phone ==null?0 :phone.length());
		accountView.addTextChangedListener(new SimpleTextWatcher(){
			@Override
			public void afterTextChanged(Editable s) {
				// Acts only on a full 11-character entry that has not yet received a code.
				if(s.length() == 11 && !mGetVerifyCodeMobileList.contains(s.toString())){
					removeVerifyCodeTimer();
				}
			}
			
		});
		verifyLayout = findViewById(R.id.login_register_verify_code_view);
		verifyCodeBtn  = (TextView)findViewById(R.id.login_register_get_verify_code);
		btn1 = (TextView)findViewById(R.id.login_register_btn1);
		btn2 = (TextView)findViewById(R.id.login_register_btn2);
		
		policyView = (ImageView)findViewById(R.id.login_register_policy);
		iAgreeView = findViewById(R.id.i_agree);
		
		policyLayout = findViewById(R.id.login_register_policy_layout);
		findPasswordView = findViewById(R.id.login_register_findpassword);
		
		verifyCodeBtn.setOnClickListener(onClickListener);
		btn2.setOnClickListener(onClickListener);
		findPasswordView.setOnClickListener(onClickListener);
		policyView.setOnClickListener(onClickListener);
		policyLayout.setOnClickListener(onClickListener);
		iAgreeView.setOnClickListener(onClickListener);
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Opens the keyboard on the account field on every resume.
		OddUtils.showInputMethod(this, accountView);
	}
	View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if(v == policyView || v== iAgreeView){
				agree = !agree;
				policyView.setImageResource(agree?R.drawable.agreement_icon_checked:R.drawable.agreement_icon_unchecked);
			} else if(v == policyLayout){
				gotoPolicy();
			} else if(v ==findPasswordView){
				gotoFindPassword();
			} else if(v ==  verifyCodeBtn) {
				getVerifyCode();
			}else if(v ==  btn2){
				gotoLogin();
			}
		}
	};
	public void gotoPolicy() {
		IntentUtils.jumpToPolicyActivity(this);
	}
	public void gotoFindPassword() {
		IntentUtils.jumpToFindPasswordActivity(this , null);
	}
	public void gotoLogin() {
		Bundle b = new Bundle();
		// Carries the current input over to the login screen so the user does not retype it.
		b.putString("phone", accountView.getText().toString());
		b.putString("password", passwordView.getText().toString());
		IntentUtils.jumpToMobileLoginActivity(this , b);
	}
	public void gotoRegister() { 
		IntentUtils.jumpToMobileRegisterActivity(this , null);
	}
	public void onGetVerifyCodeClick() {
		Message msg = Message.obtain();
		msg.what = MSG.MSG_VERIFY_CODE_TIMER;
		msg.arg1=30;
		verifyCodeHandler.sendMessage(msg);
	}

	public void login(){
		String mobile = accountView.getText().toString();
		String password = passwordView.getText().toString();
		// && stops at the first failing check, so the user sees only that check's toast.
		if(checkMobile(mobile) && checkPassword(password) && checkPolicy()){
			DataCenter.loginMobile(mobile, password, handler);
			showLoading();
		}
	}
	public void register(){
		String mobile = accountView.getText().toString();
		String password = passwordView.getText().toString();
		String verifyCode = verifyView.getText().toString();
		if(checkMobile(mobile)  && checkPassword(password) && checkVerifyCode(verifyCode) && checkPolicy()){
			DataCenter.regMobile(mobile, password, verifyCode, handler);
		}
	}
	
	protected Handler handler = new SafeActivityHandler(this) {
		@Override
		public void handleMessage(Message msg) {
		}
	};
	public void getVerifyCode(){
		String mobile = accountView.getText().toString();
		String password = passwordView.getText().toString();
		if(checkMobile(mobile) && checkPassword(password) && checkPolicy()){
			// The countdown and the record of the number below start at once, without waiting for
			// this reply.
			DataCenter.getVerifyCode(mobile, new DataCenter.DataHandler(RegisterLoginActivity.this){
				@Override
				public void onDataLoadFail(YigeResponse response){
					ResponseStatus bStatus = response.getBstatus();
					// Set on a static field before the alert opens; its right button goes to login
					// with the current input.
					AlertActivity.rightClickListener = new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							Bundle b = new Bundle();
							b.putString("phone", accountView.getText().toString());
							b.putString("password", passwordView.getText().toString());
							IntentUtils.jumpToMobileLoginActivity(RegisterLoginActivity.this , b);
						}
					};
					Bundle b = new Bundle();
					// The server's status description becomes the alert title.
					b.putString("title_id", bStatus.getDesc());
					b.putString("alert_right", RegisterLoginActivity.this.getString(R.string.goto_login));
					IntentUtils.jumpToAlertActivity(RegisterLoginActivity.this , b);
					
					// A failed request ends the countdown so a code can be requested again right
					// away.
					removeVerifyCodeTimer();
					
				}
				@Override
				public void onDataLoadSuccess(YigeResponse response){
					ToastUtils.toast(R.string.verify_code_sending_success);
				}
			});
			onGetVerifyCodeClick();
			mGetVerifyCodeMobileList.add(mobile);
		}
	}
	public void removeVerifyCodeTimer(){
		Message msg=Message.obtain();
		msg.what = MSG.MSG_VERIFY_CODE_TIMER;
		msg.arg1=0;
		verifyCodeHandler.sendMessage(msg);
	}
	public boolean checkMobile(String mobile) {
		// Accepts any 11-character string that starts with "1"; the characters after it are not
		// checked to be digits.
		boolean valid = !TextUtils.isEmpty(mobile) && (mobile.startsWith("1")) && mobile.length() == 11;
		if (!valid) {
			ToastUtils.toast(R.string.input_error_phone);
		}
		return valid;
	}
	public boolean checkPassword(String password) {
		// Length must fall in 6 to 20 inclusive; content is not checked.
		boolean valid = !TextUtils.isEmpty(password) && 6 <= password.length() && password.length() <= 20;
		if (!valid) {
			ToastUtils.toast(R.string.input_error_password);
		}
		return valid;
	}
	public boolean checkVerifyCode(String verifyCode) {
		// Exactly four characters, not checked to be digits.
		boolean valid = !TextUtils.isEmpty(verifyCode) && verifyCode.length() == 4;
		if (!valid) {
			ToastUtils.toast(R.string.input_error_verifycode);
		}
		return valid;
	}
	public boolean checkPolicy(){
		if(!agree){
			ToastUtils.toast(R.string.i_agree_to_policy);
		}
		return agree;
	}
	@Override	
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Closes this screen when a started activity returns the KEY_OPERATION_SUCCESS extra with
		// any value; any other result leaves it open.
		if(intent !=null){
			String value = intent.getStringExtra("KEY_OPERATION_SUCCESS");
			if(value!=null){
				finish();
			}
		}
	}
}

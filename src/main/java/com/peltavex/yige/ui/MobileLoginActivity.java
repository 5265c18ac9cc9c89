/*
 * Logs in by phone number on the shared register/login screen: it hides the verification layout
 * and second button, and the first button calls login(). A success on the handler set here stores
 * the returned login user, then checkUser fetches that user's profile. A finished registration
 * restarts the app; otherwise profile editing opens, and its return also restarts the app.
 */
package com.peltavex.yige.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.android.volley.VolleyError;
import com.peltavex.yige.R;
import com.peltavex.yige.YiGeApplication;
import com.peltavex.yige.data.DataCenter;
import com.peltavex.yige.data.YigeList;
import com.peltavex.yige.data.YigeLoginUser;
import com.peltavex.yige.data.YigeResponse;
import com.peltavex.yige.data.YigeUser;
import com.peltavex.yige.ui.base.RegisterLoginActivity;
import com.peltavex.yige.utils.GsonUtils;
import com.peltavex.yige.utils.IntentUtils;

/**
 * 手机号登录
 *
 */
public class MobileLoginActivity extends RegisterLoginActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Assigned before super.onCreate, while the view changes below come after it because they
		// use the views the base activity sets up.
		titleResID = R.string.login;
		super.onCreate(savedInstanceState);
		verifyLayout.setVisibility(View.GONE);
		btn2.setVisibility(View.GONE);
		btn1.setText(R.string.login);
		btn1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				login();
			}
		});
		
		
		handler = new DataCenter.DataHandler(this) {
			@Override
			public void onDataLoadError(VolleyError error) {
				// The error and fail overrides only delegate to super, so those cases keep the
				// base handler's behaviour.
				super.onDataLoadError(error);
			}
			@Override
			public void onDataLoadFail(com.peltavex.yige.data.YigeResponse response) {
				super.onDataLoadFail(response);
			}
			@Override
			public void onDataLoadSuccess(com.peltavex.yige.data.YigeResponse response) {
				super.onDataLoadSuccess(response);
				// Store the logged-in user first, because checkUser reads the uid back through
				// YiGeApplication.getLoginUser().
				YiGeApplication.login((YigeLoginUser) response.getData().getData());
				checkUser();
			};
		};
	}

	/**
	 * 拉取用户信息
	 */
	public void checkUser() {
		// Needs a stored login user; this file calls it only after YiGeApplication.login has run.
		int uid = YiGeApplication.getLoginUser().getUid();
		DataCenter.getUserProfile(uid, "0", new DataCenter.DataHandler(this) {
			@Override
			public void onDataLoadSuccess(com.peltavex.yige.data.YigeResponse response) {
				super.onDataLoadSuccess(response);
				YigeList list = (YigeList) response.getData().getData();
				// The profile comes in the list's additional JSON under "user_info", not in the
				// list itself.
				YigeUser user = GsonUtils.getData(list.getAdditional().optJSONObject("user_info"), YigeUser.class);
				YiGeApplication.setUserInfo(user);
				if (user.getReg_step() == 2) { // 用户注册完成
					restartApp();
				} else {
					IntentUtils.jumpToInfoEditActivity(MobileLoginActivity.this, null);
				}
				
			};
		});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Runs for any returning activity, whatever requestCode or resultCode.
		restartApp();
	}
}

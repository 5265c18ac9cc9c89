/*
 * Lets a user review phone, city and shop link and submit the link and city for seller
 * verification. initView fills the rows from the login user, and onDataChange fills them again
 * when the user changes. A tap opens an editor and records in operation which field it edits, and
 * onActivitySuccess later writes the returned KEY_OPERATION_SUCCESS into that field. After a
 * successful upload, a one-button dialog opens and operation becomes OPERATION_FINISH. The result
 * that comes back from the dialog then passes the login user to UserLoginManager.onUserChange and
 * closes the screen.
 */
package com.peltavex.yige.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.peltavex.yige.R;
import com.peltavex.yige.YiGeApplication;
import com.peltavex.yige.data.DataCenter;
import com.peltavex.yige.data.YigeLoginUser;
import com.peltavex.yige.data.YigeResponse;
import com.peltavex.yige.data.YigeUser;
import com.peltavex.yige.manager.UserLoginManager;
import com.peltavex.yige.ui.base.BaseTopbarActivity;
import com.peltavex.yige.utils.IntentUtils;
import com.peltavex.yige.utils.ToastUtils;

public class YigeSellerIdentificationActivity extends BaseTopbarActivity
		implements
			View.OnClickListener {

	View phoneView, locationView, linkView, commitView;
	TextView linkText;
	/**
	 * The user shown on screen; it stays null only when no user was logged in and no edit has
	 * returned yet.
	 */
	YigeUser user;

	@Override
	public void initTopbar() {
		mTopBar.setDetail(R.string.seller_identification,
				R.drawable.top_go_back, null);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_seller_identification);
		initView();
	}

	public void initView() {
		phoneView = find(R.id.seller_phone);
		locationView = find(R.id.seller_location);
		linkView = find(R.id.seller_shop);
		commitView = find(R.id.seller_commit);
		linkText = find(R.id.seller_link);
		phoneView.setOnClickListener(this);
		locationView.setOnClickListener(this);
		linkView.setOnClickListener(this);
		commitView.setOnClickListener(this);
		YigeLoginUser user = YiGeApplication.getLoginUser();
		if (user != null && user.getUser() != null) {
			init(user.getUser());
		}
	}

	@Override
	public void onDataChange(YigeUser user) {
		super.onDataChange(user);
		init(user);
	}

	public void init(YigeUser user) {
		this.user = user;
		((TextView) phoneView.findViewById(R.id.item_detail)).setText(user
				.getPhone());
		((TextView) phoneView.findViewById(R.id.item_title))
				.setText(R.string.my_phone);
		phoneView.findViewById(R.id.item_icon).setVisibility(View.GONE);

		((TextView) locationView.findViewById(R.id.item_detail)).setText(user
				.getCity());
		((TextView) locationView.findViewById(R.id.item_title))
				.setText(R.string.location);
		locationView.findViewById(R.id.item_icon).setVisibility(View.GONE);

		// An empty link shows the layout's hint.
		linkText.setText(user.getShop_url());
	}

	/**
	 * The editor opened last; it is never reset, so any later returned result goes to the same
	 * field.
	 */
	int operation = -1;
	public static final int OPERATION_PHONE = 0;
	public static final int OPERATION_STORE_LINK = 1;
	public static final int OPERATION_LOCATION = 2;
	public static final int OPERATION_FINISH = 3;

	@Override
	public void onClick(View v) {
		if (v == phoneView) {
			// The phone and city editors open only while that field is empty, so a filled phone or
			// city cannot be changed from here.
			if (user == null || TextUtils.isEmpty(user.getPhone())) {
				IntentUtils.jumpToYigeBindMobileActivity(this);
				operation = OPERATION_PHONE;
			}
		} else if (v == locationView) {
			if (user == null || TextUtils.isEmpty(user.getCity())) {
				IntentUtils.jumpToCityPicker(this);
				operation = OPERATION_LOCATION;
			}
		} else if (v == linkView) {
			Bundle extras = new Bundle();
			extras.putString("title_id",
					getString(R.string.edit_something,
							getString(R.string.store_link)));
			extras.putString("KEY_CONTENT",
					user == null ? "" : user.getShop_url());
			// The link editor always opens, prefilled with the current link or an empty string.
			IntentUtils.jumpToEditDetailActivity(this, extras);
			operation = OPERATION_STORE_LINK;
		} else if (v == commitView) {
			showLoading(getString(R.string.uploading));
			// The link is taken from the displayed text, which init has already updated with any
			// returned edit.
			String url = linkText.getText().toString();
			String city = user.getCity();
			DataCenter.doUserAuthRequest(url, city, new DataCenter.DataHandler(this) {

				@Override
				public void onDataLoadError(VolleyError error) {
					YigeSellerIdentificationActivity.this.dismissLoading();
					ToastUtils.toast(R.string.upload_fail);
				}

				@Override
				public void onDataLoadFail(YigeResponse response) {
					YigeSellerIdentificationActivity.this.dismissLoading();
					ToastUtils.toast(R.string.upload_fail);
				}

				@Override
				public void onDataLoadSuccess(YigeResponse response) {
					YigeSellerIdentificationActivity.this.dismissLoading();
					Bundle bundle = new Bundle();
					bundle.putString("DIALOT_TYPE", "TYPE_ONE_BTN");
					bundle.putString("DIALOG_MESSAGE",
							getString(R.string.vip_check_msg));
					bundle.putString("DIALOG_BTN1_TEXT",
							getString(R.string.ok));
					IntentUtils.jumpToYigeActivityDialog(context, bundle);
					operation = OPERATION_FINISH;
				}
			});
		}
	}

	@Override
	protected void onActivitySuccess(Intent data, Object successObj) {
		String info = data.getStringExtra("KEY_OPERATION_SUCCESS");
		// With no logged-in user the returned values fill an empty user.
		if (user == null) {
			user = new YigeUser();
		}
		// While operation is still -1, no case matches and the user is only redrawn.
		switch (operation) {
			case OPERATION_PHONE :
				user.setPhone(info);
				break;
			case OPERATION_STORE_LINK :
				user.setShop_url(info);
				break;
			case OPERATION_LOCATION :
				user.setCity(info);
				break;
			case OPERATION_FINISH :
				UserLoginManager.onUserChange(YiGeApplication.getLoginUser());
				finish();
				return;
		}
		init(user);
		// The commit row is made visible after every returned edit.
		commitView.setVisibility(View.VISIBLE);
	}
}

/*
 * Builds the "my profile" screen: a header with the logged-in user's profile, a top bar that leads
 * to app settings, and a column of item rows that each open another screen when tapped.
 * onCreateView finds the rows and wires them through initItems, starts a network profile request
 * with loadData, and at once draws the locally held login user so the header is filled before the
 * response arrives. The response and later onDataChange calls redraw through initUserInfo.
 * onResume shows or hides the reminder count badge from LocalOperationManager state.
 */
package com.peltavex.yige.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.peltavex.yige.R;
import com.peltavex.yige.YiGeApplication;
import com.peltavex.yige.data.DataCenter;
import com.peltavex.yige.data.YigeConstants;
import com.peltavex.yige.data.YigeList;
import com.peltavex.yige.data.YigeResponse;
import com.peltavex.yige.data.YigeUser;
import com.peltavex.yige.data.YigeVideo;
import com.peltavex.yige.manager.LocalOperationManager;
import com.peltavex.yige.ui.adapter.holder.UserProfileViewHolder;
import com.peltavex.yige.ui.base.BaseFragment;
import com.peltavex.yige.ui.widget.TopBar;
import com.peltavex.yige.utils.GsonUtils;
import com.peltavex.yige.utils.IntentUtils;

import org.json.JSONObject;

/**
 * The fragment is the click listener for the profile header and for every item row; onClick tells
 * them apart by comparing view references.
 */
public class MyInfoFragment extends BaseFragment implements OnClickListener {
	TopBar mTopBar;

	View myMessages;
	View myDrafts;
	View mySeller;
	View myTags;
	View myTemplets;
	View userProfile;
	/**
	 * Badge inside the reminders row, looked up in initItems, so onResume relies on onCreateView
	 * having run first.
	 */
	TextView mRemindHotPoint;

	View myReminds;
	View findFriends;
	UserProfileViewHolder userProfileHolder;

	@Override
	@Nullable
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_my, container, false);
		mTopBar = (TopBar) view.findViewById(R.id.top_bar);
		userProfile = view.findViewById(R.id.user_profile);
		userProfileHolder = new UserProfileViewHolder(userProfile);
		// Header clicks, including its edit icon and edit layout, are routed to this fragment's
		// onClick.
		userProfileHolder.setOnClickListener(this);

		findFriends = view.findViewById(R.id.my_find_friends);
		myReminds = view.findViewById(R.id.my_remind);
		myMessages = view.findViewById(R.id.my_message);
		myTags = view.findViewById(R.id.my_tags);
		myDrafts = view.findViewById(R.id.my_drafts);
		myTemplets = view.findViewById(R.id.my_templets);
		mySeller = view.findViewById(R.id.my_seller);
		// Must run after all row views above are found, because setItem dereferences each of them.
		initItems();

		loadData();
		// Draws the user already known to the application straight away; loadData's callback draws
		// again with the server copy.
		initUserInfo(YiGeApplication.getLoginUser().getUser());
		return view;
	}

	//加载用户信息
	public void loadData() {
		// The profile comes back inside a video list response: the user is read from the list's
		// additional JSON under "user_info", parsed into a YigeUser, stored on the application
		// with setUserInfo, then drawn.
		DataCenter.getUserProfile(YiGeApplication.getLoginUser().getUid(), "0", new DataCenter.DataHandler(getActivity()) {
			@Override
			public void onDataLoadSuccess(YigeResponse response) {
				super.onDataLoadSuccess(response);
				YigeList<YigeVideo> list = (YigeList<YigeVideo>) response.getData().getData();
				JSONObject json = list.getAdditional();
				YigeUser user = GsonUtils.getData(json.optJSONObject("user_info"), YigeUser.class);
				// Keeps the raw "user_info" JSON on the user object next to the parsed fields.
				user.setJson(json.optJSONObject("user_info"));
				YiGeApplication.setUserInfo(user);
				initUserInfo(user);
			}
		});
	}

	//显示用户信息
	public void initUserInfo(YigeUser user) {
		// A null user leaves the header, top bar and seller row unchanged.
		if (user != null) {
			userProfileHolder.init(user);
			userProfileHolder.setOnMyUserProfile();

			mTopBar.setDetail(user.getUsername(), null, R.drawable.top_go_setting);
			mTopBar.setRightOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					IntentUtils.jumpToAppSettingActivity(getActivity());
				}
			});
			// Seller row detail: isvip equal to "1" shows the vip_checking text, anything else
			// shows the shop name; TextUtils.equals treats a null isvip as not equal.
			if (TextUtils.equals(user.getIsvip(), "1")) {
				((TextView) mySeller.findViewById(R.id.item_detail)).setText(R.string.vip_checking);
			} else {
				((TextView) mySeller.findViewById(R.id.item_detail)).setText(user.getShop_name());
			}
		}
	}

	//item初始化选项
	public void initItems() {
		// Arguments are flat triples of row view, icon drawable and title string; seven rows give
		// 21 values, and each row gets this fragment as its click listener.
		setItem(this, findFriends, R.drawable.profile_icon_friends, R.string.my_find_friends, 
				myReminds, R.drawable.profile_icon_info, R.string.my_reminds, 
				myMessages, R.drawable.profile_icon_chat, R.string.my_messages, 
				myTags, R.drawable.profile_icon_tags, R.string.my_tags, 
				myDrafts, R.drawable.profile_icon_drafts, R.string.my_drafts, 
				myTemplets, R.drawable.profile_icon_templetes, R.string.my_templets, 
				mySeller, R.drawable.profile_icon_certify, R.string.my_seller);
		mRemindHotPoint = (TextView) myReminds.findViewById(R.id.item_hot_point);
	}

	//个人信息及各选项的点击事件
	@Override
	public void onClick(View v) {
		// Tapping the header itself or its edit controls opens the info editor with a null
		// argument in either case.
		if (v == userProfile) {
			IntentUtils.jumpToInfoEditActivity(getActivity(), null);
		} else if (v == userProfileHolder.mEditIcon || v == userProfileHolder.mEditLayout) {
			IntentUtils.jumpToInfoEditActivity(getActivity(), null);
		} else if (v == myTags) {
			IntentUtils.jumpToUserFollowTagActivity(getActivity());
		} else if(v == myMessages) {
			
		} else if (v == myReminds) {
			// The reminders page URL is built by formatting the login user's auth token into the
			// notification URL template; the count is then dismissed, and onResume re-reads it
			// when the fragment is shown again.
			String url = String.format(YigeConstants.URL.URL_NOTIFICATION, YiGeApplication.getLoginUser().getAuth_token());
			IntentUtils.jumpToWebActivity(getActivity(), url, R.string.my_reminds);
			LocalOperationManager.dismissNotificationNum();
		} else if (v == findFriends) {
			IntentUtils.jumpToYigeInviteFriendsActivity(getActivity());
		} else if (v == myDrafts) {
			IntentUtils.jumpToYigeVideoDraftActivity(getActivity());
		} else if (v == mySeller) {
			IntentUtils.jumpToYigeSellerIdentification(getActivity());
		}
	}
	//item设置选项
	public void setItem(OnClickListener onClickListener, Object... data) {
		// Steps through data three values at a time, so its length must be a multiple of 3 and the
		// types must be View, Integer, Integer, or the index or casts throw.
		for (int i = 0; i < data.length; i += 3) {
			View item = (View) data[i];
			((ImageView) item.findViewById(R.id.item_icon)).setImageResource((Integer) data[i + 1]);
			((TextView) item.findViewById(R.id.item_title)).setText((Integer) data[i + 2]);
			item.setOnClickListener(onClickListener);
		}
	}
	
	@Override
	public void onDataChange(YigeUser user) {
		super.onDataChange(user);
		// Redraws the header, top bar and seller row whenever user data changes.
		initUserInfo(user);
	}

	@Override public void onResume() {
		super.onResume();
		// When the manager says to show the count, the badge text is that number; otherwise the
		// badge is removed from layout with GONE.
		if (LocalOperationManager.showNotificationNum()) {
			mRemindHotPoint.setText(LocalOperationManager.getNotificationNum() + "");
			mRemindHotPoint.setVisibility(View.VISIBLE);
		} else {
			mRemindHotPoint.setVisibility(View.GONE);
		}
	}
}

/*
 * Holds the views of a user-profile header and fills them from a YigeUser. The constructor looks
 * up every child view once. init sets text, images and visibility and attaches click listeners
 * that capture the user passed in; it does nothing when that user is null. setOnMyUserProfile and
 * setOnClickListener change the same views afterwards, so they must be called after init for their
 * settings to stick.
 */
package com.peltavex.yige.ui.adapter.holder;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.peltavex.yige.R;
import com.peltavex.yige.YiGeApplication;
import com.peltavex.yige.data.YigeConstants;
import com.peltavex.yige.data.YigeUser;
import com.peltavex.yige.utils.ImageUtils;
import com.peltavex.yige.utils.IntentUtils;

public class UserProfileViewHolder extends RecyclerView.ViewHolder {

	public ImageView mIcon;
	public ImageView mEditIcon;
	public View mEditLayout;
	public View mInfoLayout;
	public TextView mName;
	public TextView mDetail;
	public TextView mSigned;
	public ImageView mGender;
	public ImageView mAddFollow;
	public View mAddFollowLayout;
	public View mVideosLayout;
	public View mVideosSelected;
	public TextView mVideoCount;
	public View mFocusLayout;
	public TextView mFocusCount;
	public View mFansLayout;
	public TextView mFansCount;
	/**
	 * Last non-null user passed to init; the videos listener set in setOnMyUserProfile reads it.
	 */
	YigeUser user;

	public static UserProfileViewHolder getViewHolder(LayoutInflater inflater, ViewGroup parent) {
		return new UserProfileViewHolder(inflater.inflate(R.layout.layout_user_profile, parent, false));
	}

	public UserProfileViewHolder(View view) {
		super(view);
		mIcon = (ImageView) view.findViewById(R.id.my_icon);
		mEditIcon = (ImageView) view.findViewById(R.id.my_info_detail_edit);
		mEditLayout = view.findViewById(R.id.my_info_detail_edit_layout);

		mInfoLayout = view.findViewById(R.id.my_info_detail);
		mName = (TextView) view.findViewById(R.id.my_name);
		mDetail = (TextView) view.findViewById(R.id.my_detail);
		mSigned = (TextView) view.findViewById(R.id.my_desc);
		mGender = (ImageView) view.findViewById(R.id.my_gender);
		mAddFollow = (ImageView) view.findViewById(R.id.my_info_detail_follow);
		mAddFollowLayout = view.findViewById(R.id.my_info_detail_follow_layout);
		mVideosLayout = view.findViewById(R.id.my_videos);
		mVideosSelected = view.findViewById(R.id.my_videos_selected);
		mVideoCount = (TextView) view.findViewById(R.id.my_videos_cnt);
		mFocusLayout = view.findViewById(R.id.my_focus);
		mFocusCount = (TextView) view.findViewById(R.id.my_focus_cnt);
		mFansLayout = view.findViewById(R.id.my_fans);
		mFansCount = (TextView) view.findViewById(R.id.my_fans_cnt);
	}

	public void init(final YigeUser user) {
		// A null user leaves every view and listener from the previous bind as it was.
		if (user != null) {
			this.user = user;
			ImageUtils.display(mIcon, user.getLogo());
			mName.setText(user.getUsername());
			// A null or empty signature shows the lazy_boy string instead.
			mSigned.setText(TextUtils.isEmpty(user.getQianming()) ? this.itemView.getContext().getString(R.string.lazy_boy)
					: user.getQianming());
			mDetail.setText(user.getUser_desc());
			// Gender 2 shows the female icon; any other value shows the male icon.
			mGender.setImageResource(user.getGender() == 2 ? R.drawable.sex_icon_female : R.drawable.sex_icon_male);
			// Concatenating with an empty string turns the count into text, so setText gets a
			// CharSequence and not an int resource id.
			mVideoCount.setText(user.getCnt_video() + "");
			mFansCount.setText(user.getCnt_fans() + "");
			mFocusCount.setText(user.getCnt_mefollow() + "");
			// Defaults for someone else's profile, with the videos tab marked and the edit icon
			// hidden; setOnMyUserProfile reverses both.
			mVideosSelected.setVisibility(View.VISIBLE);
			mEditIcon.setVisibility(View.INVISIBLE);
			
			mAddFollowLayout.setVisibility(View.GONE);
			mAddFollow.setImageResource(R.drawable.user_add_follow);
			mAddFollowLayout.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Whatever message IntentUtils.follow sends to this Handler, the icon switches
					// to the followed image.
					IntentUtils.follow(v.getContext(), user, new Handler(){
						
						@Override
						public void handleMessage(Message msg) {
							mAddFollow.setImageResource(R.drawable.user_has_followed);
						}
					});
				}
			});
			// When logged in, the follow button shows only if the user is not yet followed; when
			// logged out it always shows.
			if (YiGeApplication.isLogin()){
				mAddFollowLayout.setVisibility(user.hasFollow() ? View.GONE : View.VISIBLE);
			}else{
				mAddFollowLayout.setVisibility(View.VISIBLE);
			}
			
			mFansLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Bundle bundle = new Bundle();
					// The title becomes my_fans when the shown user is the current user, and fans
					// otherwise.
					bundle.putString("title_id", v.getResources().getString(YiGeApplication.isTheSameUser(user) ? 
							R.string.my_fans : R.string.fans));
					bundle.putInt("uid", user.getUid());
					bundle.putString("KEY_URL", YigeConstants.URL.URL_UserFans);
					IntentUtils.jumpToSimpleUserListActivity(v.getContext(), bundle);
				}
			});
			mFocusLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Bundle bundle = new Bundle();
					// Same Bundle keys as the fans screen, but the title and URL point at the
					// users this profile follows.
					bundle.putString("title_id", v.getResources().getString(YiGeApplication.isTheSameUser(user) ? 
							R.string.my_follow : R.string.focus));
					bundle.putInt("uid", user.getUid());
					bundle.putString("KEY_URL", YigeConstants.URL.URL_UserFollows);
					IntentUtils.jumpToSimpleUserListActivity(v.getContext(), bundle);
				}
			});
			mInfoLayout.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					IntentUtils.jumpToUserCardActivity(v.getContext(), user);
					
				}
			});
			
			mIcon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Opens the icon screen with only the logo value, not the whole user.
					IntentUtils.jumpToYigeIconActivity(v.getContext(), user.getLogo());
				}
			});
		}
	}
	
	public void setOnMyUserProfile() {
		mEditIcon.setVisibility(View.VISIBLE);
		// Reverses the defaults set in init, so calling it before init would be undone.
		mVideosSelected.setVisibility(View.INVISIBLE);
		mVideosLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Reads the user field, which stays null until init has run with a non-null user.
				IntentUtils.jumpToUserVideoActivity(v.getContext(), user, true);
			}
		});
	}

	/**
	 * Replaces the fans and follow listeners that init set, so it must run after init or init will
	 * overwrite them again.
	 */
	public void setOnClickListener(View.OnClickListener clickListener) {
		mVideosLayout.setOnClickListener(clickListener);
		mFansLayout.setOnClickListener(clickListener);
		mFocusLayout.setOnClickListener(clickListener);
		mEditIcon.setOnClickListener(clickListener);
		mEditLayout.setOnClickListener(clickListener);
	}

}

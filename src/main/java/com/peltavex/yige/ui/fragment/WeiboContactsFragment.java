/*
 * Lists the user's Weibo friends in a pull-to-refresh list and lets a tap on a row share an
 * invitation that @-mentions that friend. refreshData asks WeiboShare.getFriends from cursor "0",
 * loadMoreData continues from mYigeList's stamp, and both reply to mHandler. onDataLoadSuccess
 * then redraws the adapter. WeiboUserAdapter binds each WeiboUser to a WeiboUserHolder, which
 * fills the avatar, name and description and sets up the invite click.
 */
package com.peltavex.yige.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.peltavex.yige.R;
import com.peltavex.yige.YiGeApplication;
import com.peltavex.yige.data.YigeList;
import com.peltavex.yige.share.SocialActivity;
import com.peltavex.yige.share.YigeShare;
import com.peltavex.yige.share.weibo.WeiboShare;
import com.peltavex.yige.share.weibo.WeiboUser;
import com.peltavex.yige.share.weibo.WeiboUserList;
import com.peltavex.yige.ui.base.BAdapter;
import com.peltavex.yige.ui.base.BasePullRefreshFragment;
import com.peltavex.yige.ui.widget.LoadingView;
import com.peltavex.yige.utils.ImageUtils;

public class WeiboContactsFragment extends BasePullRefreshFragment<WeiboUser> {

	@Nullable @Override public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_videolist, null);
		// Reuses the video list layout, with this screen's own background.
		view.setBackgroundResource(R.color.yige_front_bg);
		emptyView = view.findViewById(R.id.fragment_videolist_empty_view);
		mLoadingView = (LoadingView) view.findViewById(R.id.loading);
		mLoadingView.setLoadingImage(R.drawable.loading_page_1, R.drawable.loading_page_2);

		mPullToRefreshListView = (PullToRefreshListView) view.findViewById(R.id.fragment_videolist_pull_to_refresh_listview);
		mPullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		mListView = mPullToRefreshListView.getRefreshableView();
		mPullToRefreshListView.setOnRefreshListener(this);
		if (mYigeList == null) {
			// A WeiboUserList holds the friends, and the adapter is built over that same object;
			// both are created only once.
			mYigeList = new WeiboUserList();
			mAdapter = new WeiboUserAdapter(getActivity(), mYigeList);
			mState = MLoadState.Idle;
		}
		mListView.setAdapter(mAdapter);
		mListView.setOnScrollListener(this);

		return view;
	}

	@Override public void onDataLoadSuccess(YigeList<WeiboUser> list) {
		// The base class handling runs first; the adapter is refreshed afterwards.
		super.onDataLoadSuccess(list);
		if (mAdapter == null) {
			mAdapter = new WeiboUserAdapter(getActivity(), list);
			mListView.setAdapter(mAdapter);
		} else {
			mAdapter.notifyDataSetChanged();
		}
	}

	@Override public void refreshData() {
		WeiboShare.getFriends(getActivity(), "0", mHandler);
	}

	@Override public void loadMoreData() {
		WeiboShare.getFriends(getActivity(), mYigeList.getStamp(), mHandler);
	}

	/**
	 * Reads items from the list it was given, so getItem and getItemCount follow that list as it
	 * grows and notifyDataSetChanged is enough to show new friends.
	 */
	public class WeiboUserAdapter extends BAdapter {
		private LayoutInflater inflater;
		private Context context;
		private YigeList list;

		public WeiboUserAdapter(Context context, YigeList list) {
			this.context = context;
			this.list = list;
			inflater = LayoutInflater.from(context);
		}

		@Override public WeiboUser getItem(int position) {
			return (WeiboUser) list.getList().get(position);
		}

		/**
		 * Every row uses one layout, so there is a single view type, 0.
		 */
		@Override public int getViewTypeCount() {
			return 1;
		}

		@Override public int getItemViewType(int position) {
			return 0;
		}

		@Override public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
			// Rows whose holder is not a WeiboUserHolder are left unbound.
			if (holder instanceof WeiboUserHolder) {
				((WeiboUserHolder) holder).init(getItem(position));
			}
		}

		@Override public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			// Each row is built from item_weibo_user_info as a WeiboUserHolder.
			return createViewHolder(parent, inflater, R.layout.item_weibo_user_info, WeiboUserHolder.class);
		}

		@Override public int getItemCount() {
			return list.getList().size();
		}
	}

	/**
	 * Static, so it keeps no reference to the fragment; its views are looked up once in the
	 * constructor.
	 */
	public static class WeiboUserHolder extends RecyclerView.ViewHolder {
		public TextView mNameView;
		public TextView inviteText;
		public ImageView icon;
		public TextView mDescView;
		public ImageView followImg;

		public WeiboUserHolder(View view) {
			super(view);
			icon = (ImageView) view.findViewById(R.id.item_simple_user_info_icon);
			mNameView = (TextView) view.findViewById(R.id.item_simple_user_info_title);
			mDescView = (TextView) view.findViewById(R.id.item_simple_user_info_desc);

			inviteText = (TextView) view.findViewById(R.id.contact_invite);
			followImg = (ImageView) view.findViewById(R.id.item_simple_user_info_others_img);
			// Every row shows the invite text and hides the follow image.
			inviteText.setVisibility(View.VISIBLE);
			followImg.setVisibility(View.GONE);
		}

		public void init(final WeiboUser user) {
			ImageUtils.display(icon, user.profile_image_url);

			mNameView.setText(user.screen_name);
			// A null or empty description falls back to the lazy_boy string.
			mDescView.setText(TextUtils.isEmpty(user.description) ? itemView.getContext().getString(R.string.lazy_boy) : user.description);
			// Share an invitation on Weibo mentioning this user
			itemView.findViewById(R.id.weibo_item).setOnClickListener(new View.OnClickListener() {
				@Override public void onClick(View v) {
					// For screen name "abc" the text is "@abc " followed by weibo_invite_txt. The
					// share is stored in the static YigeShare.share before weiboShare runs, and
					// the cast below requires the row's context to be a SocialActivity.
					YigeShare share = new YigeShare(YiGeApplication.appName, "@" + user.screen_name + " " + itemView.getContext().getString(R.string.weibo_invite_txt),
							itemView.getContext().getString(R.string.yige_download), null);
					YigeShare.share = share;
					((SocialActivity) itemView.getContext()).weiboShare(share);
				}
			});
		}
	}

}

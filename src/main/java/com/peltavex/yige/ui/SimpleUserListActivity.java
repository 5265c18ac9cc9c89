/*
 * Shows a pull-to-refresh list of users fetched from the URL given in the intent, sending uid and
 * vid as parameters. refreshData asks for the first page with stamp "0" and loadMoreData for the
 * next using the held list's stamp, twenty users per request. The adapter is built on the first
 * result and only notified afterwards. Each row shows avatar, name, signature or a fallback, an
 * optional time, and opens the user's video page when tapped.
 */
package com.peltavex.yige.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.peltavex.yige.R;
import com.peltavex.yige.data.DataCenter;
import com.peltavex.yige.data.YigeList;
import com.peltavex.yige.data.YigeUser;
import com.peltavex.yige.ui.base.BAdapter;
import com.peltavex.yige.ui.base.BasePullRefreshActivity;
import com.peltavex.yige.ui.widget.LoadingView;
import com.peltavex.yige.ui.widget.TopBar;
import com.peltavex.yige.utils.ImageUtils;
import com.peltavex.yige.utils.IntentUtils;
import com.peltavex.yige.utils.TimeUtils;

import java.util.Map;

/**
 * 通用用户列表
 */
public class SimpleUserListActivity extends BasePullRefreshActivity<YigeUser, ListView> {

	TopBar mTopBar;

	/**
	 * Both default to -1 when missing from the intent and are then sent as "-1".
	 */
	int uid, vid;
	
	/**
	 * Taken from the KEY_URL extra with no default, so it is null when the extra is absent.
	 */
	String url;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_simple_user_list);
		
		mTopBar = (TopBar) findViewById(R.id.top_bar);
		mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_to_refresh_listview);
		mListView = mPullToRefreshListView.getRefreshableView();
		
		mLoadingView = (LoadingView) findViewById(R.id.loading);
		emptyView = findViewById(R.id.empty_view);
		
		uid = getIntent().getIntExtra("uid", -1);
		vid = getIntent().getIntExtra("vid", -1);
		url = getIntent().getStringExtra("KEY_URL");
		
		mPullToRefreshListView.setOnRefreshListener(this);
		mListView.setOnScrollListener(this);
		
		initTopBar();
		// Loads the first page at once, with no pull gesture.
		onRefresh(null);
	}
	
	public void initTopBar() {
		// The title is read as a string extra named "title_id", not a resource id; no listener is
		// given for the right-hand button.
		mTopBar.setDetail(getIntent().getStringExtra("title_id"), R.drawable.top_go_back, R.drawable.top_go_more);
		mTopBar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		}, null);
	}

	@Override
	public void refreshData() {
		Map<String, String> params = DataCenter.getCommonMap();
		params.put("stamp", "0");
		params.put("num", "20");
		params.put("uid", uid + "");
		params.put("vid", vid + "");
		DataCenter.getData(url, params, YigeUser.class, mHandler);
	}
	
	@Override
	public void loadMoreData() {
		Map<String, String> params = DataCenter.getCommonMap();
		// Needs a list from an earlier load, since the next page is keyed by that list's stamp.
		params.put("stamp", mYigeList.getStamp());
		params.put("num", "20");
		params.put("uid", uid + "");
		params.put("vid", vid + "");
		DataCenter.getData(url, params, YigeUser.class, mHandler);
	}
	
	@Override
	public void onDataLoadSuccess(YigeList<YigeUser> data) {
		// Later results only notify the adapter, which keeps the list object from the first call,
		// so new pages must arrive in that same object to be shown.
		if (mAdapter == null) {
			mAdapter = new SimpleUserInfoAdapter(this, data);
			mListView.setAdapter(mAdapter);
		} else {
			mAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Maps a YigeList of users onto rows through RecyclerView-style holders built by BAdapter.
	 */
	public class SimpleUserInfoAdapter extends BAdapter {

		public static final int TYPE_EMPTY = 0;
		public static final int TYPE_VIEW = 1;

		public Context context;
		public YigeList<YigeUser> list;

		public LayoutInflater inflater;

		public SimpleUserInfoAdapter(Context context, YigeList<YigeUser> list) {
			this.context = context;
			this.list = list;
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getItemCount() {
			return list.getList().size();
		}

		@Override
		public YigeUser getItem(int position) {
			// Positions at or past the count give null and TYPE_EMPTY; with three users, position
			// 3 is the empty type.
			return position < getItemCount() ? list.getList().get(position) : null;
		}

		@Override
		public int getItemViewType(int position) {
			return position < getItemCount() ? TYPE_VIEW : TYPE_EMPTY;
		}

		@Override
		public int getViewTypeCount() {
			return 2;
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
			int type = getItemViewType(position);
			// Empty-type rows have nothing to bind.
			switch (type) {
			case TYPE_VIEW:
				((SimpleUserHolder) holder).init(getItem(position));
				break;
			}
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			RecyclerView.ViewHolder holder = null;
			switch (viewType) {
			case TYPE_VIEW:
				// createViewHolder gets the holder class; both holder classes take a single View
				// in their constructor.
				holder = createViewHolder(parent, inflater, R.layout.item_simple_user_info, SimpleUserHolder.class);
				break;
			case TYPE_EMPTY:
				holder = createViewHolder(parent, inflater, R.layout.layout_empty, EmptyViewHolder.class);
				break;
			}
			return holder;
		}
	}

	public static class EmptyViewHolder extends RecyclerView.ViewHolder {

		public EmptyViewHolder(View itemView) {
			super(itemView);
		}
	}

	public static class SimpleUserHolder extends RecyclerView.ViewHolder {

		public ImageView icon;
		public TextView mNameView;
		public TextView mDescView;
		public TextView otherView; 

		public SimpleUserHolder(View itemView) {
			super(itemView);
			icon = (ImageView) itemView.findViewById(R.id.item_simple_user_info_icon);
			mNameView = (TextView) itemView.findViewById(R.id.item_simple_user_info_title);
			mDescView = (TextView) itemView.findViewById(R.id.item_simple_user_info_desc);
			otherView = (TextView) itemView.findViewById(R.id.item_simple_user_info_others);
		}

		public void init(final YigeUser user) {
			ImageUtils.display(icon, user.getLogo());
			mNameView.setText(user.getUsername());
			// A null or empty signature shows the lazy_boy string.
			mDescView.setText(TextUtils.isEmpty(user.getQianming()) ? itemView.getContext().getString(R.string.lazy_boy) : user.getQianming());
			// A positive ts shows a formatted time; otherwise the view is hidden, so a reused row
			// does not keep an earlier user's time.
			if (user.getTs() > 0) {
				otherView.setText(TimeUtils.getSecondTimeString(itemView.getContext(), user.getTs()));
				otherView.setVisibility(View.VISIBLE);
			} else {
				otherView.setVisibility(View.GONE);
			}
			// Replaced on every bind so a tap opens the user now bound, not one from an earlier
			// bind.
			itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					IntentUtils.jumpToUserVideoActivity(v.getContext(), user);
				}
			});
		}
	}
}

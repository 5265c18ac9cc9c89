/*
 * Shows one user's videos, fetched page by page through DataCenter.getUserProfile for the "uid"
 * extra. The first successful load reads user_info from the list's additional data to set the
 * title. It then builds one of two adapters, chosen by the "KEY_PHONE" extra. Later loads just
 * refresh the list. Busy and idle messages through mHandler drive onViewBusy and onViewIdle, which
 * pause playback or, outside phone mode, may start it.
 */
package com.peltavex.yige.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.peltavex.yige.R;
import com.peltavex.yige.YiGeApplication;
import com.peltavex.yige.data.DataCenter;
import com.peltavex.yige.data.YigeList;
import com.peltavex.yige.data.YigeUser;
import com.peltavex.yige.data.YigeVideo;
import com.peltavex.yige.manager.PlayControlManager;
import com.peltavex.yige.manager.YigeSP;
import com.peltavex.yige.ui.adapter.UserProfileVideoListAdapter;
import com.peltavex.yige.ui.adapter.UserVideoAdapter;
import com.peltavex.yige.ui.base.BasePullRefreshActivity;
import com.peltavex.yige.ui.widget.LoadingView;
import com.peltavex.yige.ui.widget.TopBar;
import com.peltavex.yige.utils.GsonUtils;
import com.peltavex.yige.utils.NetUtils;

/**
 * 用户主页
 */
public class YigeUserVideoActivity extends BasePullRefreshActivity<YigeVideo, ListView> {

	TopBar mTopBar;

	int uid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user);
		mTopBar = (TopBar) findViewById(R.id.top_bar);
		initTopBar(getString(R.string.user_profile));

		mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_to_refresh_listview);
		mListView = mPullToRefreshListView.getRefreshableView();

		mLoadingView = (LoadingView) findViewById(R.id.loading);

		emptyView = (View) findViewById(R.id.empty_view);
		mListView.setDivider(null);
		mListView.setOnScrollListener(this);

		// A missing extra gives -1, which is still sent as the uid.
		uid = getIntent().getIntExtra("uid", -1);
		refreshData();
		mLoadingView.start();
	}

	public void initTopBar(String title) {
		// The second drawable is shown, but its click listener is passed as null, so only the back
		// action does anything.
		mTopBar.setDetail(title, R.drawable.top_go_back, R.drawable.top_go_more);
		mTopBar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		}, null);
	}

	@Override
	protected void onResume() {

		super.onResume();

		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
			// After resuming, idle is signalled only after TIME_TO_IDLE, giving the list time to
			// settle first.
			mHandler.sendEmptyMessageDelayed(MSG.MSG_IDLE, TIME_TO_IDLE);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Signals busy at once when leaving the screen.
		mHandler.sendEmptyMessage(MSG.MSG_BUSY);
	}

	@Override
	public void refreshData() {
		DataCenter.getUserProfile(uid, "0", mHandler);
	}

	@Override
	public void loadMoreData() {
		// Pages by the stamp of the list loaded so far.
		DataCenter.getUserProfile(uid, mYigeList.getStamp(), mHandler);
	}

	@Override
	public void onDataLoadSuccess(YigeList<YigeVideo> list) {

		super.onDataLoadSuccess(list);

		if (mAdapter == null) {
			YigeUser user = null;
			try {
				// Parse failures are swallowed; user stays null and the title keeps its default
				// text.
				user = GsonUtils.getData(list.getAdditional().optJSONObject("user_info"), YigeUser.class);
			} catch (Exception e) {
			}

			if (YiGeApplication.isTheSameUser(user)) {
				initTopBar(getString(R.string.my_video));
			}
			else if (user != null) {
				initTopBar(user.getUsername());
			}

			// Phone mode uses UserVideoAdapter. Otherwise UserProfileVideoListAdapter is used and
			// the empty view is hidden.
			boolean isPhone = getIntent().getBooleanExtra("KEY_PHONE", false);
			if (isPhone) {
				mAdapter = new UserVideoAdapter(this, list);
			}
			else {
				mAdapter = new UserProfileVideoListAdapter(this, list);
				emptyView.setVisibility(View.GONE);
			}

			mListView.setAdapter(mAdapter);
			// The list stays hidden for 300 ms, then jumps to the top and appears.
			mListView.setAlpha(0);
			new Handler() {
				@Override
				public void handleMessage(Message msg) {
					mListView.setSelection(0);
					mListView.setAlpha(1);
				}
			}.sendEmptyMessageDelayed(0, 300);
		}
		else {
			mAdapter.notifyDataSetChanged();
		}

		// Idle is scheduled after every load, first or later.
		mHandler.sendEmptyMessageDelayed(MSG.MSG_IDLE, TIME_TO_IDLE);
	}

	@Override
	public void onViewBusy() {
		PlayControlManager.getInstance().pause();
	}

	@Override
	public void onViewIdle() {
		// Phone mode never starts playback. Otherwise playback starts off mobile data, or on
		// mobile data when mobile autoplay is enabled.
		boolean isPhone = getIntent().getBooleanExtra("KEY_PHONE", false);
		if (!isPhone) {
			if (!NetUtils.isMobileNet() || YigeSP.isMobileAutoPlay()) {
				PlayControlManager.getInstance().play();
			}
		}
	}

}

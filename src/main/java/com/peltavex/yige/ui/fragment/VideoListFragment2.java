/*
 * Video list built on BasePullRefreshFragment, implementing its refreshData and loadMoreData hooks
 * to request 10 videos of the chosen type from DataCenter, with replies sent to mHandler. Pager
 * and visibility events post MSG_BUSY at once or MSG_IDLE after TIME_TO_IDLE to that handler. The
 * onViewBusy override pauses playback; onViewIdle starts it unless the device is on a mobile
 * network with auto-play turned off.
 */
package com.peltavex.yige.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.peltavex.yige.R;
import com.peltavex.yige.data.DataCenter;
import com.peltavex.yige.data.YigeConstants.MSG;
import com.peltavex.yige.data.YigeList;
import com.peltavex.yige.data.YigeVideo;
import com.peltavex.yige.manager.PlayControlManager;
import com.peltavex.yige.manager.YigeSP;
import com.peltavex.yige.ui.adapter.VideoAdapter2;
import com.peltavex.yige.ui.base.BasePullRefreshFragment;
import com.peltavex.yige.ui.widget.LoadingView;
import com.peltavex.yige.utils.NetUtils;

public class VideoListFragment2 extends BasePullRefreshFragment<YigeVideo> implements ViewPager.OnPageChangeListener {

	public interface Type {
		int NEW = 0;
		int HOT = 1;
		int FOCUS = 2;
	}

	int type;
	int currentSelected = 0;

	@Override public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_videolist, null);

		emptyView = view.findViewById(R.id.fragment_videolist_empty_view);
		mLoadingView = (LoadingView) view.findViewById(R.id.loading);
		mLoadingView.setLoadingImage(R.drawable.loading_page_1, R.drawable.loading_page_2);

		mPullToRefreshListView = (PullToRefreshListView) view.findViewById(R.id.fragment_videolist_pull_to_refresh_listview);
		mPullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		mListView = mPullToRefreshListView.getRefreshableView();
		mPullToRefreshListView.setOnRefreshListener(this);
		// List and adapter are created once and reused when the view is rebuilt; the adapter is
		// built over the same mYigeList object, so it shows what that list holds.
		if (mYigeList == null) {
			mYigeList = new YigeList<>(YigeVideo.class);
			mAdapter = new VideoAdapter2(getActivity(), mYigeList);
			mState = MLoadState.Idle;
		}
		mListView.setAdapter(mAdapter);
		mListView.setOnScrollListener(this);
		mListView.setDivider(null);
		return view;
	}

	// message 5: view idle, 6: view busy
	@Override public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// Hiding posts busy immediately, while showing waits TIME_TO_IDLE before posting idle.
		if (hidden) {
			mHandler.sendEmptyMessage(MSG.MSG_BUSY);
		} else {
			mHandler.sendEmptyMessageDelayed(MSG.MSG_IDLE, TIME_TO_IDLE);
		}
	}

	public void setType(int type) {
		this.type = type;
	}

	@Override public void refreshData() {
		String _type = "";
		if (type == Type.HOT) {
			_type = "hot";
		} else if (type == Type.FOCUS) {
			_type = "follow";
		}
		// Stamp "0" requests the first page; the type string is empty for NEW, "hot" for HOT and
		// "follow" for FOCUS.
		DataCenter.getVideoList("0", 10, _type, mHandler);
	}

	@Override public void loadMoreData() {
		String _type = "";
		if (type == Type.HOT) {
			_type = "hot";
		} else if (type == Type.FOCUS) {
			_type = "follow";
		}
		// Continues after the last loaded page using the stamp held in mYigeList.
		DataCenter.getVideoList(mYigeList.getStamp(), 10, _type, mHandler);
	}

	@Override public void onDataLoadSuccess(YigeList<YigeVideo> list) {
		if (mAdapter == null) {
			mAdapter = new VideoAdapter2(getActivity(), list);
			mListView.setAdapter(mAdapter);
		} else {
			// The existing adapter is only notified, so it redraws from the list it already holds.
			mAdapter.notifyDataSetChanged();
		}
		// After each load, idle is scheduled so playback can start on the new rows.
		mHandler.sendEmptyMessageDelayed(MSG.MSG_IDLE, TIME_TO_IDLE);
	}

	@Override public void onPageScrollStateChanged(int state) {
		if (state == ViewPager.SCROLL_STATE_IDLE) {
			mHandler.sendEmptyMessageDelayed(MSG.MSG_IDLE, TIME_TO_IDLE);
		} else {
			mHandler.sendEmptyMessage(MSG.MSG_BUSY);
		}
	}

	@Override public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		// Sent on every scroll callback, so playback stays paused while the pager moves.
		mHandler.sendEmptyMessage(MSG.MSG_BUSY);
	}

	@Override public void onPageSelected(int selected) {
		Log.e("DevTag", "onPageSelected");
		currentSelected = selected;
	}

	@Override
	public void onViewBusy() {
		PlayControlManager.getInstance().pause();
	}

	@Override
	public void onViewIdle() {
		// Example: on a mobile network with auto-play off, nothing plays; on a non-mobile network,
		// or with the setting on, play starts.
		if (!NetUtils.isMobileNet() || YigeSP.isMobileAutoPlay()) {
			PlayControlManager.getInstance().play();
		}
	}

}

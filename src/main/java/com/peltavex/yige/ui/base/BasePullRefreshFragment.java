/*
 * Base fragment for a pull-to-refresh list that loads data in pages: pulling calls refreshData,
 * and scrolling near the bottom while Idle calls loadMoreData. Results arrive on mHandler as
 * success or fail messages; a success is merged into mYigeList, and then mState is set from isMore
 * so that onScroll asks for more only while pages remain. Scroll state changes become busy and
 * delayed idle messages, which subclasses can react to through onViewBusy and onViewIdle.
 */
package com.peltavex.yige.ui.base;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.peltavex.yige.data.YigeConstants.MSG;
import com.peltavex.yige.data.YigeList;
import com.peltavex.yige.data.YigeResponse;
import com.peltavex.yige.ui.widget.LoadingView;

public abstract class BasePullRefreshFragment<T> extends BaseFragment implements PullToRefreshBase.OnRefreshListener<ListView>, AbsListView.OnScrollListener {
	public YigeList<T> mYigeList;
	public BaseAdapter mAdapter;
	protected int TIME_TO_IDLE = 600;
	public MLoadState mState = MLoadState.Refreshing;

	public PullToRefreshListView mPullToRefreshListView;
	public ListView mListView;
	public LoadingView mLoadingView;
	public View emptyView;

	public Handler mHandler = new SafeActivityHandler(getActivity()) {

		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {

			// The loading view is hidden first for every message type, busy and idle included.
			if (mLoadingView != null) {
				mLoadingView.setVisibility(View.GONE);
			}

			switch (msg.what) {
			case MSG.MSG_DATA_LOAD_SUCCESS:
				if (mPullToRefreshListView != null) {
					mPullToRefreshListView.onRefreshComplete();
				}
				// Assumes msg.obj is a YigeResponse whose nested data is a YigeList<T>; any other
				// object throws ClassCastException here.
				YigeResponse<T> resp = (YigeResponse<T>) msg.obj;
				YigeList<T> yigeList = (YigeList<T>) resp.getData().getData();
				// The merge must run before mState changes, because dealWithDataList reads
				// Refreshing to decide whether to clear; onDataLoadSuccess then sees the merged
				// list.
				dealWithDataList(yigeList);
				onDataLoadSuccess(yigeList);
				if (yigeList.isMore()) {
					mState = MLoadState.Idle;
				} else {
					mState = MLoadState.End;
				}
				break;
			case MSG.MSG_DATA_LOAD_FAIL:
				if (mPullToRefreshListView != null) {
					mPullToRefreshListView.onRefreshComplete();
				}
				onDataLoadFail();
				// A failure returns to Idle, so the next scroll to the bottom retries
				// loadMoreData.
				mState = MLoadState.Idle;
				break;

			case MSG.MSG_BUSY:
				// Busy cancels a pending idle, so a short pause shorter than TIME_TO_IDLE never
				// reaches onViewIdle.
				mHandler.removeMessages(MSG.MSG_IDLE);
				onViewBusy();
				break;
			case MSG.MSG_IDLE:
				mHandler.removeMessages(MSG.MSG_BUSY);
				onViewIdle();
				break;
			}
		}

	};

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		// Refreshing makes the next success replace the list, and it also keeps onScroll from
		// starting a load-more.
		mState = MLoadState.Refreshing;
		if (mYigeList != null) {
			mYigeList.resetStamp();
		}

		if (emptyView != null) {
			emptyView.setVisibility(View.GONE);
		}

		// The loading spinner is shown only when no items are on screen yet.
		if (mLoadingView != null && (mYigeList == null || mYigeList.getList() == null || mYigeList.getList().isEmpty())) {
			mLoadingView.setVisibility(View.VISIBLE);
			mLoadingView.start();
		}

		refreshData();
	}

	public void dealWithDataList(YigeList<T> list) {
		// The first page is kept as the list object itself.
		if (mYigeList == null) {// 赋值，包括stamp和more
			mYigeList = list;
		} else {
			// Example: with 20 items shown, a refresh returning 10 leaves 10, while a load-more
			// returning 10 leaves 30.
			if (mState == MLoadState.Refreshing) {// 若是刷新，清空
				mYigeList.getList().clear();
			}
			// 刷新清空后，再追加
			mYigeList.getList().addAll(list.getList());
			// stamp取最新那个
			mYigeList.setStamp(list.getStamp());
		}
		// 若第一页没有数据，就显示空页面
		if (mYigeList != null && mYigeList.getList().isEmpty()) {
			if (emptyView != null) {
				emptyView.setVisibility(View.VISIBLE);
			}
		}
	}

	public void onDataLoadSuccess(YigeList<T> list) {
	}

	public void onDataLoadFail() {

	}

	public void onViewIdle() {

	}

	public void onViewBusy() {

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		switch (scrollState) {
		case SCROLL_STATE_IDLE:// 滚动停止
			// Idle is reported only after the list has stayed still for TIME_TO_IDLE ms (600 by
			// default).
			mHandler.sendEmptyMessageDelayed(MSG.MSG_IDLE, TIME_TO_IDLE);
			break;
		default:
			mHandler.sendEmptyMessage(MSG.MSG_BUSY);
			break;
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

		// 判断是否滚动到底部
		boolean scrollEnd = false;
		// Fires one row early: with 20 items, first visible 12 and 7 visible, 19 >= 19 counts as
		// the end.
		if (firstVisibleItem + visibleItemCount >= totalItemCount - 1) {
			scrollEnd = true;
		}
		if (scrollEnd && mState == MLoadState.Idle) {
			loadMoreData();
			// Switching to Loading stops the repeated onScroll calls from requesting the same page
			// again.
			mState = MLoadState.Loading;
		}
	}

	public enum MLoadState {
		Refreshing, Loading, Idle, End;
	}

	public abstract void loadMoreData();

	public abstract void refreshData();

}

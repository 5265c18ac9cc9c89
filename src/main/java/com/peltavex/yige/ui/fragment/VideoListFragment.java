/*
 * Shows a pull-to-refresh list of videos of one type (new, hot or followed), fetching pages of 10
 * from DataCenter and pausing or resuming playback as the user scrolls. A refresh asks from stamp
 * "0" and puts results at the top; scrolling near the bottom asks for the next page using the
 * stamp of the last response. Results arrive as messages to the handler, which keeps the loading
 * and refresh flags. Scroll, pager and visibility events go either to onViewBusy, which pauses and
 * cancels any pending idle message, or to onViewIdle, which schedules play after one second
 * without movement.
 */
package com.peltavex.yige.ui.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.peltavex.yige.R;
import com.peltavex.yige.data.DataCenter;
import com.peltavex.yige.data.YigeConstants;
import com.peltavex.yige.data.YigeList;
import com.peltavex.yige.data.YigeResponse;
import com.peltavex.yige.data.YigeVideo;
import com.peltavex.yige.manager.PlayControlManager;
import com.peltavex.yige.ui.adapter.VideoAdapter;
import com.peltavex.yige.ui.base.BaseFragment;
import com.peltavex.yige.ui.base.SafeFragmentHandler;
import com.peltavex.yige.ui.widget.LoadingView;

public class VideoListFragment extends BaseFragment implements PullToRefreshBase.OnRefreshListener<ListView>, AbsListView.OnScrollListener, ViewPager.OnPageChangeListener, YigeConstants{

	/**
	 * Values for setType; loadMore maps NEW to an empty type string, HOT to "hot" and FOCUS to
	 * "follow".
	 */
	public interface Type {
		int NEW = 0;
		int HOT = 1;
		int FOCUS = 2;
	}

	public enum MState {
		Refresh, Load, Idle, End
	}

	int type;
	View emptyView;

	/**
	 * Stays true until the first network success, so the first request always starts from stamp
	 * "0".
	 */
	boolean refresh = true;
	/**
	 * Blocks onScroll from starting another request while one is in flight; cleared on network
	 * success or failure but not on cached data.
	 */
	boolean loading = false;
	LoadingView loadingView;
	PullToRefreshListView pullToRefreshListView;
	ListView mListView;
	VideoAdapter adapter;
	YigeList<YigeVideo> list;

	@Override public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_videolist, null);

		emptyView = view.findViewById(R.id.fragment_videolist_empty_view);
		loadingView = (LoadingView) view.findViewById(R.id.loading);
		loadingView.setLoadingImage(R.drawable.loading_page_1, R.drawable.loading_page_2);

		pullToRefreshListView = (PullToRefreshListView) view.findViewById(R.id.fragment_videolist_pull_to_refresh_listview);
		pullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		mListView = pullToRefreshListView.getRefreshableView();
		pullToRefreshListView.setOnRefreshListener(this);
		// The adapter survives view recreation, so a rebuilt view shows already loaded items.
		if (adapter == null) {
			adapter = new VideoAdapter(getActivity());
		}
		mListView.setAdapter(adapter);
		mListView.setOnScrollListener(this);
		mListView.setDivider(null);

		return view;
	}

	@Override public void onResume() {
		super.onResume();
		loadingView.start();
	}

	// 1: load success, 2: load fail, 4: cached data, 5: view idle
	Handler handler = new SafeFragmentHandler(this) {
		@Override public void handleMessage(Message msg) {
			// Every message, including the idle one, hides the loading animation.
			if (loadingView != null) {
				loadingView.setVisibility(View.GONE);
			}
			switch (msg.what) {
				case MSG.MSG_DATA_LOAD_SUCCESS:
					onLoadSuccess((YigeResponse<YigeVideo>) msg.obj);
					loading = false;
					refresh = false;
					break;
				case MSG.MSG_DATA_LOAD_FROM_CACHE:
					// Cached data is drawn, but loading and refresh stay set, so the network
					// result that follows is still handled as a refresh.
					onLoadSuccess((YigeResponse<YigeVideo>) msg.obj);
					break;
				case MSG.MSG_DATA_LOAD_FAIL:
					onLoadFail();
					loading = false;
					break;

				case MSG.MSG_IDLE:
					PlayControlManager.getInstance().play();
					break;
			}
		}
	};

	@Override public void onDestroyView() {
		super.onDestroyView();
	}

	@Override public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (hidden) {
			onViewBusy();
		} else {
			onViewIdle();
		}
	}

	public void setType(int type) {
		this.type = type;
	}

	@Override public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		refresh = true;
		// A null list means nothing has loaded yet, so the full-page loading animation is shown
		// instead of only the pull header.
		if (list == null) {
			loadingView.setVisibility(View.VISIBLE);
			loadingView.start();
		}
		emptyView.setVisibility(View.GONE);
		loadMore();
	}

	public void loadMore() {
		loading = true;
		String _type = "";
		if (type == Type.HOT) {
			_type = "hot";
		} else if (type == Type.FOCUS) {
			_type = "follow";
		}

		if (refresh) {
			// Inside this branch refresh is true, so the stamp passed is always "0".
			DataCenter.getVideoList(refresh ? "0" : list.getStamp(), 10, _type, handler);
		} else if (list.isMore()) {
			DataCenter.getVideoList(list.getStamp(), 10, _type, handler);
		}

	}

	public void onLoadFail() {
		pullToRefreshListView.onRefreshComplete();
	}

	public void onLoadSuccess(YigeResponse<YigeVideo> response) {
		YigeList<YigeVideo> listFromNet = (YigeList<YigeVideo>) response.getData().getData();
		// A refresh adds the new items at the adapter's top and replaces list; an empty response
		// shows the empty view.
		if (refresh) {
			adapter.addDataTop(listFromNet.getList());
			list = listFromNet;
			if (list.getList().isEmpty()) {
				emptyView.setVisibility(View.VISIBLE);
			}
		} else {
			adapter.addDataLast(listFromNet.getList());
			// After load more, list takes the new response's stamp and isMore, and its items
			// become the new page followed by all earlier items.
			listFromNet.getList().addAll(list.getList());
			list = listFromNet;
		}
		mListView.requestLayout();
		pullToRefreshListView.onRefreshComplete();
	}

	@Override public void onScrollStateChanged(AbsListView view, int scrollState) {
		switch (scrollState) {
			case SCROLL_STATE_IDLE:
				onViewIdle();
				break;
			default:
				onViewBusy();
				break;
		}
	}

	@Override public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (!loading) {
			// Example: first 20, visible 5, total 27 gives lastItem 25 and 27 - 25 = 2, which is
			// under 3, so the next page loads; with total 28 the gap is 3 and nothing happens.
			int lastItem = firstVisibleItem + visibleItemCount;
			if (totalItemCount - lastItem < 3) {
				loadMore();
			}
		}
	}

	@Override public void onPageScrollStateChanged(int state) {
		if (state == ViewPager.SCROLL_STATE_IDLE) {
			onViewIdle();
		} else {
			onViewBusy();
		}
	}

	@Override public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		// Any pager movement pauses playback, even before the scroll state changes.
		PlayControlManager.getInstance().pause();
	}

	@Override public void onPageSelected(int position) {

	}

	public String getCacheKey() {
		// For example, a HOT list gives "VideoListFragment_1".
		return getClass().getSimpleName() + "_" + type;
	}

	public void onViewIdle() {
		// Removing pending idle messages first means only the latest idle counts, and a busy event
		// within the second cancels the play.
		handler.removeMessages(MSG.MSG_IDLE);
		handler.sendEmptyMessageDelayed(MSG.MSG_IDLE, 1000L);
	}

	public void onViewBusy() {
		handler.removeMessages(MSG.MSG_IDLE);
		PlayControlManager.getInstance().pause();
	}

}

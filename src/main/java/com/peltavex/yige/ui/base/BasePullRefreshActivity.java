/*
 * Base for pull-to-refresh list screens that drives refreshing and paging through a small state
 * machine. onRefresh and onScroll ask the subclass for data through refreshData and loadMoreData.
 * The response arrives as a message to mHandler, which merges it into mYigeList and sets the state
 * to Idle when more pages exist or End when not. Scroll state changes are posted to the same
 * handler and filtered into the onViewIdle and onViewBusy hooks.
 */
package com.peltavex.yige.ui.base;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.peltavex.yige.data.YigeList;
import com.peltavex.yige.data.YigeResponse;
import com.peltavex.yige.ui.widget.LoadingView;

public abstract class BasePullRefreshActivity<T,E extends AdapterView> extends BaseActivity implements PullToRefreshBase.OnRefreshListener<E>, AbsListView.OnScrollListener {
    /**
     * Refreshing and Loading mark a request in flight, Idle lets the next page load, and End means
     * the response reported no more pages.
     */
    public enum MLoadState {
        Refreshing , Loading ,Idle ,End ,
    }
    public BaseAdapter mAdapter;
    public YigeList<T> mYigeList;
    public PullToRefreshBase<E> mPullToRefreshListView;
    public LoadingView mLoadingView;
    public View emptyView;
    public E mListView;
    /**
     * Starts as Refreshing, so onScroll cannot load a page until the first result or failure has
     * arrived.
     */
    public MLoadState mState = MLoadState.Refreshing;

    /**
     * Milliseconds the list must stay still before onViewIdle runs.
     */
    protected  int TIME_TO_IDLE=600;
    @Override
    public void onRefresh(final PullToRefreshBase<E> refreshView) {
        mState = MLoadState.Refreshing;
        if (mYigeList != null) {
            mYigeList.resetStamp();
        }
        if (emptyView != null) emptyView.setVisibility(View.GONE);
        // The loading view appears only on the first load, when there is no list yet; later
        // refreshes keep the old items on screen.
        if (mLoadingView != null && mYigeList == null) {
            mLoadingView.setVisibility(View.VISIBLE);
            mLoadingView.start();

        }
        refreshData();

    }

    public abstract void refreshData();

    public abstract void loadMoreData();

    /**
     * The first result becomes the list itself. Later results are appended, after the old items
     * are cleared if this is a refresh, and the newest page's stamp replaces the old one. The
     * empty view appears only when the merged list has no items; nothing here hides it.
     */
    public void dealWithDataList(YigeList<T> data) {

        if (mYigeList == null) {
            mYigeList = data;
        } else {
            if (mState == MLoadState.Refreshing) {
                mYigeList.getList().clear();
            }
            mYigeList.getList().addAll(data.getList());
            mYigeList.setStamp(data.getStamp());
        }
        if (mYigeList != null && mYigeList.getList().isEmpty() && emptyView != null) {
            emptyView.setVisibility(View.VISIBLE);
        }
    }



    public void onDataLoadSuccess(YigeList<T> data) {

    }

    public void onDataLoadFail() {

    }

    public void onViewIdle() {

    }

    public void onViewBusy() {

    }

    // what: 1 = list loaded, 2 = load failed, 5 = view idle, 6 = view busy
    public Handler mHandler = new SafeActivityHandler(this) {
        @Override
        public void handleMessage( Message msg) {
            // Every message, including the idle and busy ones, hides the loading view.
            if(mLoadingView!=null){
                mLoadingView.setVisibility(View.GONE);
            }
            switch (msg.what) {
                case MSG.MSG_DATA_LOAD_SUCCESS:
                    if(mPullToRefreshListView!=null){
                        mPullToRefreshListView.onRefreshComplete();
                    }
                    YigeResponse<T> response = (YigeResponse<T>) msg.obj;
                    YigeList<T> data = (YigeList<T>) response.getData().getData();
                    dealWithDataList(data);
                    // onDataLoadSuccess runs before mState changes, so it still sees Refreshing or
                    // Loading.
                    onDataLoadSuccess(data);
                    if (data.isMore()) {
                        mState = BasePullRefreshActivity.MLoadState.Idle;
                    } else {
                        mState = BasePullRefreshActivity.MLoadState.End;
                    }
                    break;
                case MSG.MSG_DATA_LOAD_FAIL:
                    if(mPullToRefreshListView!=null){
                        mPullToRefreshListView.onRefreshComplete();
                    }
                    onDataLoadFail();
                    // Back to Idle, so the next scroll near the end retries the load.
                    mState = BasePullRefreshActivity.MLoadState.Idle;
                    break;
                case MSG.MSG_IDLE:
                    // Idle and busy cancel each other's pending message, so a scroll that resumes
                    // within the delay never reports idle.
                    removeMessages(MSG.MSG_BUSY);
                    onViewIdle();
                    break;
                case MSG.MSG_BUSY:
                    removeMessages(MSG.MSG_IDLE);
                    onViewBusy();
                    break;
            }
        }

    };

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        switch (scrollState) {
            case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                mHandler.sendEmptyMessageDelayed(MSG.MSG_IDLE, TIME_TO_IDLE);
                break;
            default:
                mHandler.sendEmptyMessage(MSG.MSG_BUSY);
                break;
        }
    }

    @Override
    public void onScroll(final AbsListView view, final int firstVisibleItem,
                         final int visibleItemCount, final int totalItemCount) {
        // Fires when the last visible row is within one row of the end: with firstVisibleItem 10,
        // visibleItemCount 8 and totalItemCount 19, 18 >= 18 starts a load. The state switches to
        // Loading right after the call, so repeated onScroll callbacks do not start a second
        // request.
        if (firstVisibleItem + visibleItemCount >= totalItemCount - 1 && mState == MLoadState.Idle) {
            loadMoreData();
            mState = MLoadState.Loading;
        }
    }



}

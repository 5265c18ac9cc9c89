// Stand-in for the pull-to-refresh library: a vertical layout holding a header and the refreshable
// view. Dragged down while the view is at its top and released past the threshold, it calls
// onRefresh and shows "refreshing" until onRefreshComplete().
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    public enum Mode {
        /**
         * This stub defines only PULL_FROM_START, while the library's Mode also has values such as
         * DISABLED, PULL_FROM_END and BOTH.
         */
        PULL_FROM_START
    }

    public enum Orientation {
        /**
         * This stub has only VERTICAL, while the library's Orientation also has HORIZONTAL.
         */
        VERTICAL
    }

    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    private final T mRefreshableView;
    private final TextView mHeader;
    private final int mThreshold;
    private final int mTouchSlop;
    private Mode mMode = Mode.PULL_FROM_START;
    private OnRefreshListener<T> mOnRefreshListener;
    private boolean mRefreshing;
    private boolean mDragging;
    private float mDownY;
    private int mPull;

    public PullToRefreshBase(Context context) {
        this(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mThreshold = (int) (64 * getResources().getDisplayMetrics().density);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mHeader = new TextView(context);
        mHeader.setGravity(Gravity.CENTER);
        addView(mHeader, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
        mRefreshableView = createRefreshableView(context, attrs);
        // the inner view was built from the same attributes: give it its own id
        mRefreshableView.setId(android.R.id.list);
        addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
    }

    public abstract Orientation getPullToRefreshScrollDirection();

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    protected abstract boolean isReadyForPullStart();

    public final T getRefreshableView() {
        return mRefreshableView;
    }

    public void setMode(Mode mode) {
        mMode = mode;
    }

    public void setOnRefreshListener(OnRefreshListener<T> listener) {
        mOnRefreshListener = listener;
    }

    public void onRefreshComplete() {
        // The header collapses to zero height at once here, while the library scrolls it back with
        // an animation.
        mRefreshing = false;
        setHeaderHeight(0);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getY();
                mDragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                drag(ev.getY());
                break;
        }
        return mDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getY();
                return canPull();
            case MotionEvent.ACTION_MOVE:
                drag(ev.getY());
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mDragging) {
                    mDragging = false;
                    if (ev.getActionMasked() == MotionEvent.ACTION_UP && mPull >= mThreshold) {
                        mRefreshing = true;
                        mHeader.setText("正在刷新…");
                        setHeaderHeight(mThreshold);
                        if (mOnRefreshListener != null) {
                            mOnRefreshListener.onRefresh(this);
                        }
                    } else {
                        setHeaderHeight(0);
                    }
                }
                return true;
        }
        return false;
    }

    private boolean canPull() {
        return !mRefreshing && mMode == Mode.PULL_FROM_START && isReadyForPullStart();
    }

    private void drag(float y) {
        if (!mDragging && y - mDownY > mTouchSlop && canPull()) {
            mDragging = true;
        }
        if (mDragging) {
            // the header follows the finger at half speed
            mPull = (int) Math.max(0, (y - mDownY) / 2);
            mHeader.setText(mPull >= mThreshold ? "松开刷新" : "下拉刷新");
            setHeaderHeight(mPull);
        }
    }

    private void setHeaderHeight(int height) {
        mHeader.getLayoutParams().height = height;
        mHeader.requestLayout();
    }
}

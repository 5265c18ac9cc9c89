/*
 * Wraps a StaggeredGridView in the pull-to-refresh adapter base through a context-only
 * constructor; its scroll-direction and view-factory overrides both return null instead of an
 * orientation or a grid.
 */
package com.lzx.staggeredGridView;

import android.content.Context;
import android.util.AttributeSet;

import com.handmark.pulltorefresh.library.PullToRefreshAdapterViewBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

public class RefreshStaggeredGridView extends PullToRefreshAdapterViewBase<StaggeredGridView>{

    public RefreshStaggeredGridView(Context context) {
        super(context);
    }

    @Override
    public PullToRefreshBase.Orientation getPullToRefreshScrollDirection() {
        return null;
    }

    @Override
    protected StaggeredGridView createRefreshableView(Context context, AttributeSet attrs) {
        return null;
    }
}

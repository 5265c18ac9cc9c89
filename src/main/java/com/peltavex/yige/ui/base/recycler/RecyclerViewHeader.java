/*
 * Header that floats over a RecyclerView instead of being an adapter item. attachTo swaps the list
 * for a FrameLayout holding both the list and the header. It adds an item decoration that pushes
 * the first row down by the header's height, and it moves the header on every scroll or relayout
 * through follow. The span count is read once at attach time, so the layout manager must be set
 * first and its span count should not change afterwards.
 */
package com.peltavex.yige.ui.base.recycler;

import android.content.Context;
import android.graphics.Rect;
import android.support.annotation.LayoutRes;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

/**
 * RecyclerView 的头部：盖在列表顶部，第一行的条目向下让出头部的高度，
 * 头部随列表滚动。须先给 RecyclerView 设置 LayoutManager 再 attachTo。
 */
public class RecyclerViewHeader extends RelativeLayout {

	private RecyclerView recycler;

	public RecyclerViewHeader(Context context) {
		super(context);
	}

	public RecyclerViewHeader(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RecyclerViewHeader(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	/**
	 * Inflates layoutRes directly as the header's children.
	 */
	public static RecyclerViewHeader fromXml(Context context, @LayoutRes int layoutRes) {
		RecyclerViewHeader header = new RecyclerViewHeader(context);
		View.inflate(context, layoutRes, header);
		return header;
	}

	public void attachTo(RecyclerView recyclerView) {
		recycler = recyclerView;
		// 用一个 FrameLayout 代替列表原来的位置，列表和头部叠放在其中
		ViewGroup parent = (ViewGroup) recycler.getParent();
		// The old index and layout params are kept so the wrapper takes the list's exact place and
		// size in the parent.
		int index = parent.indexOfChild(recycler);
		ViewGroup.LayoutParams lp = recycler.getLayoutParams();
		parent.removeViewAt(index);
		FrameLayout wrapper = new FrameLayout(getContext());
		wrapper.addView(recycler, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		wrapper.addView(this, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		parent.addView(wrapper, index, lp);

		// The span count is read once here. With a grid of 3 spans, positions 0, 1 and 2 each get
		// the top offset.
		final int spanCount = getSpanCount(recycler.getLayoutManager());
		recycler.addItemDecoration(new RecyclerView.ItemDecoration() {
			@Override
			public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
				if (parent.getChildLayoutPosition(view) < spanCount) {
					// Uses the measured height when offsets are computed. Before the header is
					// first measured this is 0, which the layout listener below corrects by
					// invalidating the decorations.
					outRect.top = getMeasuredHeight();
				}
			}
		});
		recycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				follow();
			}
		});
		// 头部高度变化后重新计算第一行的位置
		addOnLayoutChangeListener(new OnLayoutChangeListener() {
			@Override
			public void onLayoutChange(View v, int left, int top, int right, int bottom,
					int oldLeft, int oldTop, int oldRight, int oldBottom) {
				// Only a height change needs new offsets, but any layout still repositions the
				// header.
				if (bottom - top != oldBottom - oldTop) {
					recycler.invalidateItemDecorations();
				}
				follow();
			}
		});
	}

	/**
	 * 头部贴在第一行之上；第一行已滚出屏幕时头部也移出
	 */
	private void follow() {
		RecyclerView.LayoutManager manager = recycler.getLayoutManager();
		int spanCount = getSpanCount(manager);
		// The first attached view in the first row sets the position. Its decorated top includes
		// the header-height offset, so the header fills that gap. Example: with a 200px header,
		// the first item at y = 200 has decorated top 0, and after a 50px scroll the header moves
		// to -50.
		for (int i = 0; i < spanCount; i++) {
			View first = manager.findViewByPosition(i);
			if (first != null) {
				setTranslationY(manager.getDecoratedTop(first));
				return;
			}
		}
		// No first-row view is laid out, so the first row has scrolled away. Shifting up by the
		// full height hides the header above the list.
		setTranslationY(-getHeight());
	}

	/**
	 * Grid and staggered managers report their own span count; any other manager counts as one
	 * column.
	 */
	private static int getSpanCount(RecyclerView.LayoutManager manager) {
		if (manager instanceof StaggeredGridLayoutManager) {
			return ((StaggeredGridLayoutManager) manager).getSpanCount();
		}
		if (manager instanceof GridLayoutManager) {
			return ((GridLayoutManager) manager).getSpanCount();
		}
		return 1;
	}
}

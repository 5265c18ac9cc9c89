/*
 * Lets the user pick one video category from a pull-to-refresh grid and sends the choice back when
 * the screen closes. refreshData asks DataCenter for the list. onDataLoadSuccess sorts it, settles
 * the default id and builds or refreshes the adapter. The activity and its view holders share
 * defaultCategoryId, selectedCategory and selectedViewHolder, so binds and taps in the grid decide
 * what finish() reports.
 */
package com.peltavex.yige.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.peltavex.yige.R;
import com.peltavex.yige.data.DataCenter;
import com.peltavex.yige.data.YigeList;
import com.peltavex.yige.data.YigeVideoCategory;
import com.peltavex.yige.ui.base.BasePullRefreshActivity;
import com.peltavex.yige.ui.base.SimpleAdapter;
import com.peltavex.yige.ui.widget.LoadingView;
import com.peltavex.yige.ui.widget.TopBar;
import com.peltavex.yige.utils.ImageUtils;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class YigeVideoCategoryActivity extends BasePullRefreshActivity<YigeVideoCategory, GridView> {

	/**
	 * Cid to preselect, read from the KEY_CATEGORY_ID extra; when it is absent, the first category
	 * after sorting is used.
	 */
	String defaultCategoryId;

	TopBar mTopBar;

	/**
	 * Holder whose check mark is showing, or null when the chosen category is in no bound cell.
	 */
	CategoryAdapter.CategoryViewHolder selectedViewHolder;

	/**
	 * The chosen category, or null. Holders are reused for other categories as the grid scrolls, so
	 * the choice is kept here and selectedViewHolder is the cell showing it, if any.
	 */
	YigeVideoCategory selectedCategory;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_video_category_list);

		defaultCategoryId = getIntent().getStringExtra("KEY_CATEGORY_ID");
		mTopBar = (TopBar) findViewById(R.id.top_bar);

		mPullToRefreshListView = (PullToRefreshGridView) findViewById(R.id.pull_to_refresh_listview);
		mListView = mPullToRefreshListView.getRefreshableView();
		mLoadingView = (LoadingView) findViewById(R.id.loading);
		emptyView = findViewById(R.id.empty_view);

		mPullToRefreshListView.setOnRefreshListener(this);
		mListView.setOnScrollListener(this);

		// //////////////////////// init data ////////////////////////////////
		initTopBar();

		// trigger the download immediately
		onRefresh(null);
	}

	public void initTopBar() {
		mTopBar.setDetail(R.string.choose_category, R.drawable.top_go_back, null);
		mTopBar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		}, null);
	}

	@Override
	public void refreshData() {
		DataCenter.getVideoCategoryList(mHandler);
	}

	@Override
	public void loadMoreData() {
	}

	@Override
	public void onDataLoadSuccess(YigeList<YigeVideoCategory> list) {

		List<YigeVideoCategory> data = list.getList();
		// Orders by getSort() ascending; Collections.sort is stable, so equal values keep the
		// order in which they arrived.
		Collections.sort(data, new Comparator<YigeVideoCategory>() {

			@Override
			public int compare(YigeVideoCategory lhs, YigeVideoCategory rhs) {
				return lhs.getSort().compareTo(rhs.getSort());
			}

		});

		// Example: with no extra and a sorted list starting with cids 4, 2, 9, cid 4 becomes the
		// default; an empty list leaves it null, so nothing is preselected.
		if (defaultCategoryId == null && data.size() > 0) {
			defaultCategoryId = data.get(0).getCid();
		}

		// The adapter is built on the first successful load only; later loads just notify it of
		// changes.
		if (mAdapter == null) {
			mAdapter = new CategoryAdapter(this, mYigeList.getList());
			mListView.setAdapter(mAdapter);
		} else {
			mAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void finish() {
		// Only a chosen category produces a result here: its JSON goes back under
		// KEY_OPERATION_SUCCESS with code RESULT_CANCELED.
		if (selectedCategory != null) {
			Intent data = new Intent();
			data.putExtra("KEY_OPERATION_SUCCESS", selectedCategory.getJson().toString());
			this.setResult(Activity.RESULT_CANCELED, data);
		}
		super.finish();
	}

	public class CategoryAdapter extends SimpleAdapter<YigeVideoCategory> {

		public CategoryAdapter(Context context, List<YigeVideoCategory> list) {
			super(context, list);
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			return new CategoryViewHolder(parent, R.layout.item_video_category);
		}

		public class CategoryViewHolder extends SimpleViewHolder<YigeVideoCategory> {

			ImageView iconView;
			TextView titleView;

			ImageView selectedView;

			public CategoryViewHolder(ViewGroup parent, int layout) {
				super(parent, layout);
				iconView = (ImageView) find(R.id.img);
				titleView = (TextView) find(R.id.title);
				selectedView = (ImageView) find(R.id.selected);

			}

			@Override
			public void init(final YigeVideoCategory data) {
				// Binding the same object again is skipped, so the holder keeps its listener and
				// check mark.
				if (this.data == data)
					return;

				this.data = data;

				ImageUtils.display(iconView, data.getLogo());
				titleView.setText(data.getTitle());

				// Tapping a cell other than the selected one moves the check mark and the choice
				// to it; tapping the selected cell again clears both.
				itemView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						if (selectedViewHolder != CategoryViewHolder.this) {
							selected(true);
							if (selectedViewHolder != null) {
								selectedViewHolder.selected(false);
							}
							selectedViewHolder = CategoryViewHolder.this;
							selectedCategory = data;
						} else {
							selected(false);
							selectedViewHolder = null;
							selectedCategory = null;
						}

					}
				});

				// Preselects the default only while nothing is selected, so a choice the user
				// already made is not replaced when rows bind again. The check mark follows the
				// chosen category, not the holder.
				if (TextUtils.equals(defaultCategoryId, data.getCid()) && selectedCategory == null) {
					selectedCategory = data;
				}
				// This holder is being bound to another item, so it stops counting as the cell
				// that shows the choice.
				if (selectedViewHolder == this) {
					selectedViewHolder = null;
				}
				// Matches by cid, not by object, so new objects from a reload still match.
				// Example: the holder showing cid 3 is rebound to cid 7 and is released and
				// unchecked; the holder later bound to cid 3 claims selectedViewHolder and shows
				// the mark.
				boolean chosen = selectedCategory != null && TextUtils.equals(selectedCategory.getCid(), data.getCid());
				if (chosen && selectedViewHolder == null) {
					selectedViewHolder = this;
				}
				selected(chosen);

			}

			/**
			 * Changes only the check mark. Callers keep selectedViewHolder in step with it.
			 */
			public void selected(boolean selected) {
				selectedView.setVisibility(selected ? View.VISIBLE : View.GONE);
			}

		}
	}

}

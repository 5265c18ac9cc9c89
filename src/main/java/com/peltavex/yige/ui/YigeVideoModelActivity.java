/*
 * Shows video models in a pull-to-refresh grid with a header row and returns the model the user
 * taps to the calling screen. refreshData asks DataCenter for the models. onDataLoadSuccess sorts
 * them, and on the first load it adds the header and creates the adapter. Each cell's selected
 * view finishes the activity with that model's JSON as the result.
 */
package com.peltavex.yige.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.HeaderGridView;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.peltavex.yige.R;
import com.peltavex.yige.data.DataCenter;
import com.peltavex.yige.data.YigeList;
import com.peltavex.yige.data.YigeVideoModel;
import com.peltavex.yige.ui.base.BasePullRefreshActivity;
import com.peltavex.yige.ui.base.SimpleAdapter;
import com.peltavex.yige.ui.widget.LoadingView;
import com.peltavex.yige.ui.widget.SquareLayoutAttacher;
import com.peltavex.yige.ui.widget.TopBar;
import com.peltavex.yige.utils.ImageUtils;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class YigeVideoModelActivity extends BasePullRefreshActivity<YigeVideoModel, GridView> {

	TopBar mTopBar;
	/**
	 * Header row inflated in onCreate and attached to the grid on the first successful load.
	 */
	View header;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_video_category_list);

		mTopBar = (TopBar) findViewById(R.id.top_bar);
		mPullToRefreshListView = (PullToRefreshGridView) findViewById(R.id.pull_to_refresh_listview);
		mListView = mPullToRefreshListView.getRefreshableView();
		mLoadingView = (LoadingView) findViewById(R.id.loading);
		emptyView = findViewById(R.id.empty_view);

		mPullToRefreshListView.setOnRefreshListener(this);
		mListView.setOnScrollListener(this);

		// //////////////////////// init data ////////////////////////////////
		initTopBar();
		onRefresh(null);

		// Inflated with the grid as parent but not attached, so its layout params suit the grid
		// while addHeaderView places it.
		header = LayoutInflater.from(this).inflate(R.layout.item_video_model_header, mListView, false);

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
		DataCenter.getVideoModelList(mHandler);
	}

	@Override
	public void loadMoreData() {
	}

	@Override
	public void onDataLoadSuccess(YigeList<YigeVideoModel> list) {

		List<YigeVideoModel> data = list.getList();
		// Orders by getSort_by() ascending; the sort is stable, so ties keep their incoming order.
		Collections.sort(data, new Comparator<YigeVideoModel>() {

			@Override
			public int compare(YigeVideoModel lhs, YigeVideoModel rhs) {
				return lhs.getSort_by().compareTo(rhs.getSort_by());
			}

		});

		// The header is added only on the first load, before setAdapter, so refreshes never add it
		// a second time.
		if (mAdapter == null) {
			((HeaderGridView) (mListView)).addHeaderView(header);

			mAdapter = new VideoModelAdapter(this, list.getList());
			mListView.setAdapter(mAdapter);
		} else {
			mAdapter.notifyDataSetChanged();
		}
	}

	public class VideoModelAdapter extends SimpleAdapter<YigeVideoModel> {

		public VideoModelAdapter(Context context, List<YigeVideoModel> list) {
			super(context, list);
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			return new VideoModelViewHolder(parent, R.layout.item_video_model);

		}

		public class VideoModelViewHolder extends SimpleViewHolder<YigeVideoModel> {

			ImageView imgView;
			TextView titleView;
			View selectedView;

			public VideoModelViewHolder(ViewGroup parent, int layout) {
				super(parent, layout);

				imgView = (ImageView) find(R.id.img);
				titleView = (TextView) find(R.id.title);
				selectedView = (View) find(R.id.selected);

				SquareLayoutAttacher.attach(imgView);

			}

			@Override
			public void init(final YigeVideoModel data) {
				// Skips binding when the holder already shows this object, keeping its listener.
				if (this.data == data)
					return;

				this.data = data;

				ImageUtils.display(imgView, data.getLogo());
				titleView.setText(data.getTitle());

				// Only the selected view reacts to taps, not the whole cell. It sends the model's
				// JSON back under KEY_OPERATION_SUCCESS with code RESULT_CANCELED and closes the
				// screen.
				selectedView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						Intent intent = new Intent();
						intent.putExtra("KEY_OPERATION_SUCCESS", data.getJson().toString());
						YigeVideoModelActivity.this.setResult(Activity.RESULT_CANCELED, intent);
						YigeVideoModelActivity.this.finish();

					}
				});

			}

		}
	}
}

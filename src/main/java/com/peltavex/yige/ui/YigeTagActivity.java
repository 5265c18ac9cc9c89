/*
 * Shows the videos filed under one tag, whose name comes from the "tag" intent extra, in a
 * two-column staggered grid with a header describing the tag. refreshData asks DataCenter for the
 * first page of 10 with mHandler as the callback. The first onDataLoadSuccess builds the adapter,
 * the grid, the divider spacing, the header and the scroll listener. Later loads only announce the
 * inserted range. The scroll listener requests the next page by the list's stamp and uses mState
 * to stop repeat requests.
 */
package com.peltavex.yige.ui;

import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.peltavex.yige.R;
import com.peltavex.yige.YiGeApplication;
import com.peltavex.yige.data.DataCenter;
import com.peltavex.yige.data.YigeList;
import com.peltavex.yige.data.YigeTag;
import com.peltavex.yige.data.YigeVideo;
import com.peltavex.yige.ui.adapter.holder.TagAdapter;
import com.peltavex.yige.ui.base.BasePullRefreshActivity;
import com.peltavex.yige.ui.base.recycler.RecyclerViewHeader;
import com.peltavex.yige.ui.widget.LoadingView;
import com.peltavex.yige.ui.widget.TopBar;
import com.peltavex.yige.utils.GsonUtils;
import com.peltavex.yige.utils.ImageUtils;

/**
 * 标签页面
 */
public class YigeTagActivity extends BasePullRefreshActivity<YigeVideo, ListView> {

	/**
	 * 标签
	 */
	String tag;

	/**
	 * Stays null until the first successful load, so onDataLoadSuccess uses null to mean "first
	 * page: build the grid" and non-null to mean "append".
	 */
	TagAdapter mAdapter;

	RecyclerView mRecyclerView;

	TopBar mTopBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tag);

		mTopBar = (TopBar) findViewById(R.id.top_bar);
		mRecyclerView = (RecyclerView) findViewById(R.id.tag_recycler);
		mLoadingView = (LoadingView) findViewById(R.id.loading);

		// The tag name is passed unchanged to every page request.
		tag = getIntent().getStringExtra("tag");
		refreshData();
		// Sets a generic title for now; addHeader replaces it with the tag's own name once the
		// header data parses.
		initTopBar(getString(R.string.tag_detail));

	}

	public void initTopBar(String title) {
		mTopBar.setDetail(title, R.drawable.top_go_back, null);

	}

	public void initRecycler() {
		mRecyclerView.setAdapter(mAdapter);
		// Two vertical columns; the item decoration below assumes this span count when it splits
		// spacing by position parity.
		final StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(2,
				StaggeredGridLayoutManager.VERTICAL);
		mRecyclerView.setLayoutManager(layoutManager);

		addHeader();

		// Divider width comes from a dimension resource, truncated to whole pixels.
		int divideWidth = (int) getResources().getDimension(R.dimen.margin_normal_1);
		DividerGridItemDecoration dividerGridItemDecoration = new DividerGridItemDecoration(this, divideWidth,
				mAdapter);
		mRecyclerView.addItemDecoration(dividerGridItemDecoration);

		mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);

				// findLastVisibleItemPositions returns one position per span, and only span 0 is
				// checked. With 20 adapter items, a load starts once span 0 shows position 18 or
				// later, provided no load is already running.
				if (layoutManager.findLastVisibleItemPositions(null)[0] >= mAdapter.getItemCount() - 2
						&& mState == MLoadState.Idle) {
					// start to load more data
					loadMoreData();
					// Setting Loading right after the request stops further scroll events from
					// sending duplicate requests until the state goes back to Idle.
					mState = MLoadState.Loading;
				}
			}
		});
	}

	/**
	 * Gives even positions a full left margin and a half right margin, and odd positions the
	 * reverse, so two neighbours share one full gap and the outer edges get a full one. With
	 * divideWidth 10: even gives left 10, top 10, right 5; odd gives left 5, top 10, right 10;
	 * bottom is always 0.
	 */
	public static class DividerGridItemDecoration extends RecyclerView.ItemDecoration {

		private RecyclerView.Adapter adapter;

		public DividerGridItemDecoration(Context context, int divideWidth, RecyclerView.Adapter adapter) {
			this.divideWidth = divideWidth;
			this.adapter = adapter;

		}

		int divideWidth;

		@Override
		public void getItemOffsets(Rect outRect, int itemPosition, RecyclerView parent) {
			if (itemPosition % 2 == 0) {
				outRect.set(divideWidth, divideWidth, divideWidth / 2, 0);
			}
			else {
				outRect.set(divideWidth / 2, divideWidth, divideWidth, 0);
			}

		}
	}

	/**
	 * Inflates the header and attaches it to the recycler, then fills it from the list's
	 * additional JSON parsed as a YigeTag. If mYigeList is null or the parse yields null, the
	 * header keeps its layout defaults and the follow button is not made visible.
	 */
	public void addHeader() {
		RecyclerViewHeader header = RecyclerViewHeader.fromXml(this, R.layout.layout_tag_header);
		header.attachTo(mRecyclerView);

		ImageView imgView = (ImageView) header.findViewById(R.id.tag_header_background);
		ImageView icon = (ImageView) header.findViewById(R.id.tag_header_icon);
		final ImageView focusView = (ImageView) header.findViewById(R.id.tag_header_recommend_focus);
		TextView nameView = (TextView) header.findViewById(R.id.tag_header_name);
		TextView videoNumView = (TextView) header.findViewById(R.id.tag_header_video_num);
		TextView followNumView = (TextView) header.findViewById(R.id.tag_header_recommend_num);

		if (mYigeList != null) {
			final YigeTag tag = GsonUtils.getData(mYigeList.getAdditional(), YigeTag.class);
			if (tag != null) {

				// 显示图片
				ImageUtils.displayBlur(imgView, tag.getBackground());
				ImageUtils.display(icon, tag.getLogo());

				nameView.setText(tag.getTag());
				videoNumView.setText(getString(R.string.num_tag_yige, tag.getVideo_num()));
				followNumView.setText(getString(R.string.num_tag_follow, tag.getUser_num()));
				focusView.setVisibility(View.VISIBLE);
				focusView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// A new Handler is made on each click. When the message arrives it
						// re-reads tag.isFollow(), so the icon shows whatever follow state the tag
						// holds at that moment.
						Handler handler = new Handler() {
							@Override
							public void handleMessage(Message msg) {
								focusView.setImageResource(tag.isFollow() ? R.drawable.tag_icon_following : R.drawable.tag_icon_follow);
							}
						};
						if (tag.isFollow()) {
							unfollow(tag, handler);
						}
						else {
							follow(tag, handler);
						}
					}
				});
				// Signed-out users always see the follow icon, whatever flag the tag carries.
				if (YiGeApplication.isLogin()) {
					focusView.setImageResource(tag.isFollow() ? R.drawable.tag_icon_following : R.drawable.tag_icon_follow);

				}
				else {
					focusView.setImageResource(R.drawable.tag_icon_follow);
				}

				initTopBar(tag.getTag());
			}
		}
	}

	@Override
	public void refreshData() {
		// The "0" stamp asks for the first page; 10 is the page size.
		DataCenter.getTagVideoList("0", 10, tag, mHandler);
	}

	@Override
	public void loadMoreData() {
		// Pages by the stamp of the list loaded so far. It is only reached from the scroll
		// listener, which exists only after a first load has succeeded.
		DataCenter.getTagVideoList(mYigeList.getStamp(), 10, tag, mHandler);
	}

	@Override
	public void onDataLoadSuccess(YigeList<YigeVideo> list) {

		// The old size is read before the super call changes the loaded list. With 10 items held
		// and 10 new ones, the insert is announced at 11 for 10 items, because the header sits at
		// 0.
		int index = mYigeList == null ? 0 : mYigeList.getList().size();
		int newCount = list.getList().size();
		super.onDataLoadSuccess(list);

		if (mAdapter == null) {
			mAdapter = new TagAdapter(this, list);
			initRecycler();
			// The grid is hidden for 300 ms after its first layout, then shown by a main-thread
			// Handler.
			mRecyclerView.setAlpha(0);
			new Handler() {
				@Override
				public void handleMessage(Message msg) {
					mRecyclerView.setAlpha(1);
				}
			}.sendEmptyMessageDelayed(0, 300);
		}
		else {
			// position 0 is the header
			mAdapter.notifyItemRangeInserted(index + 1, newCount);
		}

	}

}

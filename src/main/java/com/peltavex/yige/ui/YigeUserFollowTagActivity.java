/*
 * Lists the tags the signed-in user follows, grouped under letter headings. Each tag becomes a
 * TagModel whose sort letter is the upper-cased first pinyin letter of its name, or "#" for
 * anything else. TagsAdapter sorts these models and shows a heading only where the letter changes.
 * The list is fetched again on each resume, always from stamp "0", and loadMoreData does nothing,
 * so only the first page is shown.
 */
package com.peltavex.yige.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.peltavex.yige.R;
import com.peltavex.yige.YiGeApplication;
import com.peltavex.yige.data.DataCenter;
import com.peltavex.yige.data.YigeList;
import com.peltavex.yige.data.YigeTag;
import com.peltavex.yige.ui.base.BAdapter;
import com.peltavex.yige.ui.base.BasePullRefreshActivity;
import com.peltavex.yige.ui.widget.LoadingView;
import com.peltavex.yige.ui.widget.TopBar;
import com.peltavex.yige.utils.CharacterParser;
import com.peltavex.yige.utils.ImageUtils;
import com.peltavex.yige.utils.IntentUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class YigeUserFollowTagActivity extends BasePullRefreshActivity<YigeTag, ListView> {

	int uid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_user_follow_tags);
		emptyView = (View) findViewById(R.id.empty_view);
		mLoadingView = (LoadingView) findViewById(R.id.loading);
		// Requires a signed-in user; getLoginUser() is dereferenced directly.
		uid = YiGeApplication.getLoginUser().getUid();
		mListView = (ListView) findViewById(R.id.listview);
		TopBar mTopBar = (TopBar) findViewById(R.id.top_bar);
		mTopBar.setDetail(R.string.my_tags, R.drawable.top_go_back, null);

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloads on each return to the screen, so follows changed elsewhere show up here.
		onRefresh(null);
	}

	@Override
	public void refreshData() {
		DataCenter.getUserTags(uid, "0", mHandler);
	}

	@Override
	public void loadMoreData() {

	}

	@Override
	public void onDataLoadSuccess(YigeList<YigeTag> list) {
		if (mAdapter == null) {

			// The adapter keeps the mYigeList object, not the list argument. rebuildShowData
			// re-reads that same object, so new data appears only if that object holds it.
			mAdapter = new TagsAdapter(this, mYigeList);
			mListView.setAdapter(mAdapter);

		}
		else {
			((TagsAdapter) mAdapter).rebuildShowData();

		}
		// Called on both paths, since rebuildShowData only changes the backing list.
		mAdapter.notifyDataSetChanged();
	}

	static public class TagsAdapter extends BAdapter {

		private YigeList<YigeTag> list;

		private LayoutInflater inflater;

		/**
		 * A sorted copy of the tags; adapter positions index into this list, not into the
		 * YigeList.
		 */
		private List<TagModel> showDataList;

		public TagsAdapter(Context context, YigeList<YigeTag> tags) {
			this.list = tags;
			this.inflater = LayoutInflater.from(context);

			showDataList = new ArrayList<TagModel>();
			rebuildShowData();
		}

		/**
		 * Rebuilds every TagModel, including its pinyin lookup, then sorts. Collections.sort is
		 * stable, so tags with the same letter keep their server order.
		 */
		public void rebuildShowData() {
			showDataList.clear();
			List<YigeTag> tagList = list.getList();
			for (int i = 0; i < tagList.size(); i++) {
				TagModel model = new TagModel(tagList.get(i));
				showDataList.add(model);
			}
			// 对model排序
			Collections.sort(showDataList, new PinyinComparator());

		}

		@Override
		public TagModel getItem(int position) {
			return showDataList.get(position);
		}

		@Override
		public int getViewTypeCount() {
			return 1;
		}

		@Override
		public int getItemViewType(int position) {
			return 0;
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
			((TagViewHolder) holder).init(getItem(position), showFirstLetter(position));
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			return createViewHolder(parent, inflater, R.layout.item_follow_tag,
					TagViewHolder.class);
		}

		@Override
		public int getItemCount() {
			return showDataList.size();
		}

		/**
		 * Shows the letter heading on the first row and wherever the letter differs from the
		 * previous row. For letters A, A, B the results are true, false, true.
		 */
		public boolean showFirstLetter(int position) {
			boolean show = true;
			if (position == 0) {
				show = true;
			}
			else {
				TagModel curTag = getItem(position);
				TagModel prevTag = getItem(position -1);
				if(TextUtils.equals(curTag.getSortLetter(), prevTag.getSortLetter())){
					show = false;
				}
			}
			return show;

		}

		/*
		 * 标签列表项Holder类
		 */
		public static class TagViewHolder extends RecyclerView.ViewHolder {

			TextView letterView;

			TextView tagName;

			ImageView tagIcon;

			public TagViewHolder(View view) {
				super(view);
				this.letterView = (TextView) view.findViewById(R.id.tag_letter);
				this.tagName = (TextView) view.findViewById(R.id.tag_name);
				this.tagIcon = (ImageView) view.findViewById(R.id.tag_icon);
			}

			public void init(final TagModel model, boolean showFirstLetter) {
				letterView.setText(model.getSortLetter());
				tagName.setText(model.getTag().getTag());
				ImageUtils.display(tagIcon, model.getTag().getLogo());
				// Visibility is set on every bind because recycled rows may carry a previous row's
				// heading state.
				letterView.setVisibility(showFirstLetter ? View.VISIBLE : View.GONE);

				itemView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Opens the tag page by tag name.
						IntentUtils.jumpToTagActivity(v.getContext(), model.tag.getTag());
					}
				});
			}

		}

		/**
		 * 用这个作为中间的类，可以使该类具有排序属性
		 */
		public static class TagModel {

			YigeTag tag;

			String sortLetter;

			public TagModel(YigeTag tag) {
				this.tag = tag;
				String pinyin = CharacterParser.getInstance().getSpelling(tag.getTag());
				// Requires a non-empty spelling; substring(0, 1) throws on an empty string.
				String sortString = pinyin.substring(0, 1).toUpperCase();
				// 正则表达式，判断首字母是否是英文字母
				if (sortString.matches("[A-Z]")) {
					// Only A to Z become a heading; digits, symbols and anything not mapped to a
					// Latin letter fall under "#".
					this.sortLetter = sortString;
				}
				else {
					this.sortLetter = "#";
				}
			}

			public String getSortLetter() {
				return sortLetter;
			}

			public void setSortLetter(String sortLetter) {
				this.sortLetter = sortLetter;
			}

			public YigeTag getTag() {
				return tag;
			}

			public void setTag(YigeTag tag) {
				this.tag = tag;
			}
		}

		/**
		 * 根据ASCII码来排序
		 */
		public static class PinyinComparator implements Comparator<TagModel> {

			@Override
			public int compare(TagModel o1, TagModel o2) {
				if (o1.getSortLetter().equals(o2.getSortLetter())) {
					return 0;
				}
				if (o1.getSortLetter().equals("@") || o2.getSortLetter().equals("#")) {
					return -1;
				}
				else if (o1.getSortLetter().equals("#") || o2.getSortLetter().equals("@")) {
					return 1;
				}
				else {
					return o1.getSortLetter().compareTo(o2.getSortLetter());
				}
			}
		}
	}

}

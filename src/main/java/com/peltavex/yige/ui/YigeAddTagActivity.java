/*
 * A tag picker that returns one tag string to its caller and keeps a local history of the tags
 * chosen. A recommended tag list is loaded through DataCenter. Typing in the search bar filters
 * that list into the ListView, with an "add this tag" row always on top. An empty query shows the
 * saved history tags instead. Picking a row or a history tag goes through finishSuccess, which
 * returns the tag and adds it to the history set in preferences.
 */
package com.peltavex.yige.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ListView;
import android.widget.TextView;

import com.peltavex.yige.R;
import com.peltavex.yige.data.DataCenter;
import com.peltavex.yige.data.YigeList;
import com.peltavex.yige.data.YigeTag;
import com.peltavex.yige.ui.base.BasePullRefreshActivity;
import com.peltavex.yige.ui.base.SimpleAdapter;
import com.peltavex.yige.ui.interfaces.SimpleTextWatcher;
import com.peltavex.yige.ui.widget.SearchBar;
import com.peltavex.yige.ui.widget.TagsEditView;
import com.peltavex.yige.utils.OddUtils;
import com.peltavex.yige.utils.PreferenceUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class YigeAddTagActivity extends BasePullRefreshActivity<YigeTag, ListView> implements View.OnClickListener {

	ListView mListView;

	View mHistoryTagView;

	SearchBar mSearchBar;

	TagsEditView mTagsEditView;

	/**
	 * The tag being returned, set by a list click or a history tag click just before finishSuccess
	 * reads it.
	 */
	YigeTag selectedTag;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_tag);

		mListView = (ListView) find(R.id.listview);
		mHistoryTagView = (View) find(R.id.history);
		mTagsEditView = (TagsEditView) find(R.id.tags);
		mSearchBar = (SearchBar) find(R.id.top_bar);

		mTagsEditView.showTagPrefix(false);

		// Every edit clears the adapter first. The filter then refills it asynchronously, so old
		// results never mix with new ones. Before the first load sets mAdapter, typing changes
		// nothing.
		mSearchBar.addTextChangedListener(new SimpleTextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (mAdapter != null) {
					((TagAdapter) mAdapter).removeAll();
					if (s.length() > 0) {
						((TagAdapter) mAdapter).getFilter().filter(s);
						mListView.setVisibility(View.VISIBLE);
						mHistoryTagView.setVisibility(View.GONE);

					} else {
						mHistoryTagView.setVisibility(View.VISIBLE);
						mListView.setVisibility(View.GONE);
					}
				}

			}
		});

		mSearchBar.setOnSubmit(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				YigeAddTagActivity.this.finish();
			}
		});

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The row's holder carries its YigeTag; for row 0 that is the filter's shared
				// defaultTag.
				selectedTag = ((TagAdapter.TagViewHolder) view.getTag()).data;
				// the first row is the "add this tag" entry, so use the typed text
				if (position == 0) {
					// defaultTag holds the localized "add" label, so it is overwritten with the
					// raw input before it is returned.
					selectedTag.setTag(mSearchBar.getInput());
				}

				finishSuccess();
			}
		});

		// History tags are filled 200 ms after creation instead of at once; the stored value is
		// cast to a Collection and may be null before any tag was saved.
		mTagsEditView.postDelayed(new Runnable() {

			@Override
			public void run() {
				mTagsEditView.setTags((Collection) PreferenceUtils.get("KEY_TAGS"));

			}
		}, 200);

		// A history tag is returned by its displayed text, wrapped in a fresh YigeTag.
		mTagsEditView.setOnTagClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				TextView tagTextView = (TextView) view;
				String tag = tagTextView.getText().toString();

				selectedTag = new YigeTag();
				selectedTag.setTag(tag);

				finishSuccess();
			}
		});

		onRefresh(null);

		OddUtils.showInputMethod(this, mSearchBar.inputView);

	}

	@Override
	public void onClick(View v) {

	}

	@Override
	public void onDataLoadSuccess(YigeList<YigeTag> data) {
		// The adapter is created only once and starts empty; rows appear only when the search
		// filter adds them, and later loads just trigger a redraw.
		if (mAdapter == null) {
			mAdapter = new TagAdapter(this, new ArrayList<YigeTag>());
			mListView.setAdapter(mAdapter);
		} else {
			mAdapter.notifyDataSetChanged();
		}

	}

	@Override
	public void refreshData() {
		DataCenter.getRecommendTagList(mHandler);

	}

	@Override
	public void loadMoreData() {
	}

	public class TagAdapter extends SimpleAdapter<YigeTag> implements Filterable {

		public TagAdapter(Context context, List<YigeTag> list) {
			super(context, list);
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
			return new TagViewHolder(viewGroup, R.layout.item_add_tag);
		}

		public class TagViewHolder extends SimpleViewHolder<YigeTag> {

			public TagViewHolder(ViewGroup viewGroup, int resID) {
				super(viewGroup, resID);
			}

			@Override
			public void init(YigeTag data) {
				super.init(data);
				((TextView) itemView).setText(data.getTag());
			}

		}

		public ArrayFilter mFilter;

		@Override
		public Filter getFilter() {
			if (mFilter == null) {
				mFilter = new ArrayFilter();
			}
			return mFilter;
		}

		/**
		 * Builds the search results from mYigeList and publishes them as a top "add" row followed
		 * by the matches.
		 */
		public class ArrayFilter extends Filter {
			/**
			 * A single instance reused for each query, so row 0 is always the same object with its
			 * text replaced.
			 */
			public YigeTag defaultTag = new YigeTag();

			@Override
			protected FilterResults performFiltering(CharSequence prefix) {
				FilterResults results = new FilterResults();

				String prefixString = prefix.toString().toLowerCase();

				List<YigeTag> tagList = new ArrayList<YigeTag>();

				for (YigeTag tag : mYigeList.getList()) {
					if (tag.getTag().toLowerCase().contains(prefixString)) {
						tagList.add(tag);
					}
				}

				results.count = tagList.size();
				results.values = tagList;

				return results;
			}

			@Override
			protected void publishResults(CharSequence prefix, FilterResults results) {

				// Runs on the UI thread after filtering; the top row's text comes from the
				// add_the_tag string with the query filled in.
				defaultTag.setTag(getString(R.string.add_the_tag, prefix.toString()));
				TagAdapter.this.addToTop(defaultTag);
				TagAdapter.this.add((List) results.values);
				TagAdapter.this.notifyDataSetChanged();

			}
		}

	}

	/**
	 * A leading "#" is dropped before returning, so "#travel" comes back as "travel"; other text
	 * is returned unchanged.
	 */
	public void finishSuccess() {
		String tag = selectedTag.getTag();

		if (tag != null && tag.startsWith("#")) {
			tag = tag.substring(1);
		}

		Intent intent = new Intent();
		intent.putExtra("KEY_OPERATION_SUCCESS", tag);
		// The tag goes back in the KEY_OPERATION_SUCCESS extra, with RESULT_CANCELED as the result
		// code.
		setResult(RESULT_CANCELED, intent);
		finish();
		// finish() only schedules the close, so this save still runs.
		saveTagToLocal(tag);
	}

	/**
	 * Keeps chosen tags as a set under KEY_TAGS; a tag already present causes no write, and with
	 * no saved set a new one is started.
	 */
	public void saveTagToLocal(String tag) {
		Set<String> saveData = (Set) PreferenceUtils.get("KEY_TAGS");

		if (saveData == null) {
			saveData = new HashSet<String>();
		}

		if (!saveData.contains(tag)) {
			saveData.add(tag);
			PreferenceUtils.set("KEY_TAGS", saveData);
		}
	}

}

/*
 * Lists the video drafts kept in LocalDataStore and lets the user publish or delete each one.
 * onResume reloads every stored YigePublishVideo, using Integer.MAX_VALUE as the limit. On the
 * first resume it builds DraftAdapter, and on later ones it passes the fresh list to addToTop.
 * Each row shows the draft's local cover image and save time. It either opens the publish screen
 * for that draft or deletes the draft from both the store and the adapter.
 */
package com.peltavex.yige.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.peltavex.yige.R;
import com.peltavex.yige.data.YigePublishVideo;
import com.peltavex.yige.ui.base.BaseTopbarActivity;
import com.peltavex.yige.ui.base.SimpleAdapter;
import com.peltavex.yige.utils.ImageUtils;
import com.peltavex.yige.utils.IntentUtils;
import com.peltavex.yige.utils.LocalDataStore;
import com.peltavex.yige.utils.TimeUtils;

import java.util.List;

public class YigeDraftActivity extends BaseTopbarActivity {
	ListView mListView;
	DraftAdapter mAdapter;
	List<YigePublishVideo> mDataList;
	
	@Override
	public void initTopbar() {
		mTopBar.setDetail(R.string.my_drafts, R.drawable.top_go_back, null);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_draft_video_publish);
		mListView = (ListView) find(R.id.listview);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The adapter is built once, after onCreate has found the list view, and later resumes
		// pass the reloaded drafts to that same adapter.
		if(mAdapter == null){
			mDataList = LocalDataStore.getData(YigePublishVideo.class, Integer.MAX_VALUE);
			mAdapter = new DraftAdapter(context, mDataList);
			mListView.setAdapter(mAdapter);
		}else{
			mDataList = LocalDataStore.getData(YigePublishVideo.class, Integer.MAX_VALUE);
			mAdapter.addToTop(mDataList);
		}
	}
	public class DraftAdapter extends SimpleAdapter<YigePublishVideo>{

		public DraftAdapter(Context context, List<YigePublishVideo> data) {
			super(context, data);
		}
		
		public class DraftView extends SimpleViewHolder<YigePublishVideo>{
			ImageView cover;
			TextView time;
			TextView publish;
			TextView delete;
			public DraftView(ViewGroup parent, int resId) {
				super(parent, resId);
				cover = (ImageView) find(R.id.cover);
				time = (TextView) find(R.id.publis_time);
				publish = (TextView) find(R.id.publish);
				delete = (TextView) find(R.id.delete);
			}

			@Override
			public void init(final YigePublishVideo data) {
				// Binding the same draft object again is skipped, so its image and listeners are
				// not set up a second time.
				if(this.data == data) return;
				this.data = data;
				ImageUtils.displayLocalImage(cover, data.videoCover);
				time.setText(TimeUtils.getMilliSecondTimeString(context, data.time));
				publish.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						IntentUtils.jumpToVideoPublishActivity(context, data);
					}
				});
				
				delete.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// localSave is cleared before the store delete, and the row is then
						// removed from mAdapter, which is the activity's adapter.
						data.localSave = false;
						LocalDataStore.deleteData(data);
						mAdapter.remove(data);
					}
				});
			}
			
		}
		
		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			return new DraftView(parent, R.layout.item_draft_video_publish);
		}
		
	}
}

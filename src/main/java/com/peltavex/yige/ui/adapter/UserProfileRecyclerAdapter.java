/*
 * Feeds a RecyclerView with one header row followed by one row per video from the list passed in.
 * Position 0 is the profile header inflated from a layout, and every later position shows video
 * position-1 in a YigeVideoView_1_1 built in code. A null list is replaced by an empty one, so the
 * count is never below one.
 */
package com.peltavex.yige.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.peltavex.yige.R;
import com.peltavex.yige.data.YigeList;
import com.peltavex.yige.data.YigeUser;
import com.peltavex.yige.data.YigeVideo;
import com.peltavex.yige.ui.adapter.holder.UserProfileViewHolder;
import com.peltavex.yige.ui.adapter.holder.YigeVideoView;
import com.peltavex.yige.ui.adapter.holder.YigeVideoView_1_1;

import java.util.ArrayList;
import java.util.List;

public class UserProfileRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	public static interface ViewType {
		int UserProfile = 0;
		int Video = 1;
	}

	Context context;
	List<YigeVideo> videoList;
	YigeUser user;

	public UserProfileRecyclerAdapter(Context context, YigeList<YigeVideo> list) {
		this.context = context;
		this.videoList = list.getList();
		if (videoList == null) {
			videoList = new ArrayList<YigeVideo>();
		}
	}


	@Override
	public int getItemCount() {
		// Adds one for the header at position 0, so an empty list still gives a count of 1.
		return videoList.size() + 1;
	}
	




	public int getItemViewType(int position) {
		if (position == 0)
			return ViewType.UserProfile;
		return ViewType.Video;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		// The header is not bound here, and video rows are shifted down by one, so position 3
		// shows videoList.get(2).
		if (position > 0) {
			((YigeVideoView) holder.itemView).init(videoList.get(position - 1));
		}
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

		RecyclerView.ViewHolder holder = null;
		if (viewType == ViewType.UserProfile){
			View v = LayoutInflater.from(context).inflate(R.layout.layout_user_profile, parent, false);
			holder = new UserProfileViewHolder(v);
		
		} else {
			// RecyclerView.ViewHolder is abstract, hence the anonymous subclass; the cast in
			// onBindViewHolder relies on itemView being this view.
			holder = new RecyclerView.ViewHolder(new YigeVideoView_1_1(context)) {};
		}
		return holder;
	}

}

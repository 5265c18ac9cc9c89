/*
 * Binds a RecyclerView to the videos of a YigeList, with one trailing empty-layout row after them.
 * onCreateViewHolder builds a holder per view type, either the empty layout or a 1:1 or 16:9 video
 * view created in code. onBindViewHolder then casts itemView back to that view class to load the
 * video and its position.
 */
package com.peltavex.yige.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.peltavex.yige.R;
import com.peltavex.yige.data.YigeList;
import com.peltavex.yige.data.YigeVideo;
import com.peltavex.yige.ui.adapter.holder.YigeVideoView_16_9;
import com.peltavex.yige.ui.adapter.holder.YigeVideoView_1_1;
import com.peltavex.yige.ui.base.BaseYigeAdapter2;

public class VideoAdapter2 extends BaseYigeAdapter2<YigeVideo> {

	public static interface ViewType {
		int TYPE_EMPTY = 0;
		int TYPE_1_1 = 1;
		int TYPE_16_9 = 2;
	}

	public VideoAdapter2(Context context, YigeList<YigeVideo> list) {
		super(context, list);
	}

	@Override
	public int getItemCount() {
		// One more than the video count for the trailing empty row; list.getList() must not be
		// null here.
		return list.getList().size() + 1;
	}

	public int getItemViewType(int position) {
		// Uses getCount rather than getItemCount to find the last row, so the two must agree for
		// the trailing position to get the empty type.
		if (position < getCount() - 1) {
			return ViewType.TYPE_1_1;
		}
		return ViewType.TYPE_EMPTY;
	}

	@Override
	public int getViewTypeCount() {
		return 3;
	}

	/**
	 * Holder for the trailing empty-layout row, needed because RecyclerView.ViewHolder is
	 * abstract.
	 */
	public static class EmptyViewHolder extends RecyclerView.ViewHolder {

		public EmptyViewHolder(View view) {
			super(view);
		}

	}

	/**
	 * Wraps the YigeVideoView_1_1 created in onCreateViewHolder.
	 */
	public static class S1_1_ViewHolder extends RecyclerView.ViewHolder {

		public S1_1_ViewHolder(View view) {
			super(view);
		}

	}

	/**
	 * Wraps the YigeVideoView_16_9 created in onCreateViewHolder.
	 */
	public static class S16_9_ViewHolder extends RecyclerView.ViewHolder {

		public S16_9_ViewHolder(View view) {
			super(view);
		}

	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		int type = getItemViewType(position);
		// The empty row has nothing to bind.
		if (type == ViewType.TYPE_EMPTY) {

		} else {
			if (type == ViewType.TYPE_1_1) {
				YigeVideoView_1_1 videoView_1_1 = (YigeVideoView_1_1) holder.itemView;
				videoView_1_1.init(getItem(position));
				videoView_1_1.setPosition(position);
			} else if (type == ViewType.TYPE_16_9) {
				YigeVideoView_16_9 videoView_16_9 = (YigeVideoView_16_9) holder.itemView;
				videoView_16_9.init(getItem(position));
				videoView_16_9.setPosition(position);
			}

		}
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		RecyclerView.ViewHolder holder = null;
		if (viewType == ViewType.TYPE_EMPTY) {

			holder = new EmptyViewHolder(LayoutInflater.from(context).inflate(R.layout.layout_empty, parent, false));

		} else if (viewType == ViewType.TYPE_1_1) {
			holder = new S1_1_ViewHolder(new YigeVideoView_1_1(context));
		} else if (viewType == ViewType.TYPE_16_9) {
			holder = new S16_9_ViewHolder(new YigeVideoView_16_9(context));
		}
		return holder;
	}
}

/*
 * Shows the base adapter's data list as video rows followed by one empty-layout row, or as no rows
 * at all when the list is null or empty. Each video row currently gets the 1:1 view type, and
 * getView reuses a convertView only within its own type.
 */
package com.peltavex.yige.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.peltavex.yige.R;
import com.peltavex.yige.data.YigeVideo;
import com.peltavex.yige.ui.adapter.holder.YigeVideoView;
import com.peltavex.yige.ui.adapter.holder.YigeVideoView_16_9;
import com.peltavex.yige.ui.adapter.holder.YigeVideoView_1_1;
import com.peltavex.yige.ui.base.BaseYigeAdapter;

public class VideoAdapter extends BaseYigeAdapter<YigeVideo> {

	public static interface ViewType {
		int TYPE_EMPTY = 0;
		int TYPE_1_1 = 1;
		int TYPE_16_9 = 2;
	}


	public VideoAdapter(Context context) {
		super(context);
	}

	@Override
	public int getItemViewType(int position) {
		// Every position before the last is a video; with 3 videos getCount is 4 and position 3 is
		// the empty row.
		if (position < getCount()-1){
			YigeVideo video = getItem(position);
			return ViewType.TYPE_1_1;
		}
		return ViewType.TYPE_EMPTY;
	}

	@Override
	public int getCount() {
		// An empty list gives zero rows rather than a lone trailing empty row.
		if (dataList == null || dataList.size() == 0)
			return 0;
		return dataList.size() + 1;
	}

	@Override
	public int getViewTypeCount() {
		return 3;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int type = getItemViewType(position);
		View view = null;
		if (type == ViewType.TYPE_EMPTY) {
			if (convertView == null) {
				view = LayoutInflater.from(context).inflate(R.layout.layout_empty, parent, false);
			} else {
				view = convertView;
			}
		} else {
			YigeVideoView videoView = null;
			if (type == ViewType.TYPE_1_1) {
				if (convertView == null) {
					videoView = new YigeVideoView_1_1(context);
				} else {
					// The cast holds because the list only passes back a convertView of the same
					// view type.
					videoView = (YigeVideoView) convertView;
				}
			} else if (type == ViewType.TYPE_16_9) {
				if (convertView == null) {
					videoView = new YigeVideoView_16_9(context);
				} else {
					videoView = (YigeVideoView) convertView;
				}
			}
			videoView.init(getItem(position));
			videoView.setPosition(position);
			view = videoView;
		}
		return view;
	}



}

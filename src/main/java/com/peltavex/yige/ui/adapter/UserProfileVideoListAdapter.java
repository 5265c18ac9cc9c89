/*
 * Supplies a BaseAdapter list with a profile header, one row per video and a trailing empty-layout
 * row. The header's user is parsed from the "user_info" object of the list's additional data at
 * construction, and a null video list becomes an empty one. getItemViewType picks each row's kind
 * from its position, and getView reuses convertView by that kind, so the type numbers must stay
 * below getViewTypeCount.
 */
package com.peltavex.yige.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.peltavex.yige.R;
import com.peltavex.yige.data.YigeList;
import com.peltavex.yige.data.YigeUser;
import com.peltavex.yige.data.YigeVideo;
import com.peltavex.yige.ui.adapter.holder.UserProfileViewHolder;
import com.peltavex.yige.ui.adapter.holder.YigeVideoView;
import com.peltavex.yige.ui.adapter.holder.YigeVideoView_16_9;
import com.peltavex.yige.ui.adapter.holder.YigeVideoView_1_1;
import com.peltavex.yige.utils.GsonUtils;

import java.util.ArrayList;
import java.util.List;

public class UserProfileVideoListAdapter extends BaseAdapter {

	public static interface ViewType {
		int TYPE_USER_PROFILE = 3;
		int TYPE_EMPTY = 0;
		int TYPE_1_1 = 1;
		int TYPE_16_9 = 2;
	}

	Context context;
	List<YigeVideo> videoList;
	YigeUser user;
	LayoutInflater inflater;

	public UserProfileVideoListAdapter(Context context, YigeList<YigeVideo> list) {
		this.context = context;
		this.videoList = list.getList();
		// optJSONObject yields null when "user_info" is missing or not an object, and that null is
		// what gets handed to GsonUtils.getData.
		this.user = GsonUtils.getData(list.getAdditional().optJSONObject("user_info"), YigeUser.class);
		if (videoList == null) {
			videoList = new ArrayList<YigeVideo>();
		}
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public int getItemViewType(int position) {

		if (position == 0)
			return ViewType.TYPE_USER_PROFILE;
		// With 2 videos getCount is 4: position 0 is the header, positions 1 and 2 are videos, and
		// position 3 is the trailing empty row.
		if (position < getCount() - 1)
			return ViewType.TYPE_1_1;
		return ViewType.TYPE_EMPTY;
	}

	@Override
	public int getViewTypeCount() {
		return 4;
	}

	@Override
	public int getCount() {
		// Two extra rows, the header in front and the empty row at the end.
		return videoList.size() + 2;
	}

	@Override
	public Object getItem(int position) {
		// The header and the trailing row have no item; other positions shift by one, so position
		// 1 maps to videoList.get(0).
		if (position!= 0 && position!=getCount() - 1) {
			return videoList.get(position - 1);
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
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
		} else if (type == ViewType.TYPE_USER_PROFILE) {
			UserProfileViewHolder holder = null;
			if (convertView == null) {
				holder = UserProfileViewHolder.getViewHolder(inflater, parent);
				convertView = holder.itemView;
				convertView.setTag(holder);
			}
			// Reading the holder back from the tag covers both a freshly inflated view and a
			// recycled one.
			holder = (UserProfileViewHolder) convertView.getTag();
			holder.init(user);
			view = convertView;
		} else {
			YigeVideoView videoView = null;
			if (type == ViewType.TYPE_1_1) {
				if (convertView == null) {
					videoView = new YigeVideoView_1_1(context);
				} else {
					videoView = (YigeVideoView) convertView;
				}
			} else if (type == ViewType.TYPE_16_9) {
				if (convertView == null) {
					videoView = new YigeVideoView_16_9(context);
				} else {
					videoView = (YigeVideoView) convertView;
				}
			}
			videoView.init((YigeVideo) getItem(position));
			// Each video row hides its user layout, leaving user details to the header row.
			videoView.setUserLayoutVisibility(View.GONE);
			// The position stored includes the header offset, so the first video gets 1.
			videoView.setPosition(position);
			view = videoView;
		}
		return view;
	}

}

/*
 * Reuses the parent's getView but without the profile header: rows are the videos from index 0
 * plus one trailing empty row. Each video's scale size chooses between the 1:1 and 16:9 view
 * types.
 */
package com.peltavex.yige.ui.adapter;

import android.content.Context;

import com.peltavex.yige.data.YigeList;
import com.peltavex.yige.data.YigeVideo;

public class UserVideoAdapter extends UserProfileVideoListAdapter{

	public UserVideoAdapter(Context context, YigeList<YigeVideo> list) {
		super(context, list);
	}

	@Override
	public int getItemViewType(int position) {
		if (position < getCount() -1){
			int type = ViewType.TYPE_1_1;
			YigeVideo video = (YigeVideo) getItem(position);
			// Any scale other than S_1_1 falls through to the 16:9 view.
			if (video.getScaleSize() == YigeVideo.ViewScaleType.S_1_1){
				type = ViewType.TYPE_1_1;
			}else{
				type = ViewType.TYPE_16_9;
			}
			return type;
		}
		return ViewType.TYPE_EMPTY;
	}

	@Override
	public int getViewTypeCount() {
		// Only types 0 to 2 occur here, so three types are enough.
		return 3;
	}

	@Override
	public int getCount() {
		return videoList.size() + 1;
	}

	@Override
	public Object getItem(int position) {
		if (position == getCount() -1)
			return null;
		return videoList.get(position);
	}
}

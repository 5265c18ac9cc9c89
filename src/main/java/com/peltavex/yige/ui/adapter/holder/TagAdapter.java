/*
 * Drives a RecyclerView for a tag page. Position 0 is a description card built from the list's
 * additional data parsed as a YigeTag, and every later position is a video card for list entry
 * position-1. Each card holder inflates its layout through a static getViewHolder factory and
 * looks up its child views once in the constructor. It fills them in init on every bind and sets
 * click listeners that call IntentUtils to open other screens.
 */
package com.peltavex.yige.ui.adapter.holder;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.peltavex.yige.R;
import com.peltavex.yige.data.YigeList;
import com.peltavex.yige.data.YigeTag;
import com.peltavex.yige.data.YigeVideo;
import com.peltavex.yige.ui.widget.SquareLayoutAttacher;
import com.peltavex.yige.utils.GsonUtils;
import com.peltavex.yige.utils.ImageUtils;
import com.peltavex.yige.utils.IntentUtils;

public class TagAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


	private YigeList<YigeVideo> list;

	private LayoutInflater inflater;

	public TagAdapter(Context context, YigeList<YigeVideo> list) {
		this.list = list;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public int getItemCount() {
		// One description card plus the videos, so an empty video list still shows the card.
		return list.getList().size() + 1;
	}


	public int getItemViewType(int position) {
		if (position == 0)
			return 0;
		return 1;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		if (position == 0) {
			// The tag is parsed again from the additional data on every bind of position 0.
			YigeTag tag = GsonUtils.getData(list.getAdditional(), YigeTag.class);
			((TagDescViewHolder) holder).init(tag);
		} else {
			((TagVideoViewHolder) holder).init(list.getList().get(position - 1));
		}
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// View type 0 is the description card and 1 the video card; the casts in onBindViewHolder
		// rely on this mapping.
		return viewType == 0 ? TagDescViewHolder.getViewHolder(inflater, parent) :
			TagVideoViewHolder.getViewHolder(inflater, parent);
	}

	public static class TagVideoViewHolder extends RecyclerView.ViewHolder {

		ImageView videoCover;
		ImageView userIcon;
		TextView videoDesc;
		View userLayout;

		public static RecyclerView.ViewHolder getViewHolder(LayoutInflater inflater, ViewGroup parent) {
			return new TagVideoViewHolder(inflater.inflate(R.layout.item_tag_video, parent, false));

		}

		public TagVideoViewHolder(View view) {
			super(view);
			videoCover = (ImageView) view.findViewById(R.id.item_tag_video_cover);
			userIcon = (ImageView) view.findViewById(R.id.item_tag_video_user_icon);
			videoDesc = (TextView) view.findViewById(R.id.item_tag_video_desc);
			userLayout = view.findViewById(R.id.item_tag_video_user_layout);
			SquareLayoutAttacher.attach(videoCover);
		}

		public void init(final YigeVideo video) {
			// One listener serves three views and is rebuilt on each bind so it captures the
			// current video. A click on userIcon calls jumpToUserVideoActivity with the video's
			// user, while clicks on userLayout and the cover call jumpToVideoDetailActivity.
			View.OnClickListener clickListener = new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (v == userIcon) {
						IntentUtils.jumpToUserVideoActivity(v.getContext(), video.getUser());
					}else
						IntentUtils.jumpToVideoDetailActivity(v.getContext(), video);
				}
			};
			videoDesc.setText(video.getDesc());
			ImageUtils.display(videoCover, video.getVideoCover());
			// video.getUser() must be non-null here and in the icon click.
			ImageUtils.display(userIcon, video.getUser().getLogo());
			userLayout.setOnClickListener(clickListener);
			userIcon.setOnClickListener(clickListener);
			videoCover.setOnClickListener(clickListener);
		}

	}

	public static class TagDescViewHolder extends RecyclerView.ViewHolder {

		View layout;
		View textLayout;
		TextView text;
		ImageView background;

		public static RecyclerView.ViewHolder getViewHolder(LayoutInflater inflater, ViewGroup parent) {
			return new TagDescViewHolder(inflater.inflate(R.layout.item_tag_desc, parent, false));
		}

		public TagDescViewHolder(View view) {
			super(view);
			this.layout = view;
			this.textLayout = view.findViewById(R.id.item_tag_desc_text_layout);
			this.text = (TextView) view.findViewById(R.id.item_tag_desc_text);
			this.background = (ImageView) view.findViewById(R.id.item_tag_desc_background);
			SquareLayoutAttacher.attach(textLayout);
			SquareLayoutAttacher.attach(background);
		}

		public void init(final YigeTag tag) {
			ImageUtils.displayBlur(background, tag.getDes_background());
			// A null or empty description falls back to the no_tag_desc string.
			if (TextUtils.isEmpty(tag.getDesc())) {
				text.setText(R.string.no_tag_desc);
			} else {
				text.setText(tag.getDesc());
			}
			layout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The click does nothing while the description is empty, so the fallback text
					// never opens the description screen.
					if (!TextUtils.isEmpty(tag.getDesc()))
						IntentUtils.jumpToTagDescActivity(layout.getContext(), tag);
				}
			});
		}

	}

}

/*
 * Shows one video's detail page as a single RecyclerView list built from one YigeVideo. The rows
 * are the author, the description and tags, the player, an optional product link, the video's
 * images, a share button, a horizontal recommendation strip, the liking users, the comments and a
 * closing blank row. getItemCount and getItemViewType derive the row layout from the sizes of the
 * image, comment and zan user lists, and onBindViewHolder maps a position back to a list index
 * with the same offsets, so the three must change together. onCreateViewHolder inflates every row
 * through the reflective createViewHolder, and each nested holder binds its row from the shared
 * video in init.
 */
package com.peltavex.yige.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.VideoView;

import com.peltavex.yige.R;
import com.peltavex.yige.YiGeApplication;
import com.peltavex.yige.data.DataCenter;
import com.peltavex.yige.data.YigeComment;
import com.peltavex.yige.data.YigeImage;
import com.peltavex.yige.data.YigeResponse;
import com.peltavex.yige.data.YigeUser;
import com.peltavex.yige.data.YigeVideo;
import com.peltavex.yige.share.YigeShare;
import com.peltavex.yige.ui.base.BaseActivity;
import com.peltavex.yige.ui.base.BaseApplication;
import com.peltavex.yige.ui.base.recycler.BaseRecyclerAdapter;
import com.peltavex.yige.ui.base.recycler.BaseViewHolder;
import com.peltavex.yige.ui.widget.CommentUsersView;
import com.peltavex.yige.ui.widget.LoadingView;
import com.peltavex.yige.ui.widget.SquareLayoutAttacher;
import com.peltavex.yige.ui.widget.TagsView;
import com.peltavex.yige.utils.AlibabaBaichuangSDKUtil;
import com.peltavex.yige.utils.ImageUtils;
import com.peltavex.yige.utils.IntentUtils;
import com.peltavex.yige.utils.TimeUtils;
import com.peltavex.yige.utils.ToastUtils;

import java.lang.reflect.Constructor;
import java.util.List;

public class VideoDetailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	/**
	 * Row kinds; position holds the view type integer handed to RecyclerView, and the values of
	 * VideoImage (4) and VideoComment (8) double as offsets when binding maps a position to a list
	 * index.
	 */
	enum ViewType {
		UserInfo(0), VideoDes(1), VideoPlayView(2), VideoLink(3), VideoImage(4), VideoShare(5), VideoRecommend(6), VideoCommentUser(
				7), VideoComment(8), Empty(9);

		int position;

		ViewType(int position) {
			this.position = position;
		}

		/**
		 * Linear lookup from a view type integer back to its constant; returns null when no
		 * constant carries that value.
		 */
		public static ViewType getType(int type) {
			ViewType result = null;
			for (ViewType vt : ViewType.values()) {
				if (vt.position == type) {
					result = vt;
					break;
				}
			}
			return result;
		}
	}

	/**
	 * The video every row binds from; resetData updates this same instance in place, so closures
	 * in bound holders that captured it see the new lists.
	 */
	private YigeVideo	info;
	/**
	 * Used to build the recommendation strip's adapter and layout manager.
	 */
	private Context		context;
	private LayoutInflater inflater;

	public VideoDetailAdapter(Context context, YigeVideo info) {
		this.context = context;
		this.info = info;
		this.inflater = LayoutInflater.from(context);
	}

	/**
	 * Copies only the comment list, the comment, forward and zan counts, the zan users, the user
	 * images and the liked flag from a freshly loaded video onto the held one. The description,
	 * play URL, buy link and recommendations stay as they were. It does not itself notify the
	 * RecyclerView.
	 */
	public void resetData(YigeVideo info) {
		this.info.setCommentList(info.getCommentList());
		this.info.setCnt_comment(info.getCnt_comment());
		this.info.setCnt_forward(info.getCnt_forward());
		this.info.setCnt_zan(info.getCnt_zan());
		this.info.setZanUserId(info.getZanUserId());
		this.info.setZanUserInfoMap(info.getZanUserInfoMap());
		this.info.setUserImageList(info.getUserImageList());
		this.info.setAlreadyZan(info.isAlreadyZan());
	}

	@Override
	public int getItemCount() {
		// Eight fixed rows: user info, description, player, link slot, share, recommendations,
		// liking users and the trailing blank row; the liking users row is dropped when there are
		// no zan user ids. For example 3 images, 2 comments and some zan users give 3 + 8 + 2 = 13
		// rows.
		int count = 8;
		if (info.getZanUserId() == null || info.getZanUserId().size() == 0) {
			count = count - 1;
		}
		return info.getUserImageList().size() + count + info.getCommentList().size();
	}

	@Override
	public int getItemViewType(int position) {
		// Each branch moves lastPosition to the last position of its section. With 3 images: 0
		// user, 1 description, 2 player, 3 link or Empty, 4 to 6 images, 7 share, 8
		// recommendations, 9 liking users when present, then the comments, and the position after
		// them is the blank row.
		int lastPosition = 0;
		int type = ViewType.Empty.position;
		if (position <= (lastPosition)) {
			type = ViewType.UserInfo.position;
		} else if (position <= (++lastPosition)) {
			type = ViewType.VideoDes.position;
		} else if (position <= (++lastPosition)) {
			type = ViewType.VideoPlayView.position;
		} else if (position <= (++lastPosition)) {
			// The link slot is kept even without a buy link, as an Empty row, so image positions
			// start at 4 in every case.
			if (TextUtils.isEmpty(info.getBuy_link())) {
				type = ViewType.Empty.position;
			} else {
				type = ViewType.VideoLink.position;
			}
		} else if (position <= (lastPosition = info.getUserImageList().size() + 3)) {
			type = ViewType.VideoImage.position;
		} else if (position <= (++lastPosition)) {
			type = ViewType.VideoShare.position;
		} else if (position <= (++lastPosition)) {
			type = ViewType.VideoRecommend.position;
		} else if (info.getZanUserId() != null && info.getZanUserId().size() != 0 && position <= (++lastPosition)) {
			type = ViewType.VideoCommentUser.position;
		} else if (position <= (lastPosition = lastPosition + info.getCommentList().size())) {
			type = ViewType.VideoComment.position;
		} else {
			type = ViewType.Empty.position;
		}
		return type;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		ViewType type = ViewType.getType(getItemViewType(position));
		switch (type) {
		case UserInfo:
			((UserInfoVideoHolder) holder).init(info);
			break;
		case VideoDes:
			((VideoDescViewHolder) holder).init(info);
			break;
		case VideoPlayView:
			((VideoPlayViewHolder) holder).init(info);
			break;
		case VideoLink:
			((VideoLinkHolder) holder).init(info);
			break;
		case VideoRecommend:
			((VideoRecommendViewHolder) holder).init(context, info);
			break;
		case VideoShare:
			((VideoShareViewHolder) holder).init(info);
			break;
		case VideoCommentUser:
			((VideoCommentUserViewHolder) holder).init(info);
			break;
		case VideoComment:
			// Maps position to comment index: position minus image count minus 8, plus 1 with a
			// liking users row or 2 without. With 3 images and zan users the first comment is at
			// 10: 10 - 3 - 8 + 1 = 0; without zan users it is at 9: 9 - 3 - 8 + 2 = 0.
			YigeComment commentInfo = info.getCommentList().get(
					position - (info.getUserImageList().size()) - type.position + (info.getZanUserId() == null || info.getZanUserId().size() == 0 ? 2 : 1));
			// Comment author and reply target are looked up in the zan user map by their id turned
			// into a string key; a missing entry is passed on as null.
			YigeUser contentUser = info.getZanUserInfoMap().get(commentInfo.getUid() + "");
			YigeUser replyUser = info.getZanUserInfoMap().get(commentInfo.getReply_id() + "");
			((VideoCommentViewHolder) holder).init(this, info, commentInfo, contentUser, replyUser);
			break;
		case VideoImage:
			// Subtracting VideoImage's value 4 turns the first image position 4 into index 0.
			YigeImage imageInfo = info.getUserImageList().get((position - type.position));
			((VideoImageViewHolder) holder).init(imageInfo);
			break;
		case Empty:
			// Empty rows here are either the link slot at position 3 or the trailing row; only the
			// link slot gets the white background.
			if (position != getItemCount() - 1)
				holder.itemView.setBackgroundResource(R.color.white);
			break;
		}
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		RecyclerView.ViewHolder holder = null;
		// Every ViewType constant has a case, each inflating its own layout into a holder of the
		// matching class.
		ViewType type = ViewType.getType(viewType);
		switch (type) {
		case UserInfo:
			holder = createViewHolder(parent, inflater, R.layout.layout_user_simple_info, UserInfoVideoHolder.class);
			break;
		case VideoDes:
			holder = createViewHolder(parent, inflater, R.layout.layout_video_des, VideoDescViewHolder.class);
			break;
		case VideoPlayView:
			holder = createViewHolder(parent, inflater, R.layout.layout_video_view, VideoPlayViewHolder.class);
			break;
		case VideoRecommend:
			holder = createViewHolder(parent, inflater, R.layout.item_video_recommend, VideoRecommendViewHolder.class);
			break;
		case VideoLink:
			holder = createViewHolder(parent, inflater, R.layout.layout_goods_info, VideoLinkHolder.class);
			break;
		case VideoShare:
			holder = createViewHolder(parent, inflater, R.layout.layout_share_btn, VideoShareViewHolder.class);
			break;
		case VideoCommentUser:
			holder = createViewHolder(parent, inflater, R.layout.layout_comment_users, VideoCommentUserViewHolder.class);
			break;
		case VideoComment:
			holder = createViewHolder(parent, inflater, R.layout.item_video_comment, VideoCommentViewHolder.class);
			break;
		case VideoImage:
			holder = createViewHolder(parent, inflater, R.layout.item_video_image, VideoImageViewHolder.class);
			break;
		case Empty:
			holder = createViewHolder(parent, inflater, R.layout.layout_empty, EmptyViewHolder.class);
			break;
		}
		return holder;
	}

	/**
	 * Inflates resId against parent without attaching it, since RecyclerView adds rows itself,
	 * then builds the holder through its public constructor taking a View, found by reflection.
	 * Any failure, such as a holder class lacking that public constructor, is printed and null is
	 * returned. The result is cast unchecked to whatever T the caller expects.
	 */
	public static <T> T createViewHolder(ViewGroup parent, LayoutInflater inflater, int resId,
			Class<? extends RecyclerView.ViewHolder> cls) {
		RecyclerView.ViewHolder holder = null;
		try {
			View v = inflater.inflate(resId, parent, false);
			Constructor<?> ct = cls.getConstructor(View.class);
			holder = (RecyclerView.ViewHolder) ct.newInstance(v);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return (T) holder;
	}

	/**
	 * Holder for layout_empty, used for the link slot without a buy link and for the trailing
	 * blank row; it binds nothing.
	 */
	public static class EmptyViewHolder extends RecyclerView.ViewHolder {

		public EmptyViewHolder(View itemView) {
			super(itemView);
		}

	}

	public static class VideoCommentUserViewHolder extends RecyclerView.ViewHolder {
		CommentUsersView usersView;

		public VideoCommentUserViewHolder(View itemView) {
			super(itemView);
			// The root of layout_comment_users must itself be a CommentUsersView, since the item
			// view is cast directly.
			usersView = (CommentUsersView) itemView;
		}

		public void init(YigeVideo info) {
			usersView.init(info);
		}
	}

	public static class VideoCommentViewHolder extends RecyclerView.ViewHolder {
		ImageView userIcon;
		TextView userNameView;
		TextView replyToView;
		TextView timeView;
		TextView contentView;
		View commentReplyView;
		View replyText;

		public VideoCommentViewHolder(View itemView) {
			super(itemView);
			userIcon = (ImageView) itemView.findViewById(R.id.item_video_comment_user_icon);
			userNameView = (TextView) itemView.findViewById(R.id.item_video_comment_user_name);
			replyToView = (TextView) itemView.findViewById(R.id.item_video_comment_reply_user_name);
			timeView = (TextView) itemView.findViewById(R.id.item_video_comment_time);
			contentView = (TextView) itemView.findViewById(R.id.item_video_comment_content);
			commentReplyView = itemView.findViewById(R.id.item_video_comment_reply);
			replyText = itemView.findViewById(R.id.item_video_comment_reply_text);
		}

		public void init(final RecyclerView.Adapter adapter, final YigeVideo info, final YigeComment commentInfo,
				final YigeUser... user) {
			// user[0] is the comment author and user[1] is the user replied to. Both come from the
			// zan user map and may be null when no entry matches; without an author the row is not
			// bound.
			if (user == null || user[0] == null) {
				return;
			}
			ImageUtils.display(userIcon, user[0].getLogo());
			userNameView.setText(user[0].getUsername());
			timeView.setText(commentInfo.getCreated_at() + "");
			contentView.setText(commentInfo.getContent());
			timeView.setText(TimeUtils.getSecondTimeString(timeView.getContext(), commentInfo.getCreated_at()));
			if (user[1] != null) {
				replyText.setVisibility(View.VISIBLE);
				replyToView.setText(user[1].getUsername());
			} else {
				replyText.setVisibility(View.GONE);
				replyToView.setText("");
			}
			// One listener serves every part of the row: the avatar opens the author's page, and
			// any other part opens the comment screen for this video at this comment's id.
			View.OnClickListener clickListener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (v == userIcon) {
						IntentUtils.jumpToUserVideoActivity(v.getContext(), user[0]);
					} else {
						IntentUtils.jumpToCommentActivity(v.getContext(), info, commentInfo.getId());
					}
				}
			};
			itemView.setOnClickListener(clickListener);
			userIcon.setOnClickListener(clickListener);
			userNameView.setOnClickListener(clickListener);
			replyToView.setOnClickListener(clickListener);
			timeView.setOnClickListener(clickListener);
			contentView.setOnClickListener(clickListener);
			commentReplyView.setOnClickListener(clickListener);
			replyText.setOnClickListener(clickListener);
			// Long press offers deletion only when someone is logged in and their uid matches the
			// author's; otherwise it returns false so the press is not consumed. The menu is
			// inflated through the hosting activity, so the context must be a BaseActivity.
			contentView.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					if(YiGeApplication.getLoginUser() == null || YiGeApplication.getLoginUser().getUid() != user[0].getUid())
						return false;
					
					PopupMenu menuPop = new PopupMenu(v.getContext(), v);
					((BaseActivity) v.getContext()).getMenuInflater().inflate(R.menu.comment_menu, menuPop.getMenu());
					menuPop.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
						@Override
						public boolean onMenuItemClick(MenuItem item) {
							// Whichever menu item is chosen calls cancelComment. On success the
							// comment is removed from the shared list and the whole adapter is
							// refreshed, because removing one comment shifts the positions of
							// every later row.
							DataCenter.cancelComment(commentInfo.getId(), new DataCenter.DataHandler((Activity) null) {
								@Override
								public void onDataLoadSuccess(YigeResponse response) {
									ToastUtils.toast(R.string.comment_cancel_success);
									info.getCommentList().remove(commentInfo);
									adapter.notifyDataSetChanged();
								}
							});
							return false;
						}
					});
					menuPop.show();
					return true;
				}
			});
		}
	}

	public static class VideoDescViewHolder extends RecyclerView.ViewHolder {
		TextView descView;
		TagsView tagsView;
		View tagLayout;

		public VideoDescViewHolder(View itemView) {
			super(itemView);
			descView = (TextView) itemView.findViewById(R.id.item_home_video_description);
			tagsView = (TagsView) itemView.findViewById(R.id.item_home_tags);
			tagLayout = itemView.findViewById(R.id.item_home_tag_layout);
		}

		public void init(YigeVideo video) {
			descView.setText(video.getDesc());
			tagsView.setTags(video.getTags());
			// Hides the tag layout when there are no tags and the description when it is empty.
			if (video.getTags().size() == 0) {
				tagLayout.setVisibility(View.GONE);
			}
			if (TextUtils.isEmpty(video.getDesc())) {
				descView.setVisibility(View.GONE);
			}
		}
	}

	public static class VideoImageViewHolder extends RecyclerView.ViewHolder {
		ImageView img;
		TextView descView;
		TextView urlView;
		View descLayout;
		View urlLayout;

		public VideoImageViewHolder(View itemView) {
			super(itemView);
			img = (ImageView) itemView.findViewById(R.id.item_video_image_img);
			descView = (TextView) itemView.findViewById(R.id.item_video_image_img_des_text);
			urlView = (TextView) itemView.findViewById(R.id.item_video_image_img_link_text);
			descLayout = itemView.findViewById(R.id.item_video_image_des_layout);
			urlLayout = itemView.findViewById(R.id.item_video_image_link_layout);
		}

		public void init(YigeImage imageInfo) {
			ViewGroup.LayoutParams lp = img.getLayoutParams();
			// Sizes the image to the full screen width and keeps its aspect ratio: a 1080 by 720
			// image on a 720 pixel wide screen gets height 720 * 720 / 1080 = 480. Multiplying
			// before dividing keeps integer precision, and the image width must be nonzero, since
			// integer division by zero throws.
			lp.width = BaseApplication.mScreenWidth;
			lp.height = lp.width * imageInfo.getHeight() / imageInfo.getWidth();
			ImageUtils.display(img, imageInfo.getImagUrl());
			descView.setText(imageInfo.getDesc());
			urlView.setText(imageInfo.getJumpUrl1());
			// The description and link layouts get no click handling.
			descLayout.setOnClickListener(null);
			urlLayout.setOnClickListener(null);
			if (TextUtils.isEmpty(imageInfo.getDesc())) {
				descLayout.setVisibility(View.GONE);
			}
			if (TextUtils.isEmpty(imageInfo.getJumpUrl1())) {
				urlLayout.setVisibility(View.GONE);
			}
			// 隐藏加载的图片描述
			descLayout.setVisibility(View.GONE);
			urlLayout.setVisibility(View.GONE);
		}

	}

	public static class VideoLinkHolder extends RecyclerView.ViewHolder {
		ImageView icon;
		TextView title;
		TextView desc;
		TextView price;

		public VideoLinkHolder(View itemView) {
			super(itemView);
			icon = (ImageView) itemView.findViewById(R.id.layout_goods_info_icon);
			title = (TextView) itemView.findViewById(R.id.layout_goods_info_title);
			desc = (TextView) itemView.findViewById(R.id.layout_goods_info_link);
			price = (TextView) itemView.findViewById(R.id.layout_goods_info_price);
		}

		public void init(final YigeVideo info) {
			ImageUtils.display(icon, info.getProduct_image());
			title.setText(info.getProduct_name());
			desc.setText(info.getBuy_link());
			// The price is formatted through the goods_price string resource with the price as its
			// argument.
			price.setText(itemView.getContext().getString(R.string.goods_price, info.getPrice()));

			// An empty product name, buy link or price hides its view.
			if (TextUtils.isEmpty(info.getProduct_name())) {
				title.setVisibility(View.GONE);
			}
			if (TextUtils.isEmpty(info.getBuy_link())) {
				desc.setVisibility(View.GONE);
			}
			if (TextUtils.isEmpty(info.getPrice())) {
				price.setVisibility(View.GONE);
			}

			itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The item view's context is cast to Activity, so this row must be shown
					// inside an Activity.
					AlibabaBaichuangSDKUtil.open((Activity) itemView.getContext(), info.getBuy_link());
				}
			});
		}
	}

	public static class VideoPlayViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

		public VideoView	mVideoView;
		public ImageView	mVideoCover;
		public LoadingView	mLoadingView;
		public ImageView	mVideoPlay;

		/**
		 * Set once play() has started the loading animation for the current playback; completion
		 * and stop clear it, so the next play() starts the animation again.
		 */
		boolean				playing	= false;

		public VideoPlayViewHolder(View itemView) {
			super(itemView);
			this.mVideoView = (VideoView) itemView.findViewById(R.id.video_play_video);
			this.mVideoCover = (ImageView) itemView.findViewById(R.id.video_play_cover);
			this.mVideoPlay = (ImageView) itemView.findViewById(R.id.video_play_control);
			this.mLoadingView = (LoadingView) itemView.findViewById(R.id.video_play_loading);
			
			SquareLayoutAttacher.attach(itemView);

			// Playback follows the row's attachment: detaching pauses, and attaching shows the
			// cover and loading indicator and starts playing. RecyclerView binds a row before
			// attaching it, so init has set the video URI by then.
			itemView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
				@Override
				public void onViewDetachedFromWindow(View v) {
					pause();
				}

				@Override
				public void onViewAttachedToWindow(View v) {
					mVideoCover.setVisibility(View.VISIBLE);
					mVideoPlay.setVisibility(View.GONE);
					mLoadingView.setVisibility(View.VISIBLE);
					play();
				}
			});
		}

		public void init(final YigeVideo info) {
			ImageUtils.display(mVideoCover, info.getVideoCover());
			// The URI is set on every bind; the video starts when the row attaches, not here.
			mVideoView.setVideoURI(Uri.parse(info.getVideoPlayUrl()));
			
			// Taps on the row, the video, the cover and the play button all reach onClick, which
			// acts only on the last three.
			itemView.setOnClickListener(this);
			mVideoView.setOnClickListener(this);
			mVideoCover.setOnClickListener(this);
			mVideoPlay.setOnClickListener(this);

			mVideoView.setOnCompletionListener(completionListener);
			mVideoView.setOnPreparedListener(preparedListener);
			mVideoView.setOnTouchListener(onTouchListener);
			mVideoView.setOnErrorListener(errorListener);
		}

		/**
		 * The first call after a reset starts the loading animation and playback; later calls,
		 * such as after pause, only resume the VideoView.
		 */
		public void play() {
			mVideoPlay.setVisibility(View.GONE);
			if (playing) {
				mVideoView.start();
			} else {
				playing = true;
				mLoadingView.setLoadingImage(-1, R.drawable.loading_page_3);
				mLoadingView.setRotateSpeed(0.6f);
				mLoadingView.start();
				mVideoView.start();
			}
		}

		/**
		 * Pausing leaves playing set, so resuming skips the loading animation.
		 */
		public void pause() {
			mVideoView.pause();
			mVideoPlay.setVisibility(View.VISIBLE);
		}

		/**
		 * Full reset: stops the VideoView, shows the cover and play button, stops the loading
		 * animation and clears playing.
		 */
		public void stop() {
			mVideoView.stopPlayback();
			mVideoPlay.setVisibility(View.VISIBLE);
			mVideoCover.setVisibility(View.VISIBLE);
			mLoadingView.stop();
			playing = false;
		}

		/**
		 * Restores the idle look: cover and play button visible, loading indicator hidden.
		 */
		public void showVideoInfo() {
			mVideoCover.setVisibility(View.VISIBLE);
			mVideoPlay.setVisibility(View.VISIBLE);
			mLoadingView.setVisibility(View.GONE);
		}

		// listener
		public MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				// Clearing playing sends the next play() through its first-start branch,
				// restarting the loading animation.
				playing = false;
				mVideoPlay.setVisibility(View.VISIBLE);
			}
		};

		public MediaPlayer.OnErrorListener errorListener = new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				// Returning true marks the error as handled, so VideoView does not show its own
				// error dialog; the player is stopped, showing the cover and play button.
				stop();
				return true;
			}
		};

		/**
		 * Once playback is past 100 milliseconds the cover is hidden and the loading animation
		 * stopped, so the cover stays up while the first frames load.
		 */
		public MediaPlayer.OnBufferingUpdateListener bufferingUpdateListener = new MediaPlayer.OnBufferingUpdateListener() {
			@Override
			public void onBufferingUpdate(MediaPlayer mp, int percent) {
				if (mVideoView.getCurrentPosition() > 100) {
					mVideoCover.setVisibility(View.INVISIBLE);
					mLoadingView.stop();
				}
			}
		};
		/**
		 * Consumes every touch on the VideoView and turns each ACTION_UP into performClick, which
		 * reaches onClick through the click listener set in init.
		 */
		public View.OnTouchListener					onTouchListener		= new View.OnTouchListener() {
																			@Override
																			public boolean onTouch(View v,
																					MotionEvent event) {
																				if (event.getAction() == MotionEvent.ACTION_UP) {
																					mVideoView.performClick();
																				}
																				return true;
																			}
																		};

		/**
		 * The buffering listener is set on the MediaPlayer only once prepared, since VideoView
		 * hands out its player through this callback.
		 */
		public MediaPlayer.OnPreparedListener preparedListener = new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				mp.setOnBufferingUpdateListener(bufferingUpdateListener);
			}
		};

		@Override
		public void onClick(View v) {
			// Toggles between pause and play by the VideoView's current state; clicks on the row
			// outside these three views do nothing.
			if (v == mVideoView || v == mVideoCover || v == mVideoPlay) {
				if (mVideoView.isPlaying()) {
					pause();
				} else {
					play();
				}
			}
		}

	}

	public static class VideoRecommendViewHolder extends RecyclerView.ViewHolder {
		RecyclerView recyclerView;

		public VideoRecommendViewHolder(View itemView) {
			super(itemView);
			recyclerView = (RecyclerView) itemView.findViewById(R.id.item_video_recommend_recycler);
		}

		/**
		 * Each bind creates a new adapter and a new horizontal layout manager for the
		 * recommendation list.
		 */
		public void init(Context context, YigeVideo info) {
			recyclerView.setAdapter(new SimpleAdapter(context, info.getRecommendVideoList()));
			LinearLayoutManager manager = new LinearLayoutManager(context);
			manager.setOrientation(LinearLayoutManager.HORIZONTAL);
			recyclerView.setLayoutManager(manager);
		}

		/**
		 * Lists the recommended videos; data and inflater are inherited from BaseRecyclerAdapter.
		 */
		public class SimpleAdapter extends BaseRecyclerAdapter<YigeVideo, VideoRecommendItemViewHolder> {

			public SimpleAdapter(Context context,
					List<YigeVideo> data) {
				super(context, data);
			}

			@Override
			public void onBindViewHolder(VideoRecommendItemViewHolder holder, int position) {
				final YigeVideo video = data.get(position);
				ImageUtils.display(holder.img, video.getVideoCover());
				holder.tv.setText(video.getDesc());
				// Tapping a cover opens the detail screen for that recommended video.
				holder.itemView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						IntentUtils.jumpToVideoDetailActivity(v.getContext(), video);
					}
				});
			}

			@Override
			public VideoRecommendItemViewHolder onCreateViewHolder(ViewGroup recycler, int type) {
				View view = inflater.inflate(R.layout.item_video_recommend_item, recycler,	false);
				return new VideoRecommendItemViewHolder(view);
			}
		}

		public static class VideoRecommendItemViewHolder extends BaseViewHolder {
			ImageView img;
			TextView tv;

			public VideoRecommendItemViewHolder(View v) {
				super(v);
				img = (ImageView) v.findViewById(R.id.item_video_recommend_img);
				tv = (TextView) v.findViewById(R.id.item_video_recommend_text);
			}

			/**
			 * Gives BaseViewHolder the cover image view.
			 */
			@Override
			public ImageView getImageView() {
				return img;
			}

		}
	}

	public static class VideoShareViewHolder extends RecyclerView.ViewHolder {

		View shareView;

		public VideoShareViewHolder(View itemView) {
			super(itemView);
			shareView = itemView.findViewById(R.id.layout_share_btn);
		}

		public void init(final YigeVideo info) {
			// The video is handed to YigeShare before the share screen opens.
			shareView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					YigeShare.initYigeShare(info);
					IntentUtils.jumpToShareActivity(v.getContext());
				}
			});
		}
	}

	public static class UserInfoVideoHolder extends RecyclerView.ViewHolder {
		ImageView	userIcon;
		TextView	nameView;
		TextView	timeView;
		ImageView	relationView;

		public UserInfoVideoHolder(View itemView) {
			super(itemView);
			userIcon = (ImageView) itemView.findViewById(R.id.item_home_user_img);
			nameView = (TextView) itemView.findViewById(R.id.item_home_user_name);
			timeView = (TextView) itemView.findViewById(R.id.item_home_user_time);
			relationView = (ImageView) itemView.findViewById(R.id.item_home_user_follow);
		}

		public void init(final YigeVideo video) {
			// Binds the video's author: avatar, name and posting time, and tapping the row opens
			// the author's video page.
			final YigeUser user = video.getUser();

			ImageUtils.display(userIcon, user.getLogo());
			nameView.setText(user.getUsername());
			timeView.setText(TimeUtils.getSecondTimeString(timeView.getContext(), video.getTimeStamp()));
			timeView.setVisibility(View.VISIBLE);
			itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					IntentUtils.jumpToUserVideoActivity(v.getContext(), video.getUser(), false);
				}
			});
			// The follow icon is reset on each bind because holders are reused, and swapped to the
			// followed icon when the follow handler receives any message. The Handler is created
			// in the click callback on the main thread, so handleMessage also runs there.
			relationView.setImageResource(R.drawable.user_add_follow);
			relationView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					IntentUtils.follow(v.getContext(), video.getUser(), new Handler() {
						@Override
						public void handleMessage(Message msg) {
							relationView.setImageResource(R.drawable.user_has_followed);
						}
					});
				}
			});

			// When logged in, the follow button is hidden for authors already followed; when
			// logged out, it is shown.
			if (YiGeApplication.isLogin()) {
				relationView.setVisibility(user.hasFollow() ? View.GONE : View.VISIBLE);
			} else {
				relationView.setVisibility(View.VISIBLE);
			}

		}
	}
}

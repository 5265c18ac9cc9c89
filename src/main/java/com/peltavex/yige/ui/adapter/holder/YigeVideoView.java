/*
 * A feed item that plays one video inline and shows its author, description, tags, counters and a
 * panel for after playback. init binds a YigeVideo to the nested holders and registers the view
 * with PlayControlManager. play, pause and stop drive the VideoView through videoState, while the
 * holders swap the cover, loading spinner and control icons. One clickListener is shared by all
 * holders and dispatches on view id. MediaPlayer callbacks move the state to Finish, and the
 * attach and detach hooks keep manager registration in step through the registered flag.
 */
package com.peltavex.yige.ui.adapter.holder;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import com.peltavex.yige.R;
import com.peltavex.yige.YiGeApplication;
import com.peltavex.yige.data.YigeUser;
import com.peltavex.yige.data.YigeVideo;
import com.peltavex.yige.manager.PlayControlManager;
import com.peltavex.yige.share.YigeShare;
import com.peltavex.yige.ui.base.BViewHolder;
import com.peltavex.yige.ui.fragment.HomeFragment;
import com.peltavex.yige.ui.interfaces.IPlayController;
import com.peltavex.yige.ui.widget.LoadingView;
import com.peltavex.yige.ui.widget.SquareLayoutAttacher;
import com.peltavex.yige.ui.widget.TagsView;
import com.peltavex.yige.utils.ImageUtils;
import com.peltavex.yige.utils.IntentUtils;

public class YigeVideoView extends FrameLayout implements IPlayController {
	/**
	 * The bound video. init compares it by reference, so binding the same object again changes
	 * nothing.
	 */
	private YigeVideo info;
	View videoLayout;
	VideoView videoView;
	UserInfoHolder userInfoHolder;
	VideoDescHolder videoDescHolder;
	VideoInfoHolderNew videoInfoHolder;
	VideoPlayLayoutHolder videoPlayLayoutHolder;
	VideoMenuHolder videoMenuHolder;

	/**
	 * UnPlay follows stop. Finish follows completion or an error, or a bind whose data has already
	 * played. Replay is set by the replay click only when the state was Finish.
	 */
	public enum State {
		UnPlay, Loading, Playing, Pause, Finish, Replay;
	}

	State videoState = State.UnPlay;

	/**
	 * Field initializers, including clickListener, run before this body, so initView can wire
	 * them. An overriding initView runs before the subclass constructor body, so it should only
	 * use fields that super.initView sets.
	 */
	public YigeVideoView(Context context,int layoutID) {
		super(context);
		LayoutInflater.from(context).inflate(layoutID, this, true);
		initView();
	}

	public void initView(){


		userInfoHolder = new UserInfoHolder(findViewById(R.id.item_user_info));
		userInfoHolder.setOnClickListener(clickListener);


		videoLayout = findViewById(R.id.item_home_video_layout);
		videoView = (VideoView) findViewById(R.id.item_home_video);
		videoView.setOnClickListener(clickListener);
		// VideoPlayLayoutHolder ignores the listener it is passed and wires only videoCover to
		// this view's clickListener.
		videoPlayLayoutHolder = new VideoPlayLayoutHolder(findViewById(R.id.item_home_video_play_layout));
		videoPlayLayoutHolder.setOnClickListener(clickListener);

		videoInfoHolder = new VideoInfoHolderNew(findViewById(R.id.item_home_video_info_layout));
		videoInfoHolder.setOnClickListener(clickListener);


		videoDescHolder = new VideoDescHolder(findViewById(R.id.item_video_desc_layout));
		videoDescHolder.setOnClickListener(clickListener);

		videoMenuHolder = new VideoMenuHolder(findViewById(R.id.item_home_menu));
		videoMenuHolder.setOnClickListener(clickListener);

	}

	public void unShowUserInfo() {
		userInfoHolder.setVisibility(View.GONE);
	}
	
	public void setUserLayoutVisibility(int visible) {
		userInfoHolder.setVisibility(visible);
	}

	/**
	 * info must not be null, because the holders dereference it. restore runs first so that a
	 * reused view stops the old stream and resets its cover before the new data is drawn.
	 */
	public void init(YigeVideo info) {
		if (this.info != info) {
			this.info = info;
			restore();
			userInfoHolder.init(info);
			videoMenuHolder.init(info);
			videoDescHolder.init(info);
			if (info.isHasPlay()) {
				videoPlayLayoutHolder.setVisibility(View.GONE);
				videoInfoHolder.init(this.info);
				// Finish makes play() a no-op, so tapping the video does nothing until a replay
				// click turns the state into Replay.
				videoState = State.Finish;
			} else {
				videoInfoHolder.setVisibility(View.GONE);
				videoPlayLayoutHolder.init(info);
			}
			// restore removed this view, so it is added back here. Setting registered stops
			// onAttachedToWindow from adding it a second time.
			PlayControlManager.getInstance().add(this);
			registered = true;
		}
	}

	public void restore() {
		stop();
		PlayControlManager.getInstance().remove(this);
		videoPlayLayoutHolder.onRestore();
	}

	@Override
	public void play() {
		// Asks the manager to pause its controllers before this view starts.
		PlayControlManager.getInstance().pause();
		// Resuming from Pause keeps the loaded stream and position. UnPlay and Replay (and
		// Loading) start through initVideoView, and Finish is ignored.
		if (videoState == State.Pause) {
			videoView.start();
			videoPlayLayoutHolder.onPauseToPlay();
			videoState = State.Playing;
		} else if (videoState != State.Finish) {
			if (videoState == State.Replay) {
				videoPlayLayoutHolder.onReplay();
			}
			videoInfoHolder.setVisibility(View.GONE);
			videoPlayLayoutHolder.onPlay();
			initVideoView(info);
			videoState = State.Playing;
		}
	}

	private void initVideoView(YigeVideo info) {
		// The tag records which video the URI was set for. If it is the same object, setVideoURI
		// is skipped because it would reload the stream. stop and onError clear the tag, so the
		// next play loads again.
		if (videoView.getTag() != info) {
			videoView.setVideoURI(Uri.parse(info.getVideoPlayUrl()));
			videoView.setTag(info);
		}
		videoView.setOnCompletionListener(completionListener);
		videoView.setOnPreparedListener(preparedListener);
		videoView.setOnErrorListener(errorListener);
		videoView.setOnTouchListener(onTouchListener);
		videoView.start();
	}

	@Override
	public void stop() {
		// Clearing the tag here makes the next initVideoView call setVideoURI again.
		videoView.stopPlayback();
		videoView.setTag(null);
		videoState = State.UnPlay;
	}

	@Override
	public void pause() {
		videoView.pause();
		videoPlayLayoutHolder.onPause();
		// Only Playing becomes Pause. Otherwise an earlier pause in UnPlay or Finish would later
		// resume through videoView.start without a URI set.
		if (videoState == State.Playing) {
			videoState = State.Pause;
		}
	}

	public OnClickListener clickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.item_home_video:
			case R.id.item_home_video_cover:
				// The toggle is decided by VideoView.isPlaying, not by videoState.
				if (videoView.isPlaying()) {
					pause();
				} else {
					play();
				}
				break;
			case R.id.item_home_favourite_layout:
				// Created during a click on the UI thread, so the no-argument Handler uses the
				// main looper. Any message it gets redraws the like icon and counts from info.
				Handler handler = new Handler() {
					public void handleMessage(Message msg) {
						videoMenuHolder.init(info);
					};
				};
				if (info.isAlreadyZan()) {
					IntentUtils.cancelZan(getContext(), info, handler);
				} else {
					IntentUtils.zan(getContext(), info, handler);
				}
				break;
			case R.id.item_home_user_follow:
				IntentUtils.follow(getContext(), info.getUser(), new Handler() {
					public void handleMessage(Message msg) {
						userInfoHolder.setHasFollow();
					};
				});
				break;
			case R.id.item_home_share_layout:
				/*********************************** Share **********************************/
				YigeShare.initYigeShare(info);
				IntentUtils.jumpToShareActivity(getContext());
				break;
			case R.id.item_home_comment_layout:
				IntentUtils.jumpToVideoDetailActivityForComment(getContext(), info);
				break;
			case R.id.item_home_video_info_share:
			case R.id.layout_video_info_share:
				YigeShare.initYigeShare(info);
				IntentUtils.jumpToShareActivity(getContext());
				break;
			// Finish changes to Replay so that play() gets past its Finish guard. Clearing hasPlay
			// means a later bind of this object shows the cover instead of the after-play panel.
			case R.id.item_home_video_info_control_small:
			case R.id.layout_video_info_replay:
				if(videoState == State.Finish){
					videoState = State.Replay;
				}
				info.setHasPlay(false);
				play();
				break;
			case R.id.item_user_info:
				IntentUtils.jumpToUserVideoActivity(getContext(), info.getUser());
				break;
			// Any other id wired to this listener ends here, such as the picture layout, the
			// detail entry, the tag layout and the detail button on the after-play panel.
			default:
				IntentUtils.jumpToVideoDetailActivity(getContext(), info);
				break;
			}
		}
	};

	public MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener() {
		@Override
		public void onCompletion(MediaPlayer mp) {
			// Marking the data as played makes a later init show the after-play panel directly.
			info.setHasPlay(true);
			videoState = State.Finish;
			videoPlayLayoutHolder.setVisibility(View.GONE);
			videoInfoHolder.init(info);
		};
	};

	public MediaPlayer.OnErrorListener errorListener = new MediaPlayer.OnErrorListener() {
		@Override
		public boolean onError(MediaPlayer mp, int what, int extra) {
			// Returning true marks the error as handled. The VideoView then shows no error dialog
			// and the completion listener is not called, so the replay layout is shown here; the
			// cleared tag makes the replay load the stream again.
			videoView.setTag(null);
			videoState = State.Finish;
			videoPlayLayoutHolder.setVisibility(View.GONE);
			videoInfoHolder.init(info);
			return true;
		}
	};

	public MediaPlayer.OnBufferingUpdateListener bufferingUpdateListener = new MediaPlayer.OnBufferingUpdateListener() {
		@Override
		public void onBufferingUpdate(MediaPlayer mp, int percent) {
			// once playback has moved past the start, the cover and loading indicator can go
			if (videoView.getCurrentPosition() > 100) {
				videoPlayLayoutHolder.onBufferEnough();
				// It is removed after the first update past 100 ms, so onBufferEnough runs once
				// for each preparation; onPrepared attaches it again.
				mp.setOnBufferingUpdateListener(null);
			}
		};
	};

	public MediaPlayer.OnPreparedListener preparedListener = new MediaPlayer.OnPreparedListener() {
		@Override
		public void onPrepared(MediaPlayer mp) {
			// The buffering listener is attached only once the player is prepared, so updates
			// apply to the current stream.
			mp.setOnBufferingUpdateListener(bufferingUpdateListener);
		}
	};

	public class VideoPlayLayoutHolder extends BViewHolder {
		View videoPlayLayout;
		LoadingView loadingView;
		ImageView videoCover;
		ImageView videoControl;
		TextView videoPlayCnt;
		View videoPlayCntLayout;

		public VideoPlayLayoutHolder(View itemView) {
			super(itemView);
			videoPlayLayout = itemView;
			loadingView = (LoadingView) find(R.id.item_home_video_loading);
			videoCover = (ImageView) find(R.id.item_home_video_cover);
			videoControl = (ImageView) find(R.id.item_home_video_control);
			videoPlayCnt = (TextView) find(R.id.item_home_video_playcnt);
			videoPlayCntLayout = (View) find(R.id.item_home_video_playcnt_layout);
		}

		public void init(YigeVideo info) {
			setVisibility(View.VISIBLE);
			ImageUtils.display(videoCover, info.getVideoCover());
			videoPlayCnt.setText(info.getCnt_play() + "");
		}

		/**
		 * Returns the overlay to its unplayed look: opaque background, cover, play icon and play
		 * count visible, spinner stopped and reset.
		 */
		public void onRestore() {
			videoPlayLayout.setBackgroundResource(R.color.yige_bg);
			videoCover.setVisibility(View.VISIBLE);
			videoControl.setVisibility(View.VISIBLE);
			videoPlayCntLayout.setVisibility(View.VISIBLE);
			loadingView.stop();
			loadingView.setLoadingImage(-1, R.drawable.loading_page_3);
			loadingView.setRotateSpeed(0.6f);
		}

		public void onBufferEnough() {
			videoCover.setVisibility(View.INVISIBLE);
			videoPlayCntLayout.setVisibility(View.GONE);
			loadingView.stop();
		}

		/**
		 * From Playing the cover stays hidden so the paused frame shows. From any other state the
		 * cover comes back over the video.
		 */
		public void onPause() {
			loadingView.stop();
			videoControl.setVisibility(View.VISIBLE);
			if (videoState != State.Playing) {
				videoCover.setVisibility(View.VISIBLE);
			}
		}

		public void onPauseToPlay() {
			videoControl.setVisibility(View.GONE);
			// Uses the same 100 ms mark as the buffering listener. Resuming near the start shows
			// the spinner and cover again, because the first frames may not have rendered.
			if (videoView.getCurrentPosition() > 100) {
				loadingView.stop();
				videoCover.setVisibility(View.INVISIBLE);
			} else {
				loadingView.start();
				videoCover.setVisibility(View.VISIBLE);
			}
		}

		public void onReplay() {
			videoCover.setVisibility(View.INVISIBLE);
		}

		public void onPlay() {
			videoPlayLayout.setVisibility(VISIBLE);
			videoPlayLayout.setBackgroundResource(android.R.color.transparent);
			// Runs before initVideoView sets the tag, so the spinner starts only when a new URI is
			// about to be loaded.
			if (videoView.getTag() != info) {
				loadingView.start();
			}
			videoControl.setVisibility(View.GONE);
		}

		@Override
		public void setOnClickListener(OnClickListener listener) {
			videoCover.setOnClickListener(clickListener);
		}
	}

	public class UserInfoHolder extends BViewHolder {
		View userInfoLayout;
		ImageView userIcon;
		TextView userName;
		ImageView userFollow;

		public UserInfoHolder(View itemView) {
			super(itemView);
			userInfoLayout = itemView;
			userIcon = (ImageView) find(R.id.item_home_user_img);
			userName = (TextView) find(R.id.item_home_user_name);
			userFollow = (ImageView) find(R.id.item_home_user_follow);
		}

		/**
		 * When the user is null nothing is redrawn, so a reused view keeps the previous author.
		 * Logged-out viewers always see the follow button.
		 */
		public void init(YigeVideo info) {
			YigeUser user = info.getUser();
			if (user != null) {

				ImageUtils.display(userIcon, user.getLogo());
				userName.setText(user.getUsername());
				userFollow.setImageResource(R.drawable.user_add_follow);
				userFollow.setOnClickListener(clickListener);
				if (YiGeApplication.isLogin()) {
					userFollow.setVisibility(user.hasFollow() ? View.GONE : View.VISIBLE);
				} else {
					userFollow.setVisibility(View.VISIBLE);
				}
			}
		}

		public void setHasFollow() {
			// Only the icon changes. The button stays visible until the next init reads hasFollow.
			userFollow.setImageResource(R.drawable.user_has_followed);
		}

	}
	public class VideoMenuHolder extends BViewHolder {
		/**
		 * These initializers run after super(itemView) and search this outer view, not itemView.
		 */
		View commentLayout = findViewById(R.id.item_home_comment_layout);
		ImageView img_comment = (ImageView) findViewById(R.id.item_home_comment_img);
		TextView cnt_comment = (TextView) findViewById(R.id.item_home_comment_cnt);
		View likeLayout;
		ImageView img_like;
		TextView cnt_like;
		View shareLayout;
		ImageView img_share;
		TextView cnt_share;
		View picLayout;
		ImageView img_pic;
		TextView cnt_pic;
		View deepinLayout;

		public VideoMenuHolder(View itemView) {
			super(itemView);
			commentLayout.setOnClickListener(clickListener);
			likeLayout = (View) findViewById(R.id.item_home_favourite_layout);
			img_like = (ImageView) findViewById(R.id.item_home_favourite_img);
			cnt_like = (TextView) findViewById(R.id.item_home_favourite_cnt);
			likeLayout.setOnClickListener(clickListener);
			shareLayout = (View) findViewById(R.id.item_home_share_layout);
			img_share = (ImageView) findViewById(R.id.item_home_share_img);
			cnt_share = (TextView) findViewById(R.id.item_home_share_cnt);
			shareLayout.setOnClickListener(clickListener);
			picLayout = (View) findViewById(R.id.item_home_img_layout);
			img_pic = (ImageView) findViewById(R.id.item_home_img_img);
			cnt_pic = (TextView) findViewById(R.id.item_home_img_cnt);
			deepinLayout = (View) findViewById(R.id.item_home_to_detail);
		}

		public void init(YigeVideo info) {
			// Each counter is shown as its plain decimal value, for example 12 comments shows
			// "12".
			img_like.setImageResource(info.isAlreadyZan() ? R.drawable.home_icon_liked : R.drawable.home_icon_like);
			cnt_comment.setText(info.getCnt_comment() + "");
			cnt_like.setText(info.getCnt_zan() + "");
			cnt_share.setText(info.getCnt_forward() + "");
			cnt_pic.setText(info.getCnt_img() + "");
		}

		/**
		 * super is not called, so only the picture and detail areas reach the shared listener, and
		 * both fall to its default branch.
		 */
		@Override
		public void setOnClickListener(OnClickListener listener) {
			picLayout.setOnClickListener(clickListener);
			deepinLayout.setOnClickListener(clickListener);
		}
	}

	public class VideoInfoHolder extends BViewHolder {
		View videoInfoLayout = findViewById(R.id.item_home_video_info_layout);
		ImageView videoControlSmall = (ImageView) findViewById(R.id.item_home_video_info_control_small);
		View videoInfoPicsLayout;
		View videoInfoPics;
		ImageView videoInfoPic1;
		ImageView videoInfoPic2;
		ImageView videoInfoPic3;
		View videoInfoShareView;
		TextView picNumViews;

		public VideoInfoHolder(View itemView) {
			super(itemView);
			videoControlSmall.setOnClickListener(clickListener);
			videoInfoPicsLayout = findViewById(R.id.item_home_video_info_pics_layout);
			videoInfoPics = findViewById(R.id.item_home_video_info_pics);
			videoInfoPic1 = (ImageView) findViewById(R.id.item_home_video_info_pic1);
			videoInfoPic2 = (ImageView) findViewById(R.id.item_home_video_info_pic2);
			videoInfoPic3 = (ImageView) findViewById(R.id.item_home_video_info_pic3);
			SquareLayoutAttacher.attach(videoInfoPic1);
			SquareLayoutAttacher.attach(videoInfoPic2);
			SquareLayoutAttacher.attach(videoInfoPic3);
			videoInfoShareView = findViewById(R.id.item_home_video_info_share);
			videoInfoShareView.setOnClickListener(clickListener);
			picNumViews = (TextView) findViewById(R.id.item_home_video_info_pics_num);
		}

		@Override
		public void setOnClickListener(OnClickListener listener) {
			super.setOnClickListener(listener);
			videoInfoPics.setOnClickListener(clickListener);
			videoInfoPicsLayout.setOnClickListener(clickListener);
		}

		public void init(YigeVideo info) {
			try {
				videoInfoLayout.setVisibility(View.VISIBLE);
				// With fewer than three images a get throws at the first missing index. The catch
				// then skips the rest, those slots keep their previous images, and the count text
				// is still set below.
				ImageUtils.display(videoInfoPic1, info.getVideoImageList().get(0));
				ImageUtils.display(videoInfoPic2, info.getVideoImageList().get(1));
				ImageUtils.display(videoInfoPic3, info.getVideoImageList().get(2));

			} catch (Exception e) {
			}
			picNumViews.setText(getContext().getString(R.string.pic_num, info.getCnt_img()));
		}
	}

	public class VideoDescHolder extends BViewHolder {
		View descTagLayout;
		TextView videoDescription;
		TagsView videoTags;
		View tagLayout;

		public VideoDescHolder(View itemView) {
			super(itemView);
			descTagLayout = itemView;
			videoDescription = (TextView) find(R.id.item_home_video_description);
			videoTags = (TagsView) find(R.id.item_home_tags);
			tagLayout = (View) find(R.id.item_home_tag_layout);
		}

		public void init(YigeVideo info) {
			videoDescription.setText(info.getDesc());
			videoDescription.setVisibility(TextUtils.isEmpty(info.getDesc()) ? View.GONE : View.VISIBLE);
			// Tags are read from the outer info, which is the same object when this is called from
			// init.
			videoTags.setTags(YigeVideoView.this.info.getTags());
			// The tag row is hidden when the list is null or empty, for example with zero tags.
			tagLayout.setVisibility(((YigeVideoView.this.info.getTags() == null) || (YigeVideoView.this.info
					.getTags().size() == 0)) ? View.GONE : View.VISIBLE);
		}

		@Override
		public void setOnClickListener(OnClickListener listener) {
			super.setOnClickListener(listener);
			tagLayout.setOnClickListener(clickListener);
		}
	}

	public class VideoInfoHolderNew extends BViewHolder {
		/**
		 * These initializers run after super(itemView), so find can search the panel.
		 */
		View replay = (View) find(R.id.layout_video_info_replay);
		View share = (View) find(R.id.layout_video_info_share);
		View detail = (View) find(R.id.layout_video_info_detail);

		public VideoInfoHolderNew(View itemView) {
			super(itemView);
		}

		@Override
		public void setOnClickListener(OnClickListener listener) {
			// Replay, share and detail all go to the given listener. Detail has no case of its own
			// there and opens the detail screen through the default branch.
			replay.setOnClickListener(listener);
			share.setOnClickListener(listener);
			detail.setOnClickListener(listener);
		}

		public void init(YigeVideo info) {
			setVisibility(View.VISIBLE);
		}
	}

	@Override
	public View getPlayView() {
		return videoView;
	}

	/**
	 * Only read by toString, next to HomeFragment's current position.
	 */
	int position = 0;

	public void setPosition(int position) {
		this.position = position;
	}

	@Override
	public String toString() {
		return "Video Play : " + HomeFragment.getCurrentPosition() + ":" + position;
	}

	/**
	 * Whether the manager holds this view: init adds it, onDetachedFromWindow removes it and
	 * onAttachedToWindow adds it back when the view is shown again with the same data.
	 */
	boolean registered;

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// The info check keeps a never-bound view out of the manager. The registered check
		// prevents a duplicate add after init.
		if (info != null && !registered) {
			PlayControlManager.getInstance().add(this);
			registered = true;
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Unregisters when detached; init, or onAttachedToWindow for the same data, adds it back.
		PlayControlManager.getInstance().remove(this);
		registered = false;
	}
	
	@Override
	protected void onWindowVisibilityChanged(int visibility) {
		super.onWindowVisibilityChanged(visibility);
	}

	/**
	 * Returning true consumes every touch, so the VideoView's own touch handling never runs.
	 * ACTION_UP turns the gesture into a click that reaches the item_home_video case.
	 */
	public OnTouchListener onTouchListener = new OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_UP) {
				videoView.performClick();
			}
			return true;
		}
	};
}

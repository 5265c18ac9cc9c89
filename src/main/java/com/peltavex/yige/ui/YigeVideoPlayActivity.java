/*
 * Plays one streamed video, handed over through the static video field, in a frame sized from its
 * scale type, with a cover, a play button and a loading spinner over it. onCreate wires the views
 * and calls play(), which registers the player listeners. Completion or an error puts the cover
 * and play button back and clears playing, so the next play() starts over. Taps on the video,
 * cover or play button toggle pause and play. The close button stops playback and finishes.
 */
package com.peltavex.yige.ui;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.VideoView;

import com.peltavex.yige.R;
import com.peltavex.yige.data.YigeVideo;
import com.peltavex.yige.ui.base.BaseActivity;
import com.peltavex.yige.ui.widget.LoadingView;
import com.peltavex.yige.ui.widget.SquareLayoutAttacher;
import com.peltavex.yige.utils.ImageUtils;

public class YigeVideoPlayActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Must be set before the activity starts; onCreate reads it at once and throws
	 * NullPointerException if it is null.
	 */
	public static YigeVideo video = null;

	VideoView mVideoView;
	ImageView mVideoCover;
	ImageView mVideoPlay;
	ImageView mVideoClose;

	View videoLayout;

	LoadingView mLoadingView;
	View mVideoCloseView;

	/**
	 * True from play() until completion or an error.
	 */
	boolean playing = false;
	/**
	 * Set by a stream error. A VideoView in its error state ignores start(), so the next play()
	 * opens the stream again first.
	 */
	boolean failed = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_video_play);

		videoLayout = findViewById(R.id.video_play_layout);

		mVideoView = (VideoView) findViewById(R.id.video_play_video);
		mVideoCover = (ImageView) findViewById(R.id.video_play_cover);
		mVideoPlay = (ImageView) findViewById(R.id.video_play_control);
		mVideoClose = (ImageView) findViewById(R.id.video_play_close);
		mVideoCloseView = findViewById(R.id.video_play_close_layout);
		mLoadingView = (LoadingView) findViewById(R.id.video_play_loading);

		// Passes 16/9 (about 1.78) for S_16_9 videos and 1 for any other scale type.
		SquareLayoutAttacher.attach(videoLayout, (video.getScaleSize() == YigeVideo.ViewScaleType.S_16_9 ? 16f / 9f
				: 1f));

		init();
		play();

	}

	public void init() {
		ImageUtils.display(mVideoCover, video.getVideoCover());
		mVideoView.setVideoURI(Uri.parse(video.getVideoPlayUrl()));

		mLoadingView.setLoadingImage(-1, R.drawable.loading_page_3);
		mLoadingView.setRotateSpeed(0.6f);

		videoLayout.setOnClickListener(this);
		mVideoView.setOnClickListener(this);
		mVideoCover.setOnClickListener(this);
		mVideoPlay.setOnClickListener(this);
		mVideoClose.setOnClickListener(this);
	}

	/**
	 * The first call, or the first after completion or an error, shows the loader and registers the
	 * listeners.
	 * Calls made while playing is true only resume playback.
	 */
	public void play() {
		if (playing) {
			mVideoView.start();

		} else {

			playing = true;
			mVideoPlay.setVisibility(View.GONE);
			mLoadingView.start();

			if (failed) {
				failed = false;
				mVideoView.resume();
			}
			mVideoView.start();
			mVideoView.setOnCompletionListener(completionListener);
			mVideoView.setOnPreparedListener(preparedListener);
			mVideoView.setOnTouchListener(onTouchListener);
			mVideoView.setOnErrorListener(errorListener);

		}

	}

	public void pause() {
		mVideoView.pause();
	}

	public void stop() {
		mVideoView.stopPlayback();
	}

	public void showVideoInfo() {

		mVideoCover.setVisibility(View.VISIBLE);
		mVideoPlay.setVisibility(View.VISIBLE);
		mLoadingView.setVisibility(View.GONE);

	}

	public MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener() {
		@Override
		public void onCompletion(MediaPlayer mediaPlayer) {
			playing = false;
			showVideoInfo();
		}
	};

	public MediaPlayer.OnErrorListener errorListener = new MediaPlayer.OnErrorListener() {

		@Override
		public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
			// report the error as handled so no error dialog is shown; as at completion, the loader
			// gives way to the cover and play button, and the next play() opens the stream again
			playing = false;
			failed = true;
			showVideoInfo();
			return true;
		}
	};

	public MediaPlayer.OnBufferingUpdateListener bufferingUpdateListener = new MediaPlayer.OnBufferingUpdateListener() {

		@Override
		public void onBufferingUpdate(MediaPlayer mediaPlayer, int percent) {
			// getCurrentPosition is in milliseconds, so the cover and spinner go away once more
			// than 100 ms have played, not at the first buffer update.
			if (mVideoView.getCurrentPosition() > 100) {
				mVideoCover.setVisibility(View.INVISIBLE);
				mLoadingView.stop();
			}
		}
	};

	public View.OnTouchListener onTouchListener = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Every touch is consumed; lifting the finger becomes a click, which onClick handles
			// as a tap on the video.
			if (event.getAction() == MotionEvent.ACTION_UP) {
				mVideoView.performClick();
			}
			return true;
		}
	};

	public MediaPlayer.OnPreparedListener preparedListener = new MediaPlayer.OnPreparedListener() {
		@Override
		public void onPrepared(MediaPlayer mediaPlayer) {
			// VideoView offers no buffering listener, so it is set on the MediaPlayer handed over
			// once the stream is prepared.
			mediaPlayer.setOnBufferingUpdateListener(bufferingUpdateListener);
		}
	};

	@Override
	public void onClick(View v) {
		if (v == mVideoView || v == mVideoCover || v == mVideoPlay) {

			// Toggling follows the player's own state, so a tap while paused or finished goes to
			// play(), which resumes or restarts as the playing flag decides.
			if (mVideoView.isPlaying()) {
				pause();
			} else {
				play();
			}
		} else if (v == mVideoClose || v == mVideoCloseView) {
			stop();
			finish();
		}

	}

}

/*
 * Previews a recorded local video and lets the user mark a playback position as the cover. On next
 * step it extracts that frame to a JPEG and opens the publish screen with both paths. The clip
 * restarts from the beginning on every resume, touching it toggles pause and play, and the play
 * icon shows while it is stopped.
 */
package com.peltavex.yige.ui;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.VideoView;

import com.peltavex.yige.R;
import com.peltavex.yige.YiGeApplication;
import com.peltavex.yige.ui.base.BaseTopbarActivity;
import com.peltavex.yige.ui.widget.SquareLayoutAttacher;
import com.peltavex.yige.utils.ImageUtils;
import com.peltavex.yige.utils.IntentUtils;
import com.peltavex.yige.utils.TimeUtils;
import com.peltavex.yige.utils.ToastUtils;

import java.io.File;

public class YigeVideoPreviewActivity extends BaseTopbarActivity implements View.OnClickListener,
		MediaPlayer.OnCompletionListener, View.OnTouchListener {

	VideoView mVideoView;
	View playView;
	View setCoverView;
	View videoContainer;

	String videoPath = null;
	String coverPath = null;
	/**
	 * Cover position in milliseconds; it stays 1 unless the user saves a position.
	 */
	long coverTime = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_video_preview);
		videoPath = getIntent().getStringExtra("KEY_PATH_VIDEO");
		initView();

	}

	@Override
	protected void onResume() {
		super.onResume();
		play();

	}

	@Override
	public void initTopbar() {
		mTopBar.setDetail(R.string.video_preview, R.drawable.top_go_back, getString(R.string.next_step));

		mTopBar.setRightOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Playback stops before the frame is taken, and getPicFromVideo runs
				// synchronously, so coverPath is set before it is passed on.
				mVideoView.stopPlayback();
				getPicFromVideo(coverTime);
				IntentUtils.jumpToVideoPublishActivity(context, videoPath, coverPath);
				simpleFinishOnSuccess("");

			}
		});
	}

	public void initView() {
		setCoverView = (View) find(R.id.set_cover);
		videoContainer = (View) find(R.id.video_container);
		playView = (View) find(R.id.play);

		mVideoView = (VideoView) findViewById(R.id.video);
		mVideoView.setOnCompletionListener(this);
		mVideoView.setOnClickListener(this);
		mVideoView.setOnTouchListener(this);

		SquareLayoutAttacher.attach(videoContainer);

	}

	public void play() {
		// Setting the path again restarts the clip from the start on each resume.
		mVideoView.setVideoPath(videoPath);
		mVideoView.start();
		playView.setVisibility(View.GONE);

	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		playView.setVisibility(View.VISIBLE);

	}

	@Override
	public void onClick(View v) {
		// Only the cover button acts here; other clicks are ignored.
		if (v == setCoverView) {
			coverTime = mVideoView.getCurrentPosition();
			ToastUtils.toast(R.string.save_cover_success);
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (mVideoView.isPlaying()) {
				mVideoView.pause();
				playView.setVisibility(View.VISIBLE);
			} else {
				mVideoView.start();
				playView.setVisibility(View.GONE);
			}

			break;

		default:
			break;
		}

		// Returning true consumes every touch, so the VideoView's own click handling does not run.
		return true;
	}

	public void getPicFromVideo(long time) {
		android.media.MediaMetadataRetriever retriever = new android.media.MediaMetadataRetriever();
		// Example: coverTime 2500 becomes 2,500,000 µs; OPTION_CLOSEST_SYNC returns the nearest
		// sync frame, which can lie before or after that point.
		retriever.setDataSource(videoPath);
		// time is in milliseconds, the retriever expects microseconds
		Bitmap bmp = retriever.getFrameAtTime(time * 1000, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
		// Release failures are ignored, so the frame already taken is still stored.
		try {
			retriever.release();
		} catch (Exception e) {
		}

		// The file name comes from the current time; coverPath then holds its absolute path for
		// the publish screen.
		File bmpFile = new File(YiGeApplication.PicStoreFolder, TimeUtils.getCurrentTime() + ".jpg");
		ImageUtils.storeImage(bmp, bmpFile, false);
		coverPath = bmpFile.getAbsolutePath();

	}

}

/*
 * Shows one video's details and comments in a RecyclerView, plus comment, like and share counters.
 * onCreate restores the saved margins of the draggable play and edit buttons, then loadData
 * fetches the video by its "vid" extra; the Handler passes success to onLoadSuccess, which fills
 * the adapter and the action bar. Liking, unliking and posting a comment each reload the video
 * afterwards. One touch listener lets both buttons be dragged vertically, treats short drags as
 * taps and saves the new margin.
 */
package com.peltavex.yige.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.peltavex.yige.R;
import com.peltavex.yige.YiGeApplication;
import com.peltavex.yige.data.DataCenter;
import com.peltavex.yige.data.YigeConstants;
import com.peltavex.yige.data.YigeResponse;
import com.peltavex.yige.data.YigeVideo;
import com.peltavex.yige.share.YigeShare;
import com.peltavex.yige.ui.adapter.VideoDetailAdapter;
import com.peltavex.yige.ui.base.BaseActivity;
import com.peltavex.yige.ui.base.SafeActivityHandler;
import com.peltavex.yige.ui.widget.LoadingView;
import com.peltavex.yige.ui.widget.TopBar;
import com.peltavex.yige.utils.IntentUtils;
import com.peltavex.yige.utils.PreferenceUtils;
import com.peltavex.yige.utils.ToastUtils;

/**
 * 视频详情，带评论
 */
public class VideoDetailActivity extends BaseActivity implements YigeConstants, View.OnClickListener {

	public static final String KEY_PLAY_POSITION = "KEY_PLAY_POSITION";
	public static final String KEY_EDIT_POSITION = "KEY_EDIT_POSITION";
	TopBar topBar;
	RecyclerView mRecyclerView;
	LoadingView mLoadingView;
	ImageView editView;
	ImageView playView;

	View commentLayout;
	TextView commentCnt;
	ImageView commentImg;
	View zanLayout;
	TextView zanCnt;
	ImageView zanImg;
	View shareLayout;
	TextView shareCnt;
	ImageView shareImg;

	RecyclerView.Adapter adapter;
	private YigeVideo video;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_video_detail);
		playView = (ImageView) findViewById(R.id.video_detail_play);
		// These margins are saved as Integers by the touch listener on release: bottomMargin for
		// the play button, topMargin for the edit button.
		if (PreferenceUtils.get(KEY_PLAY_POSITION) != null) {
			((RelativeLayout.LayoutParams) playView.getLayoutParams()).bottomMargin = (Integer) PreferenceUtils.get(KEY_PLAY_POSITION);
		}
		playView.setOnTouchListener(onTouchListener);
		playView.setOnClickListener(this);
		
		editView = (ImageView) findViewById(R.id.video_detail_edit);
		if (PreferenceUtils.get(KEY_EDIT_POSITION) != null) {
			((RelativeLayout.LayoutParams) editView.getLayoutParams()).topMargin = (Integer) PreferenceUtils.get(KEY_EDIT_POSITION);
		}
		editView.setOnTouchListener(onTouchListener);
		editView.setOnClickListener(this);
		
		mRecyclerView = (RecyclerView) findViewById(R.id.video_detail_recycler);
		LinearLayoutManager layoutManager = new LinearLayoutManager(this);
		layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		mRecyclerView.setLayoutManager(layoutManager);
		mLoadingView = (LoadingView) findViewById(R.id.loading);
		// Stopped only in the handler's success branch.
		mLoadingView.start();
		
		initTopBar();
		initVideoActionBar();
		loadData();
	}
	
	public void initVideoActionBar() {
		commentLayout = findViewById(R.id.video_action_bar_comment_layout);
		commentCnt = (TextView) findViewById(R.id.video_action_bar_comment_cnt);
		commentImg = (ImageView) findViewById(R.id.video_action_bar_comment_img);
		zanLayout = findViewById(R.id.video_action_bar_zan_layout);
		zanCnt = (TextView) findViewById(R.id.video_action_bar_zan_cnt);
		zanImg = (ImageView) findViewById(R.id.video_action_bar_zan_img);
		shareLayout = findViewById(R.id.video_action_bar_share_layout);
		shareCnt = (TextView) findViewById(R.id.video_action_bar_share_cnt);
		shareImg = (ImageView) findViewById(R.id.video_action_bar_share_img);
	}

	private void initTopBar() {
		topBar = (TopBar) findViewById(R.id.top_bar);
		topBar.setDetail(getString(R.string.title_detail), R.drawable.top_go_back, R.drawable.top_go_more);
		topBar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		}, null);
	}
	
	protected void onLoadSuccess(YigeVideo video) {
		this.video = video;
		if (adapter == null) {
			// The first load creates the adapter; later loads keep it and swap in the new video
			// through resetData.
			adapter = new VideoDetailAdapter(this, video);
			mRecyclerView.setAdapter(adapter);
		} else {
			((VideoDetailAdapter) adapter).resetData(video);
			adapter.notifyDataSetChanged();
		}
		
		// With the "comment" extra true, every successful load opens the comment screen;
		// onActivityResult clears the flag after posting so the reload does not open it again.
		if (getIntent().getBooleanExtra("comment", false)) {
			IntentUtils.jumpToCommentActivity(this, video, -1);
		}
		
		// After a load both the play and edit buttons are hidden, whoever owns the video.
		playView.setVisibility(View.GONE);
		if (YiGeApplication.getLoginUser() != null && YiGeApplication.getLoginUser().getUid() == video.getUid()) {
			editView.setVisibility(View.GONE);
		} else {
			editView.setVisibility(View.GONE);
		}
		
		// 评论
		commentCnt.setText(video.getCnt_comment() + "");
		commentLayout.setOnClickListener(this);
		
		// 赞
		zanCnt.setText(video.getCnt_zan() + "");
		zanImg.setImageResource(video.isAlreadyZan() ? R.drawable.home_icon_liked : R.drawable.home_icon_like);
		zanLayout.setOnClickListener(this);
		
		// 分享
		shareCnt.setText(video.getCnt_forward() + "");
		shareLayout.setOnClickListener(this);
	}

	protected void onLoadFail() {
		
	}
	
	/**
	 * 拉取数据
	 */
	public void loadData() {
		// A missing "vid" extra requests video 0.
		int vid = getIntent().getIntExtra("vid", 0);
		DataCenter.getVideoDetail(vid, handler);
	}
	
	/**
	 * Only MSG_DATA_LOAD_SUCCESS is handled; any other message, failure included, is ignored.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case MSG.MSG_DATA_LOAD_SUCCESS:
				YigeResponse<YigeVideo> response = (YigeResponse<YigeVideo>) msg.obj;
				YigeVideo video = (YigeVideo) response.getData().getData();
				onLoadSuccess(video);
				mLoadingView.stop();
				break;
			
			default:
				break;
			}
		};
	};
	
	@Override
	public void onClick(View v) {
		// A click on the edit button does nothing.
		if (v == editView) {
			
		} else if (v == playView) {
			IntentUtils.jumpToVideoPlayActivity(this, video);
		} else if (v == shareLayout) {
			// The share data is set globally from this video before the share screen opens.
			YigeShare.initYigeShare(video);
			IntentUtils.jumpToShareActivity(this);
		} else if (v == commentLayout) {
			IntentUtils.jumpToCommentActivity(this, video, -1);
		} else if (v == zanLayout) {
			// Whatever message arrives, redraws the like count and icon from the current video
			// fields, then reloads the video from the server.
			Handler handler = new SafeActivityHandler(this) {
				@Override
				public void handleMessage(android.os.Message msg) {
					zanCnt.setText(video.getCnt_zan() + "");
					zanImg.setImageResource(video.isAlreadyZan() ? R.drawable.home_icon_liked : R.drawable.home_icon_like);
					loadData();
				}
			};
			
			// The current like state picks the call: a liked video is unliked, and otherwise it is
			// liked.
			if (video.isAlreadyZan()) {
				IntentUtils.cancelZan(this, video, handler);
			} else {
				IntentUtils.zan(this, video, handler);
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any return with data posts a comment from its vid, commentId and comment extras (the ids
		// default to -1), whatever the request or result code.
		if (data != null) {
			int vid = data.getIntExtra("vid", -1);
			int commentId = data.getIntExtra("commentId", -1);
			String comment = data.getStringExtra("comment");
			DataCenter.doComment(vid, commentId, comment, new DataCenter.DataHandler(this) {
				@Override
				public void onDataLoadSuccess(YigeResponse response) {
					ToastUtils.toast(R.string.comment_success);
					getIntent().putExtra("comment", false);
					loadData();
				};
			});
		}
	}

	View.OnTouchListener onTouchListener = new View.OnTouchListener() {
		// Positions are kept in parent coordinates, event.getY() plus v.getY(), and this state is
		// shared by both buttons.
		float lastY = 0;
		float downY = 0;
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			int action = event.getAction();
			float ey = event.getY() + v.getY();
			// dy is the move since the previous event; lastY 300 then ey 310 gives dy 10.
			int dy = (int) (ey - lastY);
			System.out.println("OnTouchEvent : " + event.getY() + "; " + dy);
			lastY = ey;
			
			switch (action) {
			case MotionEvent.ACTION_DOWN:
				downY = ey;
				break;
			case MotionEvent.ACTION_MOVE:
				RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) v.getLayoutParams();
				int height = lp.height;
				int pHeight = ((View) v.getParent()).getHeight();
				if (v == editView) {
					int topMargin = lp.topMargin + dy;
					// The new top margin is kept only if it stays above 0 and the button still
					// fits the parent's height; margin 100 with dy 10 becomes 110.
					if (topMargin > 0 && height + topMargin <= pHeight) {
						lp.topMargin = topMargin;
					}
				} else if (v == playView) {
					// The bottom margin falls as the finger moves down; a 10-pixel drag down takes
					// 80 to 70, within the same bounds as the edit button.
					int bottomMargin = lp.bottomMargin - dy;
					if (bottomMargin > 0 && height + bottomMargin <= pHeight) {
						lp.bottomMargin = bottomMargin;
					}
				}
				v.requestLayout();
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				// Travel under 50 pixels from the down point counts as a tap; performClick is
				// needed because this listener returns true, so the view's own click handling
				// never runs.
				if (Math.abs(lastY - downY) < 50) {
					v.performClick();
				}
				
				if (v == editView) {
					// Saved on every release or cancel, taps included, and restored by onCreate
					// next time.
					PreferenceUtils.set(KEY_EDIT_POSITION, ((RelativeLayout.LayoutParams) v.getLayoutParams()).topMargin);
				} else if (v == playView) {
					PreferenceUtils.set(KEY_PLAY_POSITION, ((RelativeLayout.LayoutParams) v.getLayoutParams()).bottomMargin);
				}
				
				downY = 0;
				break;
			}
			return true;
		}
	};
	
}

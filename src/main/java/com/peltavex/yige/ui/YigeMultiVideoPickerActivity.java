/*
 * Lists the device's videos in a grid and lets the user pick one to preview. A VideoScannerTask
 * fills the grid when its scan completes. Each cell shows a cached thumbnail and its
 * "widthXheightXduration" info file when they exist, then queues a GetVideoImageThread that reads
 * the video, rewrites both files and posts the result back through a handler. The choice is kept
 * by video in selected, while holder marks the cell now showing it. The top bar's OK button opens
 * the preview only when the chosen video's duration lies within MIN and MAX.
 */
package com.peltavex.yige.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.peltavex.yige.R;
import com.peltavex.yige.YiGeApplication;
import com.peltavex.yige.ui.base.BaseTopbarActivity;
import com.peltavex.yige.ui.base.SafeActivityHandler;
import com.peltavex.yige.ui.base.SimpleAdapter;
import com.peltavex.yige.ui.widget.SquareLayoutAttacher;
import com.peltavex.yige.utils.FileUtil;
import com.peltavex.yige.utils.ImageUtils;
import com.peltavex.yige.utils.IntentUtils;
import com.peltavex.yige.utils.MediaScannerTask.CursorBean;
import com.peltavex.yige.utils.MediaScannerTask.OnScanCompletedListener;
import com.peltavex.yige.utils.ParseUtil;
import com.peltavex.yige.utils.TimeUtils;
import com.peltavex.yige.utils.ToastUtils;
import com.peltavex.yige.utils.VideoScannerTask;
import com.peltavex.yige.utils.VideoScannerTask.VideoBean;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class YigeMultiVideoPickerActivity extends BaseTopbarActivity
		implements
			OnScanCompletedListener {
	GridView mGridView;
	MediaAdapter adapter;
	/**
	 * The cell showing the selected video, or null when none does. It is shared by all holders, so
	 * selecting a cell can clear the previous one.
	 */
	MediaAdapter.MediaViewHolder holder;
	/**
	 * The selected video, or null. Holders are reused for other videos as the grid scrolls, so the
	 * choice is kept by video and holder only marks the cell now showing it.
	 */
	VideoBean selected;

	/**
	 * Duration bounds in milliseconds, the unit of METADATA_KEY_DURATION, checked inclusively:
	 * 3000 passes, while 2999 and 60001 get a toast instead of the preview.
	 */
	long MIN = 3000;
	long MAX = 60000;

	@Override
	public void initTopbar() {
		mTopBar.setDetail(R.string.yige_selected_video, R.drawable.top_go_back,
				getString(R.string.ok));
		mTopBar.setRightOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (selected == null) {
					ToastUtils.toast(R.string.no_video_selected);
				} else if (MIN <= selected.duration
						&& selected.duration <= MAX) {
					IntentUtils.jumpToVideoPreviewActivity(context,
							selected.path);
				} else {
					ToastUtils.toast(R.string.import_video_request);
				}
			}
		});
	}

	@Override
	protected void onActivitySuccess(Intent data, Object successObj) {
		simpleFinishOnSuccess(successObj.toString());
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_media_picker);
		mGridView = (GridView) findViewById(R.id.gridview);
		// The scan runs asynchronously, so the grid has no adapter until OnScanCompleted sets one.
		new VideoScannerTask(this, this).execute();
	}

	@Override
	public void OnScanCompleted(
			Map<String, List<CursorBean>> map) {
		// The scan result is keyed by the scanner's simple class name, and the list found under it
		// becomes the adapter's data.
		List<CursorBean> all = map.get(VideoScannerTask.class
				.getSimpleName());
		adapter = new MediaAdapter(this, all);
		mGridView.setAdapter(adapter);
	}

	public class MediaAdapter extends SimpleAdapter<CursorBean> {

		public MediaAdapter(Context context, List<CursorBean> list) {
			super(context, list);
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
				int viewType) {
			return new MediaViewHolder(parent, R.layout.item_video_picker);
		}

		/**
		 * Bound to one video at a time by init; the click handler, the pending thumbnail worker
		 * and the selection mark all follow data.
		 */
		public class MediaViewHolder
				extends
					SimpleAdapter<CursorBean>.SimpleViewHolder<VideoBean> {

			ImageView img;
			View selectedView;
			GetVideoImageThread thread;
			TextView durationView;

			public MediaViewHolder(ViewGroup parent, int layoutId) {
				super(parent, layoutId);
				SquareLayoutAttacher.attach(this.itemView);
				img = find(R.id.img);
				durationView = find(R.id.video_duration);
				selectedView = find(R.id.selected_layout);
				// Tapping the marked cell again clears the choice. Tapping another cell hides the
				// old cell's mark first, so two cells are not marked at once.
				img.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (holder == MediaViewHolder.this) {
							selectedView.setVisibility(View.GONE);
							holder = null;
							selected = null;
						} else {
							if (holder != null) {
								holder.selectedView.setVisibility(View.GONE);
							}
							holder = MediaViewHolder.this;
							selected = data;
							selectedView.setVisibility(View.VISIBLE);
						}
					}
				});
				// Cells start unmarked; init shows the mark when the bound video is the selected
				// one.
				selectedView.setVisibility(View.GONE);
			}

			@Override
			public void init(VideoBean t) {
				// Rebinding to the same bean does nothing, so the worker is not restarted.
				if (this.data != t) {
					this.data = t;
					// The old worker is only flagged. If it is already running it can still
					// finish, but its handler shows no thumbnail for a video this cell no longer
					// holds.
					if (thread != null) {
						thread.cancel();
					}
					// Selection follows the bean: holder is a cell showing the selected video, or
					// null once that cell shows another.
					if (holder == this) {
						holder = null;
					}
					// Example: video A is selected and its cell is rebound to video B, so holder
					// becomes null. When some cell is later bound to A again, it becomes holder
					// and the mark reappears.
					if (selected == t && holder == null) {
						holder = this;
					}
					selectedView.setVisibility(selected == t ? View.VISIBLE
							: View.GONE);
					File image = YiGeApplication.getThumbImageFile(t.path);
					if (image.exists()) {
						try {
							ImageUtils.displayLocalImage(img,
									image.getAbsolutePath());
							// 宽度 x 高度 x 时长
							String info = FileUtil.readTextFile(YiGeApplication
									.getInfoFile(t.path));
							// For the text "720X1280X15000" the bean gets width 720, height 1280
							// and duration 15000 ms. A missing or malformed file falls into the
							// empty catch, leaving the duration label as it was.
							String[] parts = info.split("X");
							t.width = ParseUtil.parseInt(parts[0]);
							t.height = ParseUtil.parseInt(parts[1]);
							t.duration = ParseUtil.parseInt(parts[2]);
							durationView.setText(TimeUtils
									.toVideoTime(t.duration));
						} catch (Exception e) {
						}
					}
					// The worker is queued even when cached files exist, so each new binding reads
					// the video again and refreshes both files.
					thread = new GetVideoImageThread(t,
							new SafeActivityHandler(
									YigeMultiVideoPickerActivity.this) {
								@Override
								public void handleMessage(Message msg) {
									// A holder rebound to another video meanwhile is
									// left as it is.
									if (msg.obj == null) {
										// A null result means the video could not be read, and it
										// is dropped from the adapter's list.
										adapter.remove(t);
									} else if (data == t) {
										ImageUtils.displayLocalImage(img,
												(String) msg.obj);
										t.width = msg.arg1;
										t.height = msg.arg2;
										t.duration = msg.what;
										durationView.setText(TimeUtils
												.toVideoTime(t.duration));
									}
								}
							});
					thread.execute();
				}
			}
		}
	}

	/**
	 * Extracts one video's frame and duration on a shared pool, saves a thumbnail scaled to a
	 * third of the screen width plus the info file, and reports through the handler. In the
	 * message, obj holds the thumbnail path, arg1 and arg2 the frame size and what the duration; a
	 * failure sends obj as null.
	 */
	public static class GetVideoImageThread implements Runnable {

		/**
		 * Created by the first constructor call and shared by all workers; with two threads, at
		 * most two videos are read at once.
		 */
		public static ExecutorService mExecutorService;

		public GetVideoImageThread(VideoBean bean, Handler handler) {
			if (mExecutorService == null) {
				mExecutorService = Executors.newFixedThreadPool(2);
			}
			this.bean = bean;
			this.handler = handler;
		}

		VideoBean bean;
		Handler handler;
		/**
		 * Set by cancel and checked twice in run: before reading starts and again before a success
		 * message is posted.
		 */
		boolean cancel = false;

		public void run() {
			if (!cancel) {
				MediaMetadataRetriever retriever = new MediaMetadataRetriever();
				try {
					retriever.setDataSource(bean.path);
					Bitmap bmp = retriever.getFrameAtTime();
					String duration = retriever
							.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
					Bitmap scaleBmp = ImageUtils.getThumbBitmap(bmp,
							YiGeApplication.getScreenWidth() / 3);
					File thumbFile = YiGeApplication.getThumbImageFile(bean.path);
					ImageUtils.storeImage(scaleBmp, thumbFile, false);
					// The saved width and height are those of the full frame, not of the scaled
					// thumbnail.
					int width = bmp.getWidth();
					int height = bmp.getHeight();
					FileUtil.saveTextToFile(
							YiGeApplication.getInfoFile(bean.path), width + "X"
									+ height + "X" + duration);
					scaleBmp.recycle();
					bmp.recycle();
					// A worker cancelled during extraction still writes both files but posts no
					// success message.
					if (!cancel) {
						Message msg = handler.obtainMessage();
						msg.obj = thumbFile.getAbsolutePath();
						msg.arg1 = width;
						msg.arg2 = height;
						// A missing or non-numeric duration throws here and takes the failure
						// path, so the video is removed even though its files were written.
						msg.what = Integer.parseInt(duration);
						handler.sendMessage(msg);
					}
				} catch (Exception e) {
					Message msg = handler.obtainMessage();
					msg.obj = null;
					handler.sendMessage(msg);
				} finally {
					try {
						retriever.release();
					} catch (Exception e) {
					}
				}
			}
		}

		public void cancel() {
			cancel = true;
		}

		public void execute() {
			mExecutorService.execute(this);
		}

	}
}

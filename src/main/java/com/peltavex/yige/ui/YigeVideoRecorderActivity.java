/*
 * Records a video as a series of press-and-hold segments, each an MP4 in a per-session cache
 * folder, then merges them into one file for preview. Pressing the record button builds a
 * MediaRecorder, which reopens and unlocks the camera first, and starts a segment. Releasing it
 * stops the segment, then keeps or discards the file and releases the recorder so the next press
 * builds a new one. The surface callbacks fit a 16:9 preview box centred on the landscape screen
 * and reopen the camera whenever the surface changes. At its maximum the progress bar stops the
 * segment and starts the merge. The merge runs on a background thread and reports back through a
 * handler.
 */
package com.peltavex.yige.ui;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.peltavex.yige.R;
import com.peltavex.yige.YiGeApplication;
import com.peltavex.yige.ui.base.BaseActivity;
import com.peltavex.yige.ui.base.SafeActivityHandler;
import com.peltavex.yige.ui.widget.VideoRecorderProgressBar;
import com.peltavex.yige.utils.FileUtil;
import com.peltavex.yige.utils.IntentUtils;
import com.peltavex.yige.utils.LogUtil;
import com.peltavex.yige.utils.Mp4Merger;
import com.peltavex.yige.utils.ToastUtils;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class YigeVideoRecorderActivity extends BaseActivity implements SurfaceHolder.Callback,View.OnClickListener,View.OnTouchListener{
	
	/**
	 * Session folder for this recorder's segments; MergeThread passes the whole folder to
	 * Mp4Merger.merge.
	 */
	File folder;
	SurfaceView mSurfaceView;
	SurfaceHolder mSurfaceHolder;
	
	ImageView mCameraSwitch;
	ImageView mLightingSwitch;
	ImageView mNextView;
	View hintView;
	View switchView;

	Camera mCamera;
	MediaRecorder mMediaRecorder;
	/**
	 * Used as the recorded frame size, the 1280/720 ≈ 1.78 aspect ratio of the preview box, and
	 * the encoding bitrate.
	 */
	final int videoWidth = 1280;//in pixel
	final int videoHeight = 720;//in pixel
	
	/**
	 * Set by getSurfaceSize() in the surface callbacks; initCamera() passes them to
	 * getOptimalPreviewSize.
	 */
	int mSurfaceWidth = 1;//in pixel
	int mSurfaceHeight = 1;//in pixel
	
	/**
	 * Index passed to Camera.open; onClick cycles it modulo the camera count.
	 */
	int mCameraId = 0;
	/**
	 * Read on every initCamera(), so toggling it takes effect only after the camera is reopened.
	 */
	boolean mLighting = false;
	/**
	 * Path of the segment being recorded; stopRecorder() either appends it to mRecordVideos or
	 * deletes the file.
	 */
	String videoPath = null;
	/**
	 * True while the record button is held; onClick ignores every tap while it is set.
	 */
	boolean isRecording = false;
	
	VideoRecorderProgressBar mRecorderProgressBar;
	ImageView mVideoImportView;
	ImageView mRecorderView;
	/**
	 * Kept segment paths in recording order; the delete tap removes the last entry.
	 */
	List<String> mRecordVideos;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recorder);
		// The session folder is named to the millisecond; finish() deletes it with every segment
		// inside.
		folder = new File(YiGeApplication.VideoCacheFolder,getCurrentTime());
		folder.mkdirs();
		mRecordVideos = new ArrayList<String>();
		initView();
		// fade out the hint after a short delay
		new SafeActivityHandler(this) {
			public void handleMessage(android.os.Message msg) {
				AlphaAnimation fadeOut = new AlphaAnimation(1f,0f);
				fadeOut.setDuration(500);
				hintView.startAnimation(fadeOut);
				hintView.setVisibility(View.GONE);
			};
		}.sendEmptyMessageDelayed(0, 2500);
		
	}
	
	
	
	/**
	 * The record button uses a touch listener rather than a click so that press and release map to
	 * start and stop. The next button stays unclickable until the progress bar reports the minimum
	 * length.
	 */
	public void initView(){
		mSurfaceView = (SurfaceView) find(R.id.activity_recorder_surface);
		
		mSurfaceHolder = mSurfaceView.getHolder();
		mSurfaceHolder.addCallback(this);
		
		mRecorderView = (ImageView) find(R.id.activity_recorder_recorder);
		mCameraSwitch = (ImageView) find(R.id.activity_recorder_camera);
		mLightingSwitch = (ImageView) find(R.id.activity_recorder_lighting);
		mVideoImportView = (ImageView) find(R.id.activity_recorder_import);
		mNextView = (ImageView) find(R.id.activity_recorder_ok);
		
		switchView = find(R.id.activity_recorder_switch);
		hintView = find(R.id.hint);
		
		mRecorderView.setOnTouchListener(this);
		mNextView.setClickable(false);
		
		mRecorderProgressBar = (VideoRecorderProgressBar)find(R.id.activity_recorder_bar);
		mRecorderProgressBar.setOnRecordListener(new VideoRecorderProgressBar.OnRecordListener() {
			
			@Override
			public void onMax() {
				// stopRecorder() sets mMediaRecorder to null, so the ACTION_UP that follows skips
				// a second stop (see onTouch).
				stopRecorder();
				goToPreview();
			}
			
			@Override
			public void onGreaterThanMin() {
				mNextView.setImageResource(R.drawable.icon_video_satisfied);
				mNextView.setClickable(true);
			}
			
			@Override
			public void onLessThanMin() {
				mNextView.setImageResource(R.drawable.icon_video_unsatisfied);
				mNextView.setClickable(false);
			}
		});
		
		// With a single camera the modulo in onClick would always return 0, so the switch is
		// disabled.
		if(Camera.getNumberOfCameras() == 1){
			mCameraSwitch.setEnabled(false);
		}
	}
	
	/**
	 * Each press gets a new recorder, a reopened camera and a new timestamped file. If prepare()
	 * or start() throws, the error is only printed and the progress bar still runs; the later
	 * stop() then throws, so stopRecorder() discards that segment.
	 */
	public void startRecorder(){
		initMediaRecorder();
		videoPath = genCurrentVideoFile(folder).getAbsolutePath();
		mMediaRecorder.setOutputFile(videoPath);
		try {
			mMediaRecorder.prepare();
			mMediaRecorder.start();

		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		mRecorderProgressBar.start();
		mVideoImportView.setImageResource(R.drawable.icon_video_delete);
	}
	
	public void stopRecorder(){
		// MediaRecorder.stop() throws a RuntimeException when no valid data was recorded, for
		// example after a very short press; that case is treated as a failed segment.
		boolean stopNormal = true;
		try {
			mMediaRecorder.stop();
		} catch (Exception e) {
			stopNormal = false;
		}
		// reset() and release() run on both paths. The camera stays open and unlocked until the
		// next initMediaRecorder() reopens it.
		mMediaRecorder.reset();
		mMediaRecorder.release();
		// Cleared so the next startRecorder() builds a fresh recorder and camera.
		mMediaRecorder = null;
		
		if(stopNormal){
			mRecordVideos.add(videoPath);
			mRecorderProgressBar.tick();
			mRecorderProgressBar.stop();
		}else{
			// the segment is unusable, drop it
			mRecorderProgressBar.tick();
			mRecorderProgressBar.stop();
			mRecorderProgressBar.delete();
			new File(videoPath).delete();
		}
		
		// After any segment the import button, which startRecorder() switched to the delete icon,
		// becomes tappable.
		mVideoImportView.setVisibility(View.VISIBLE);
		mVideoImportView.setClickable(true);
	}
	
	
	
	/**
	 * Reopens camera mCameraId and applies the torch flag, continuous-video focus where supported,
	 * and the preview size closest to the surface. Any exception is only printed, so mCamera can
	 * be left null or open without a preview.
	 */
	public void initCamera(){
		if(mCamera != null){
			freeCamera();
		}
		
		try {
			mCamera = Camera.open(mCameraId);
			// No rotation is applied; the screen-size getters below treat the display as
			// landscape.
			mCamera.setDisplayOrientation(0);

			Camera.Parameters parameters = mCamera.getParameters();
			parameters.setFlashMode(mLighting?Camera.Parameters.FLASH_MODE_TORCH:Camera.Parameters.FLASH_MODE_OFF);
			if (parameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
				parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
			}
			// rotate 90 makes getOptimalPreviewSize swap the target first, e.g. a 1280x720 surface
			// is matched as 720x1280.
			Camera.Size optimalSize  = getOptimalPreviewSize(parameters.getSupportedPreviewSizes(), mSurfaceWidth,mSurfaceHeight,90);
			parameters.setPreviewSize(optimalSize.width, optimalSize.height);
			mCamera.setParameters(parameters);
			mCamera.setPreviewDisplay(mSurfaceHolder);
			
			mCamera.startPreview();
			mCamera.autoFocus(null);
			// Must come last: MediaRecorder.setCamera needs an unlocked camera. freeCamera() locks
			// it again before releasing it.
			mCamera.unlock();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * If any step throws, the error is printed and mCamera is not set to null.
	 */
	public void freeCamera(){
		if(mCamera != null){
			try {
				mCamera.stopPreview();
				mCamera.lock();
				mCamera.release();
				mCamera = null;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Builds the recorder only when none exists. The order follows MediaRecorder's rules: camera
	 * and sources before the output format, then encoders and size after it.
	 */
	public void initMediaRecorder(){
		if(mMediaRecorder == null){
			initCamera();
			mMediaRecorder = new MediaRecorder();
			
			mMediaRecorder.setCamera(mCamera);
			mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
			mMediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
			mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
			mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.DEFAULT);
			mMediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
			mMediaRecorder.setVideoSize(videoWidth, videoHeight);
			
			// 1280 × 720 × 2 = 1,843,200 bits per second.
			int bitRate = videoWidth*videoHeight*2;
			mMediaRecorder.setVideoEncodingBitRate(bitRate);
		}
	}	

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		log("surfaceCreated............");
		mSurfaceHolder = holder;
		getSurfaceSize();
		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mSurfaceView.getLayoutParams();
		lp.width = mSurfaceWidth;
		lp.height = mSurfaceHeight;
		lp.topMargin = (getScreenHeight() - mSurfaceHeight)/2;
		lp.leftMargin = (getScreenWidth() - mSurfaceWidth)/2;
		mSurfaceView.setLayoutParams(lp);
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		log("surfaceDestroyed............");
		mSurfaceHolder = null;
		if(mMediaRecorder != null){
			mMediaRecorder.release();
			mMediaRecorder = null;
		}
		freeCamera();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,int height) {
		log("surfaceChanged............");
		mSurfaceHolder = holder;
		getSurfaceSize();
		log(mSurfaceWidth+":"+mSurfaceHeight);

		freeCamera();
		initCamera();
	}
	
	/**
	 * Millisecond precision names the session folder and each segment; two calls within the same
	 * millisecond return the same name.
	 */
	public String getCurrentTime() {
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss-SSS");// 设置日期格式
		return df.format(new Date());// new Date()为获取当前系统时间
	}
	
	/**
	 * Creates an empty file and registers it for deletion when the VM exits. MergeThread's output
	 * file also comes from here, so it is registered as well.
	 */
	private File genCurrentVideoFile(File folder) {
		File videoFile = new File(folder,getCurrentTime() + ".mp4");
		videoFile.deleteOnExit();
		try {
			videoFile.createNewFile();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return videoFile;
	}



	@Override
	public void onClick(View v) {
		if(isRecording) {
			ToastUtils.toast(R.string.video_camera_switch_recording);
			return;
		}
		
		if(v == mCameraSwitch){
			// With two cameras the index goes 0 → 1 → 0.
			mCameraId = (mCameraId+1) % Camera.getNumberOfCameras();
			freeCamera();
			initCamera();
		}else if(v == mLightingSwitch){
			mLighting = !mLighting;
			freeCamera();
			initCamera();
			mLightingSwitch.setImageResource(mLighting?R.drawable.icon_light_open:R.drawable.icon_light_unopen);
		}else if(v == mNextView){
			goToPreview();
		}else if(v == mVideoImportView){
			// With segments recorded, this button deletes segments; with none, it opens the video
			// picker.
			if(mRecordVideos.size() > 0){
				// first tap marks the last segment, second tap deletes it
				if(mRecorderProgressBar.isDeleting()){
					mRecorderProgressBar.delete();
					// Removes the last path from the list and deletes its file, matching the mark
					// that delete() just removed from the bar.
					new File(mRecordVideos.remove(mRecordVideos.size()-1)).delete();
					if(mRecordVideos.size() == 0) mVideoImportView.setImageResource(R.drawable.icon_video_import);
				}else{
					mRecorderProgressBar.showDelete();
				}

			}else{
				IntentUtils.jumpToVideoPickerActivity(this);
			}

			
		}
	}
	
	/**
	 * Runs three passes over the sizes: matching aspect ratio, then inverted ratio, then any
	 * ratio. Each pass keeps the height closest to its target. It returns null only when sizes is
	 * null, and initCamera then fails on optimalSize.width.
	 */
	private Camera.Size getOptimalPreviewSize(List<Camera.Size> sizes, int targetWidth, int targetHeight, int rotate) {
		final double ASPECT_TOLERANCE = 0.1;
		if (rotate % 180 != 0) {
			int temp = targetWidth;
			targetWidth = targetHeight;
			targetHeight = temp;
		}
		
		final double targetRatio = (double) targetWidth / targetHeight;

		if (sizes == null) return null;

		Camera.Size optimalSize = null;
		double minDiff = Double.MAX_VALUE;

		int targetHeight0 = targetHeight;

        // Try to find an size match aspect ratio and size
        for (Camera.Size size : sizes) {
            double ratio = (double) size.width / size.height;
            if (Math.abs(ratio - targetRatio) > ASPECT_TOLERANCE) continue;
            // Among sizes within 0.1 of the target ratio, the one with the smallest height
            // difference wins; on a tie the earlier size is kept.
            if (Math.abs(size.height - targetHeight0) < minDiff) {
                optimalSize = size;
                minDiff = Math.abs(size.height - targetHeight0);
            }
        }
        
        // Retry with the inverted aspect ratio
        if(optimalSize == null){
        	// For example, target 720x1280 (ratio 0.5625) rejects landscape sizes in the first
        	// pass. This pass uses ratio 1280/720 ≈ 1.78 and height 720, so from 1920x1080 (diff
        	// 360) and 1280x720 (diff 0) it picks 1280x720.
        	targetHeight0 = targetWidth;
        	final double targetRatio0 = (double) targetHeight / targetWidth;
            for (Camera.Size size : sizes) {
                double ratio = (double) size.width / size.height;
                if (Math.abs(ratio - targetRatio0) > ASPECT_TOLERANCE) continue;
                if (Math.abs(size.height - targetHeight0) < minDiff) {
                    optimalSize = size;
                    minDiff = Math.abs(size.height - targetHeight0);
                }
            }
        }

        // Cannot find the one match the aspect ratio, ignore the requirement
        if (optimalSize == null) {
            // targetHeight0 still holds the value set by the second pass, so this fallback
            // compares heights against targetWidth.
            minDiff = Double.MAX_VALUE;
            for (Camera.Size size : sizes) {
                if (Math.abs(size.height - targetHeight0) < minDiff) {
                    optimalSize = size;
                    minDiff = Math.abs(size.height - targetHeight0);
                }
            }
        }
		
		return optimalSize;
    }
	
	/**
	 * Largest 16:9 box that fits the screen: width is capped by height × 1.78 and height by width
	 * / 1.78.
	 */
	public void getSurfaceSize(){
		float videoRatio = (videoWidth*1.0f)/videoHeight;
		mSurfaceWidth = (int)Math.min(getScreenWidth(),getScreenHeight()*videoRatio);
		mSurfaceHeight = (int)Math.min(getScreenHeight(),getScreenWidth()/videoRatio);
	}
	
	// screen dimensions are swapped for landscape
	public int getScreenWidth(){
		return YiGeApplication.getScreenHeight();
	}
	
	public int getScreenHeight(){
		return YiGeApplication.getScreenWidth();
	}
	
	private void log(String msg){
		Log.e("VideoRecorder---", msg);
	}
	
	
	/**
	 * The loading dialog and the handler are created in MergeThread's constructor, on the calling
	 * thread, before run() starts.
	 */
	public void goToPreview(){
		new MergeThread(this).start();
	}
	
	public class MergeThread extends Thread{
		
		public Handler handler;
		public File output;
		public MergeThread(Activity activity){
			showLoading(getString(R.string.video_merging));
			handler = new SafeActivityHandler(activity) {
				@Override
				public void handleMessage(Message msg) {
					// Dismisses the loading dialog for both outcomes before checking the result.
					dismissLoading();
					// what 1 means the merge failed.
					if (msg.what == 1) {
						ToastUtils.toast(R.string.operation_fail);
						return;
					}
					IntentUtils.jumpToVideoPreviewActivity(activity,output.getAbsolutePath());
				}
			};
		}
		
		@Override
		public void run() {
			LogUtil.tick();
			try {
				// The merged file goes to the store folder. Success sends 0, which opens the
				// preview with this path; any exception sends 1.
				if (output == null) output = genCurrentVideoFile(YiGeApplication.VideoStoreFolder);
				Mp4Merger.merge(folder, output);
				handler.sendEmptyMessage(0);
			} catch (Exception e) {
				handler.sendEmptyMessage(1);
			}
			LogUtil.tick();
		}
	}



	@Override
	public void finish() {
		super.finish();
		FileUtil.deleteFile(folder);
	}



	@Override
	protected void onActivitySuccess(Intent data, Object successObj) {
		finish();
	}



	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if(v == mRecorderView){
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				isRecording = true;
				startRecorder();
				switchView.setVisibility(View.GONE);
				break;

			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				try {
					isRecording = false;
					// Reaching the maximum already stopped the segment.
					if (mMediaRecorder != null) stopRecorder();
					switchView.setVisibility(View.VISIBLE);
				} catch (Exception e) {
				}
				break;
			}
		}
		return false;
	}
	
}

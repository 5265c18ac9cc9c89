/*
 * Lets the user pick up to Max local images from a grid, or take new ones with the camera, and
 * returns the chosen paths. onCreate reads the limit and any earlier picks, then starts
 * ImageScannerTask. OnScanCompleted feeds the scan result to MediaAdapter, whose first cell opens
 * the camera and whose other cells toggle paths in selectedList. Thumbnails come from a cached
 * file checked against a companion info file, or are made by GetImageThumbThread on a shared pool
 * and posted back through a handler. The top bar's right button shows the pick count and returns
 * selectedList with RESULT_CANCELED.
 */
package com.peltavex.yige.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;

import com.peltavex.yige.R;
import com.peltavex.yige.YiGeApplication;
import com.peltavex.yige.ui.base.BaseTopbarActivity;
import com.peltavex.yige.ui.base.SafeActivityHandler;
import com.peltavex.yige.ui.base.SimpleAdapter;
import com.peltavex.yige.ui.widget.SquareLayoutAttacher;
import com.peltavex.yige.utils.FileUtil;
import com.peltavex.yige.utils.ImageScannerTask;
import com.peltavex.yige.utils.ImageUtils;
import com.peltavex.yige.utils.MediaScannerTask;
import com.peltavex.yige.utils.TimeUtils;
import com.peltavex.yige.utils.ToastUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class YigeMultiImagePickerActivity extends BaseTopbarActivity implements MediaScannerTask.OnScanCompletedListener{
	/**
	 * The maximum number of picks, taken from the KEY_IMAGE_NUM extra, with 9 as the default.
	 */
	int Max;
	GridView mGridView;
	MediaAdapter adapter;
	/**
	 * The file the camera writes the pending photo to; it is saved across recreation so
	 * onActivityResult can still find it.
	 */
	File tempFile;
	
	ArrayList<String> selectedList = new ArrayList<String>();
	/**
	 * Each call builds a new name in PicStoreFolder from the current time, down to the second.
	 */
	public File getTempFile(){
		return new File(YiGeApplication.PicStoreFolder, TimeUtils.getCurrentTime("yyyy_MM_dd_HH_mm_ss")+".jpg"); 
	}
	@Override
	public void initTopbar() {
		mTopBar.setDetail(R.string.yige_pick_photo, R.drawable.top_go_back, getString(R.string.yige_pick_photo_finish ,selectedList.size()));
		mTopBar.setRightOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent data = new Intent();
				// The list itself is passed, holding the picks made here plus any that came in
				// through KEY_IMAGE_PATHS.
				data.putStringArrayListExtra("KEY_OPERATION_SUCCESS", selectedList);
				setResult(RESULT_CANCELED, data);
				finish();
			}
		});
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initValueFromIntent();
		// A screen recreated while the camera app was in front gets back its picks and the
		// pending photo's file.
		if(savedInstanceState != null){
			selectedList = savedInstanceState.getStringArrayList("KEY_IMAGE_PATHS");
			tempFile = (File) savedInstanceState.getSerializable("KEY_TEMP_FILE");
		}
		setContentView(R.layout.activity_media_picker);
		mGridView = (GridView) findViewById(R.id.gridview);
		// The grid stays empty until the scan calls OnScanCompleted on this activity.
		new ImageScannerTask(this, this).execute();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putStringArrayList("KEY_IMAGE_PATHS", selectedList);
		outState.putSerializable("KEY_TEMP_FILE", tempFile);
	}
	
	public void initValueFromIntent(){
		Max = getIntent().getIntExtra("KEY_IMAGE_NUM", 9);
		// A missing extra means nothing was picked before, so an empty list is used instead.
		selectedList = getIntent().getStringArrayListExtra("KEY_IMAGE_PATHS");
		if(selectedList == null){
			selectedList = new ArrayList<String>();
		}
	}
	@Override
	public void OnScanCompleted(Map<String, List<MediaScannerTask.CursorBean>> map) {
        // The scan result is keyed by the scanner's simple class name.
        List<MediaScannerTask.CursorBean> all = map.get(ImageScannerTask.class.getSimpleName());
        adapter = new MediaAdapter(this, all);
        mGridView.setAdapter(adapter);
	}
	
	public class MediaAdapter extends SimpleAdapter<MediaScannerTask.CursorBean>{
		public static final int TYPE_CAMERA = 0;
		public static final int TYPE_PICTURE = 1;
		public MediaAdapter(Context context, List<MediaScannerTask.CursorBean> mediaList) {
			super(context, mediaList);
		}
		
		public class MediaViewHolder extends RecyclerView.ViewHolder{
			ImageView img;
			View selectedView;
			public MediaViewHolder(View view) {
				super(view);
				SquareLayoutAttacher.attach(view);
				img = (ImageView) view.findViewById(R.id.img);
				selectedView = view.findViewById(R.id.selected_layout);
				img.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View view) {
						// path is the image this holder currently shows. Tapping a picked image
						// unpicks it; otherwise a pick is added only while fewer than Max images
						// are chosen.
						if(selectedList.contains(path)){
							selectedView.setVisibility(View.GONE);
							selectedList.remove(path);
						}else{
							if(selectedList.size() >= Max){
								ToastUtils.toast(R.string.yige_pick_photo_max);
								return;
							}
							selectedView.setVisibility(View.VISIBLE);
							selectedList.add(path);
						}
						mTopBar.setRightDetail(getString(R.string.yige_pick_photo_finish ,selectedList.size()));
					}
				});
				selectedView.setVisibility(View.GONE);
			}

			String path;
			GetImageThumbThread thread;
			public void init(final ImageScannerTask.ImageBean bean) {
				// A holder rebound to the same path keeps its state. A new path cancels the
				// earlier thumbnail job so that job posts no thumbnail.
				if(!TextUtils.equals(bean.path, path)){
					if(thread != null){
						thread.cancel();
					}
					path = bean.path;
					if(selectedList.contains(bean.path)){
						selectedView.setVisibility(View.VISIBLE);
					}else{
						selectedView.setVisibility(View.GONE);
					}
					File thumbFile = YiGeApplication.getThumbImageFile(path);
					File infoFile = YiGeApplication.getInfoFile(path);
					// A cached thumbnail is used only if its info file holds this exact source
					// path. Otherwise both files are deleted and a new thumbnail is made.
					if(!thumbFile.exists() || !TextUtils.equals(FileUtil.readTextFile(infoFile), path)){
						thumbFile.delete();
						infoFile.delete();
						thread = new GetImageThumbThread(path, new SafeActivityHandler(YigeMultiImagePickerActivity.this) {
							@Override
							public void handleMessage(Message msg) {
								// A null obj means the image could not be decoded, so it is
								// removed from the grid. A cell rebound meanwhile keeps its image.
								if(msg.obj == null){
									adapter.remove(bean);
								}else if(TextUtils.equals(path, bean.path)){
									ImageUtils.displayLocalImage(img, (String)msg.obj);
								}
							}
						});
						thread.execute();
					}else{
						ImageUtils.displayLocalImage(img, thumbFile.getAbsolutePath());
					}
				}
			}
			
		}
		
		public class CameraViewHolder extends RecyclerView.ViewHolder{
			public CameraViewHolder(View view){
				super(view);
				SquareLayoutAttacher.attach(view);
				view.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// This applies the same limit as tapping an image, because the new photo
						// is added to the picks on return.
						if(selectedList.size() >= Max){
							ToastUtils.toast(R.string.yige_pick_photo_max);
							return;
						}
						tempFile= getTempFile();
						Intent cameraintent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
						cameraintent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempFile));
						cameraintent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
						cameraintent.putExtra("return-data", true);
						cameraintent.putExtra("noFaceDetection", false);
						startActivityForResult(cameraintent, 0);
					}
				});
			}
		}
		
		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
			// Position 0 is the camera cell, which needs no binding.
			if(position > 0){
				((MediaViewHolder)holder).init(getItem(position));
			}
		}
		
		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int type) {
			RecyclerView.ViewHolder holder = null;
			switch (type) {
			case TYPE_CAMERA:
				holder = new CameraViewHolder(inflater.inflate(R.layout.item_image_picker_camera, viewGroup, false));
				break;
			case TYPE_PICTURE:
				holder = new MediaViewHolder(inflater.inflate(R.layout.item_image_picker, viewGroup, false));
				break;
			default:
				break;
			}
			return holder;
		}
		
		// Position 0 is the camera entry, so images are shifted by one
		@Override
		public ImageScannerTask.ImageBean getItem(int position) {
			if(position == 0){
				return null;
			}
			return (ImageScannerTask.ImageBean) super.getItem(position - 1);
		}

		@Override
		public int getItemCount() {
			// One extra item is added for the camera cell, so 5 scanned images give 6 grid cells.
			return super.getItemCount() + 1;
		}
		
		@Override
		public int getViewTypeCount() {
			return 2;
		}
		
		@Override
		public int getItemViewType(int position) {
			if(position == 0){
				return TYPE_CAMERA;
			}else{
				return TYPE_PICTURE;
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK counts, and the new photo's path joins the picks whatever the
		// requestCode.
		if(resultCode == RESULT_OK){
			selectedList.add(tempFile.getAbsolutePath());
			try {
				// Copies the photo into the media store and asks the scanner to index the file; a
				// failure here is only logged, and the photo stays picked.
				MediaStore.Images.Media.insertImage(getContentResolver(), tempFile.getAbsolutePath(), tempFile.getName(), tempFile.getName());
				sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(tempFile)));
			} catch (Exception e) {
				e.printStackTrace();
			}
			ImageScannerTask.ImageBean bean = new ImageScannerTask.ImageBean();
			bean.path = tempFile.getAbsolutePath();
			bean.name = tempFile.getName();
			bean.size = (int) tempFile.length();
			// Before a recreated screen's scan completes there is no grid to add the photo to.
			if(adapter != null){
				// Data index 0 is grid position 1, so the new photo appears right after the camera
				// cell.
				adapter.add(0, bean);
			}
			mTopBar.setRightDetail(getString(R.string.yige_pick_photo_finish ,selectedList.size()));
		}
	}
	
	public static class GetImageThumbThread implements Runnable{

		/**
		 * A pool of two threads shared by every instance, created by the first constructor call.
		 */
		public static ExecutorService mExecutorService;
		
		String sourcePath;
		Handler handler;
		boolean cancel = false;
		
		public GetImageThumbThread(String path, Handler handler){
			if(mExecutorService == null){
				mExecutorService = Executors.newFixedThreadPool(2);
			}
			this.sourcePath = path;
			this.handler = handler;
		}
		
		@Override
		public void run() {
			if(cancel) return;
			// Decodes a thumbnail sized to a third of the screen width; a null result means the
			// file could not be decoded.
			Bitmap bmp = ImageUtils.getThumbBitmap(sourcePath, YiGeApplication.getScreenWidth()/3);
			// A failure is posted even for a cancelled job, so the handler can drop that image
			// from the grid.
			if(bmp == null){
				Message msg = handler.obtainMessage();
				msg.obj = null;
				handler.sendMessage(msg);
				return;
			}
			File thumbFile = YiGeApplication.getThumbImageFile(sourcePath);
			ImageUtils.storeImage(bmp, thumbFile, false);
			// The info file records the source path, so a later bind can confirm the cached
			// thumbnail belongs to that path.
			FileUtil.saveTextToFile(YiGeApplication.getInfoFile(sourcePath), sourcePath);
			bmp.recycle();
			// Checked again after the slow work: a job cancelled in the meantime leaves its files
			// on disk but posts nothing.
			if(cancel){
				return;
			}
			Message msg = handler.obtainMessage();
			msg.obj = thumbFile.getAbsolutePath();
			handler.sendMessage(msg);
		}
		
		public void cancel(){
			cancel = true;
		}
		
		public void execute(){
			mExecutorService.execute(this);
		}
		
	}
}

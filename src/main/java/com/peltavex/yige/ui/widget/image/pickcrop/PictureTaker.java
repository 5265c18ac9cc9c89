/*
 * Chooses the image source for the crop screen. Depending on the Action extra it starts the camera
 * or the gallery for a result; otherwise it opens the crop view at once. A camera or gallery
 * result is set as the intent data before the crop view is initialised, and a cancelled pick
 * closes the page.
 */
package com.peltavex.yige.ui.widget.image.pickcrop;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.peltavex.yige.ui.base.BaseApplication;

import java.io.File;

/**
 * PictureTakerUtil 打开的页面。extra Action：256 拍照，257 从相册选择，258 裁剪 intent data 中的图片。
 * 拿到图片后按 CropActivity 裁剪，结果由 CropActivity 交给 PictureTakerUtil。
 */
public class PictureTaker extends CropActivity {

	static final int ACTION_CAPTURE = 256;
	static final int ACTION_MEDIA = 257;

	@Override
	protected void initView() {
		int action = getIntent().getIntExtra("Action", 0);
		if (action == ACTION_CAPTURE) {
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// The camera writes to a fixed capture.jpg, so each capture overwrites the last one.
			// The result is read back from that file, not from the returned data.
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(getCaptureFile()));
			startActivityForResult(intent, ACTION_CAPTURE);
		} else if (action == ACTION_MEDIA) {
			startActivityForResult(new Intent(Intent.ACTION_PICK,
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI), ACTION_MEDIA);
		} else {
			super.initView();
		}
	}

	/**
	 * 拍照和选图的结果不带 KEY_OPERATION_SUCCESS，这里不走 BaseActivity 的分发
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode != RESULT_OK) {
			finish();
			return;
		}
		Uri uri = requestCode == ACTION_CAPTURE ? Uri.fromFile(getCaptureFile()) : getFileUri(data.getData());
		getIntent().setData(uri);
		super.initView();
	}

	private File getCaptureFile() {
		return new File(BaseApplication.PicStoreFolder, "capture.jpg");
	}

	/**
	 * 相册返回的 content:// 换成文件路径，以便读取 EXIF 中的旋转角度；查不到时仍用原 uri
	 */
	private Uri getFileUri(Uri uri) {
		Cursor cursor = getContentResolver().query(uri, new String[] { MediaStore.Images.Media.DATA }, null, null, null);
		if (cursor != null) {
			try {
				// A row without a path falls through to the original uri.
				if (cursor.moveToFirst() && cursor.getString(0) != null) {
					return Uri.fromFile(new File(cursor.getString(0)));
				}
			} finally {
				cursor.close();
			}
		}
		return uri;
	}
}

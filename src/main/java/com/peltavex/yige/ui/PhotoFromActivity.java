/*
 * Lets the user take a photo with the camera, pick one from the album, or cancel. Both sources go
 * through PictureTakerUtil.pickAndCrop with this activity as the crop listener, and when cropping
 * ends the cropped file's path goes back to the caller and the screen closes.
 */
package com.peltavex.yige.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;

import com.peltavex.yige.R;
import com.peltavex.yige.ui.base.BaseActivity;
import com.peltavex.yige.ui.widget.image.pickcrop.PictureTakerUtil;

/**
 * 照片来源选择界面：相机、相册
 *
 */
public class PhotoFromActivity extends BaseActivity implements View.OnClickListener, PictureTakerUtil.OnCropFinishListener {

	View camera, album, cancel;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photo_from);
		camera = findViewById(R.id.activity_photo_from_camera);
		album = findViewById(R.id.activity_photo_from_album);
		cancel = findViewById(R.id.activity_photo_from_cancel);
		camera.setOnClickListener(this);
		album.setOnClickListener(this);
		cancel.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v == cancel) {
			finish();
		} else if (v == album) {
			PictureTakerUtil.pickAndCrop(this, PictureTakerUtil.PicSource.Media, this);
		} else if (v == camera) {
			PictureTakerUtil.pickAndCrop(this, PictureTakerUtil.PicSource.Capture, this);
		}
	}

	@Override
	public void cropFinish(Bitmap bmp, String path) {
		Intent data = new Intent();
		// The path travels under the KEY_OPERATION_SUCCESS extra with RESULT_CANCELED, so a caller
		// must read the extra rather than test for RESULT_OK; the bitmap is not passed on.
		data.putExtra("KEY_OPERATION_SUCCESS", path);
		setResult(RESULT_CANCELED, data);
		finish();
	}

}

/*
 * Shows one image full screen from the KEY_IMAGE_URL extra, with an ImageViewAttacher wrapping the
 * view for zooming.
 */
package com.peltavex.yige.ui;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.peltavex.yige.R;
import com.peltavex.yige.ui.base.BaseActivity;
import com.peltavex.yige.ui.widget.image.attacher.ImageViewAttacher;
import com.peltavex.yige.utils.ImageUtils;

/**
 * 全屏查看头像（extra KEY_IMAGE_URL），可双指缩放
 */
public class YigeIconActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_yige_icon);
		ImageView img = (ImageView) findViewById(R.id.icon_img);
		// The attacher is created before loading starts. It is final so the load listener can
		// reset it once the bitmap arrives.
		final ImageViewAttacher attacher = new ImageViewAttacher(img);
		ImageLoader.getInstance().displayImage(getIntent().getStringExtra("KEY_IMAGE_URL"), img,
				new ImageUtils.SimpleImageLoadingListener() {
					@Override
					public void onLoadingComplete(String url, View view, Bitmap bmp) {
						// 按加载后的图片尺寸重新计算缩放边界
						attacher.reset();
					}
				});
	}
}

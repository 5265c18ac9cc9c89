/*
 * Bitmap helpers for cropping. They read the EXIF rotation, decode a URI downsampled to about
 * screen size, mirror horizontally, clip to a circle and save through ImageUtils.storeImage.
 * Decoding opens the stream twice, once for the bounds and once for the pixels.
 */
package com.peltavex.yige.ui.widget.image.pickcrop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.media.ExifInterface;
import android.net.Uri;
import android.util.DisplayMetrics;

import com.peltavex.yige.utils.ImageUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * 裁剪页用到的图片工具
 */
public class BitmapUtil {

	/**
	 * 照片 EXIF 中记录的旋转角度（0/90/180/270），读不到时为 0
	 */
	public static int readPictureDegree(String path) {
		try {
			int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				return 90;
			case ExifInterface.ORIENTATION_ROTATE_180:
				return 180;
			case ExifInterface.ORIENTATION_ROTATE_270:
				return 270;
			default:
				return 0;
			}
		} catch (IOException e) {
			return 0;
		}
	}

	/**
	 * 读取 file:// 或 content:// 图片，按屏幕大小缩小采样，失败时为 null
	 */
	public static Bitmap getBitmap(Context context, Uri uri) {
		try {
			BitmapFactory.Options option = new BitmapFactory.Options();
			option.inJustDecodeBounds = true;
			// With inJustDecodeBounds set, only outWidth and outHeight are filled and no pixels
			// are allocated. The second pass opens a fresh stream because decode closes each one.
			decode(context, uri, option);
			DisplayMetrics dm = context.getResources().getDisplayMetrics();
			int max = Math.max(dm.widthPixels, dm.heightPixels);
			int sampleSize = 1;
			// The sample size doubles while the halved image still reaches the screen's longer
			// side. Example: a 4000px photo on a 1920px screen stops at 2, since 4000/4 = 1000 is
			// below 1920, so it decodes at about 2000px.
			while (Math.max(option.outWidth, option.outHeight) / (sampleSize * 2) >= max) {
				sampleSize *= 2;
			}
			option.inJustDecodeBounds = false;
			option.inSampleSize = sampleSize;
			return decode(context, uri, option);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	private static Bitmap decode(Context context, Uri uri, BitmapFactory.Options option) throws IOException {
		InputStream in = context.getContentResolver().openInputStream(uri);
		try {
			return BitmapFactory.decodeStream(in, null, option);
		} finally {
			in.close();
		}
	}

	/**
	 * 左右翻转，返回新的图片
	 */
	public static Bitmap inverse(Bitmap bmp) {
		Matrix matrix = new Matrix();
		matrix.postScale(-1, 1);
		// Produces a new filtered bitmap and leaves the source unchanged.
		return Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true);
	}

	/**
	 * 以图片中心为圆心、radius 为半径截出圆形，圆外透明
	 */
	public static Bitmap getRoundIcon(Bitmap bmp, int radius) {
		Bitmap out = Bitmap.createBitmap(radius * 2, radius * 2, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(out);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		// The opaque circle is drawn first, and SRC_IN then keeps image pixels only inside it,
		// with the image centred. Example: radius 50 and a 200x200 image draws the image at
		// (-50,-50), so only its middle 100px disc remains.
		canvas.drawCircle(radius, radius, radius, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bmp, radius - bmp.getWidth() / 2f, radius - bmp.getHeight() / 2f, paint);
		return out;
	}

	/**
	 * 存为 PNG（保留透明），返回保存的路径，失败时为 null
	 */
	public static String saveBmp(Bitmap bmp, String path) {
		return ImageUtils.storeImage(bmp, new File(path), true) ? path : null;
	}
}

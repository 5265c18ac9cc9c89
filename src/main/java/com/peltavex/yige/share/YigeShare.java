/*
 * Holds the content of one share: title, text, link and cover image. At construction the image is
 * fetched from the Fresco cache and turned into full-size and thumbnail bytes. The static
 * initYigeShare factories fill it from a video or a user, use the app name as the title, and keep
 * the newest instance in share.
 */
package com.peltavex.yige.share;

import android.graphics.Bitmap;

import com.peltavex.yige.YiGeApplication;
import com.peltavex.yige.data.YigeUser;
import com.peltavex.yige.data.YigeVideo;
import com.peltavex.yige.utils.ImageUtils;

public class YigeShare implements Share {

	/**
	 * The most recently built share; SocialActivity.finish resets it to null.
	 */
	public static YigeShare share = null;

	public byte[] imageData;
	public byte[] thumbData;
	public String title;
	public String content;
	public String targetUrl;
	public String imageUrl;
	public Bitmap image;
	public Bitmap thumb;
	public String localImagePath;
	
	

	public YigeShare(String title, String content, String targetUrl, String imageUrl) {
		super();
		this.title = title;
		this.content = content;
		this.targetUrl = targetUrl;
		this.imageUrl = imageUrl;
		
		// Any failure here is swallowed and leaves the byte arrays null.
		try {
			Bitmap image = ImageUtils.getCacheBitmapFromFresco(imageUrl);
			thumbData = ImageUtils.getShareThumbBitmapBytes(image);
			imageData = ImageUtils.Bitmap2Bytes(image, 100);
		} catch (Exception e) {
		}
		// Without thumbnail bytes the app logo is used, so shares that have no image still get a
		// thumbnail.
		if(thumbData == null) {
			thumb = YiGeApplication.logo;
			thumbData = YiGeApplication.logoByte;
		}
	}
	
	public static YigeShare initYigeShare(YigeVideo video) {
		String title = YiGeApplication.appName;
		String content = video.getShare_text();
		String targetUrl = video.getShare_url();
		String imageUrl = video.getVideoCover();
		share = new YigeShare(title, content, targetUrl, imageUrl);
		return share;
	}
	
	public static YigeShare initYigeShare(YigeUser user) {
		String title = YiGeApplication.appName;
		String content = user.getQianming();
		String targetUrl = user.getShare_url();
		String imageUrl = user.getLogo();
		share = new YigeShare(title, content, targetUrl, imageUrl);
		return share;
	}
}

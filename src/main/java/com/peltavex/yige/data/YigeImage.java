/*
 * Read-only image record holding id, URL, description, jump link and pixel size. It has no
 * setters, so width and height read 0 unless set elsewhere.
 */
package com.peltavex.yige.data;

public class YigeImage extends Yige {
	String imageId;
	String imagUrl;
	String desc;
	String jumpUrl1;
	int width;
	int height;

	public String getImageId() {
		return imageId;
	}

	public String getImagUrl() {
		return imagUrl;
	}

	public String getDesc() {
		return desc;
	}

	public String getJumpUrl1() {
		return jumpUrl1;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}
}

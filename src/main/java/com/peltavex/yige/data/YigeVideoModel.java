/*
 * Video beautify template. The id has no getter, and getSort_by boxes the int, so it is never
 * null.
 */
package com.peltavex.yige.data;

/**
 * 视频美化模板
 */
public class YigeVideoModel extends Yige {
	String id;
	String title;
	String logo;
	int sort_by;

	public String getTitle() {
		return title;
	}

	public String getLogo() {
		return logo;
	}

	public Integer getSort_by() {
		return sort_by;
	}
}

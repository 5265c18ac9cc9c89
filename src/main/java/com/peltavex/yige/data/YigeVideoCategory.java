/*
 * Video category with id, title, logo and sort order; getSort boxes the int, so it never returns
 * null.
 */
package com.peltavex.yige.data;

/**
 * 视频分类
 */
public class YigeVideoCategory extends Yige {
	String cid;
	String title;
	String logo;
	int sort;

	public String getCid() {
		return cid;
	}

	public String getTitle() {
		return title;
	}

	public String getLogo() {
		return logo;
	}

	public Integer getSort() {
		return sort;
	}
}

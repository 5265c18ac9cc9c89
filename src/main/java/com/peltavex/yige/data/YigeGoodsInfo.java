/*
 * Goods attached to a video. Only link has a setter, so an instance built in code carries just a
 * link and null name, icon and price.
 */
package com.peltavex.yige.data;

/**
 * 视频所带商品
 */
public class YigeGoodsInfo extends Yige {
	String icon;
	String name;
	String link;
	String price;

	public String getIcon() {
		return icon;
	}

	public String getName() {
		return name;
	}

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public String getPrice() {
		return price;
	}
}

/*
 * Declares string keys for the shared content fields and integer codes for the four share targets.
 */
package com.peltavex.yige.share;

public interface Share {

	public interface Key {

		String Content = "Content";
		String ImageLocalPath = "ImageLocalPath";
		String ImageWebUrl = "ImageWebUrl";
		String WebUrl = "WebUrl";
	}

	public interface Type {
		int WeiXin = 1;
		int Weibo = 2;
		int QQ = 4;
		int QZone = 3;

	}
}

/*
 * Declares only a package-private non-ASCII string field and no methods.
 */
package com.peltavex.yige;

// 编码提示用的占位类
public class package_info {
	String nothing = "请用Utf-8编码！！！";
}

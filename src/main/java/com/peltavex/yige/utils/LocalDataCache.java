/*
 * Saves and loads JSON objects as text files in BaseApplication.DataCacheFolder. Each key maps to
 * a file named after its hash code, so cache and getCache reach the same file for the same key.
 */
package com.peltavex.yige.utils;

import com.peltavex.yige.ui.base.BaseApplication;

import java.io.File;

import org.json.JSONObject;

/**
 * 缓存数据，以json文件保存在本地
 * **/
public class LocalDataCache {

	private LocalDataCache(){
		super();
	}
	/**
	 * 把json保存到本地文件中
	 * @param key 名字
	 * @param jsonObject
	 */
	public static void cache(String key,JSONObject jsonObject) {
		File  file = new File(BaseApplication.DataCacheFolder, getCacheFileName(key));
		if (file.exists()) {
			file.delete();
		}
		// Any older file was removed first, so the new text replaces it completely.
		FileUtil.saveTextToFile(file, jsonObject.toString());
	}
	/**
	 * 得到缓存文件,然后处理为json
	 * @param key
	 * @return
	 */
	public static JSONObject  getCache(String key) {
		File file = new File(BaseApplication.DataCacheFolder, getCacheFileName(key));
		String data = FileUtil.readTextFile(file);
		JSONObject datas  = null;
		try {
			// If the text cannot be parsed, the exception is swallowed and null is returned.
			datas = new JSONObject(data);
		} catch (Exception e) {
		}
		return datas;
	}
	
	public static String getCacheFileName(String key){
		// The decimal hashCode names the file, and negative hashes keep their minus sign. Keys
		// with equal hash codes share one file.
		return ""+key.hashCode();
	}
}

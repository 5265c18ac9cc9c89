/*
 * Runs HTTP GET requests, either blocking or on a shared thread pool with the result posted to a
 * Handler. Parameters are appended as a query string. The body is returned as text or parsed with
 * GsonUtils into the given class, and any failure yields null.
 */
package com.peltavex.yige.share;

import android.os.Handler;
import android.os.Message;

import com.peltavex.yige.utils.GsonUtils;
import com.peltavex.yige.utils.StreamUtil;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class HttpGet {

	/**
	 * Four worker threads are shared by every async call, and extra requests wait in the queue.
	 */
	public static ExecutorService service = Executors.newFixedThreadPool(4);
	
	public static <T> void get(final String url, final Map<String, String> params, final Class clazz, final Handler handler) {
		service.execute(new Runnable() {
			
			@Override
			public void run() {
				// The result, which may be null, reaches the handler's thread as Message.obj.
				T t = get(url, params, clazz);
				Message m = handler.obtainMessage();
				m.obj = t;
				handler.sendMessage(m);
			}
		});
	}
	
	public static <T> T get(String url, Map<String, String> params, Class clazz) {
		T t = null;
		try {
			String get_url = getURL(url, params);
			HttpURLConnection connect = (HttpURLConnection)new URL(get_url).openConnection();
			InputStream inputStream = connect.getInputStream();
			String data_str = StreamUtil.streamToString(inputStream);
			// Asking for String.class skips parsing and returns the raw body.
			if(clazz == String.class) {
				t = (T) data_str;
			}else {
				t = (T)GsonUtils.getData(data_str, clazz);
				System.out.println(data_str);
			}
			
		} catch (Exception e) {
		}
		return t;
	}
	
	/**
	 * For {a=1, b=null} this gives url?a=1&: null values are skipped, a trailing & remains, and
	 * keys and values are appended as given.
	 */
	public static final String getURL(String url, Map<String, String> params) {
		if(params != null && !params.isEmpty()) {
			url = url + "?";
			for(String k : params.keySet()) {
				if(params.get(k) != null) {
					url = url + k + "=" + params.get(k) + "&";
				}
			}
		}
		return url;
	}
}

package com.peltavex.yige.push;

/**
 * Identifiers and secret used to register with the push service.
 */
public class YigePushConstants {

	public static final String APP_ID = "YOUR_PUSH_APP_ID";
	public static final String APP_KEY = "YOUR_PUSH_APP_KEY";
	public static final String APP_SECRET = "YOUR_PUSH_APP_SECRET";

}

/*
 * Contract for objects that fill their own fields from a JSONObject.
 */
package com.peltavex.yige.data;

import org.json.JSONObject;

public interface IParse {
	
	public void parse(JSONObject json);
	
}

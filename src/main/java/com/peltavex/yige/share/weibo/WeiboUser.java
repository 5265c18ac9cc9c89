/*
 * Holds one Weibo user's fields, filled by Gson from friend-list JSON.
 */
package com.peltavex.yige.share.weibo;

public class WeiboUser {
	
	public String id;
	public String screen_name;
	public String profile_image_url;
	public String avatar_large;
	public String description;
}

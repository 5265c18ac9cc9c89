/*
 * Models a tag parsed from JSON, holding its ids, follow flag, artwork and counts. Beyond the
 * plain accessors, getBackground falls back to des_background when background is empty. isFollow
 * combines the server's is_followed flag with a value kept by LocalOperationManager for the same
 * tagId.
 */
package com.peltavex.yige.data;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.peltavex.yige.manager.LocalOperationManager;

public class YigeTag extends Yige {

	/**
	 * Gson fills this field from the JSON key tag_id, while the other fields map under their own
	 * names.
	 */
	@SerializedName(value = "tag_id")
	int tagId;
	String tag;
	int uid;
	int tid;
	boolean is_followed;
	String logo;
	String background;
	String desc;
	String des_background;
	int video_num;
	int user_num;

	public int getTagId() {
		return tagId;
	}

	public String getTag() {
		return tag;
	}

	public int getUid() {
		return uid;
	}

	public int getTid() {
		return tid;
	}

	public boolean isIs_followed() {
		return is_followed;
	}

	public String getLogo() {
		return logo;
	}

	public String getBackground() {
		// For example, a background of "" with des_background "b.png" gives "b.png", and a null
		// background falls through the same way.
		return TextUtils.isEmpty(background) ? des_background : background;
	}

	public String getDesc() {
		return desc;
	}

	public String getDes_background() {
		return des_background;
	}

	public int getVideo_num() {
		return video_num;
	}

	public int getUser_num() {
		return user_num;
	}

	public void setTagId(int tagId) {
		this.tagId = tagId;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public void setUid(int uid) {
		this.uid = uid;
	}

	public void setTid(int tid) {
		this.tid = tid;
	}

	public void setIs_followed(boolean is_followed) {
		this.is_followed = is_followed;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}

	public void setBackground(String background) {
		this.background = background;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public void setDes_background(String des_background) {
		this.des_background = des_background;
	}

	public void setVideo_num(int video_num) {
		this.video_num = video_num;
	}

	public void setUser_num(int user_num) {
		this.user_num = user_num;
	}

	public boolean isFollow(){
		// Returns true as soon as is_followed is set. Otherwise the result depends only on whether
		// getFollowTag(tagId) returns 0, so local state alone can make an unfollowed tag report
		// true.
		return is_followed||LocalOperationManager.getFollowTag(tagId)==0;
	}
}

/*
 * Holds one user's profile fields and counters, with most string fields starting as "" so their
 * getters return an empty string rather than null until a setter stores null. Gender is stored as
 * a string but read and written as an int through getGender and setGender. hasFollow combines the
 * stored relation code with the per-uid follow record that LocalOperationManager keeps in memory,
 * so its answer can change without this object changing.
 */
package com.peltavex.yige.data;

import android.text.TextUtils;

import com.peltavex.yige.manager.LocalOperationManager;

public class YigeUser extends Yige {

	/**
	 * uid is the key that hasFollow passes to LocalOperationManager; id is a separate value that
	 * nothing in this class reads.
	 */
	int uid;
	int id;
	String logo = "";
	String username = "";
	int gold;
	/**
	 * Kept as a string; setGender converts its int argument with string concatenation, so
	 * setGender(1) stores "1".
	 */
	String gender = "";
	String birthday = "";
	String age = "";
	String baomi = "";
	String city = "";
	String employer = "";
	String qianming = "";
	String phone = "";
	String ldid = "";
	int cnt_video;
	int cnt_fans;
	int cnt_mefollow;
	int relation;
	int reg_step;
	String share_url = "";
	String user_desc = "";
	int user_level;
	String level_logo = "";
	int follow_tag_num;
	
	/**
	 * These three fields have no initializer, unlike the string fields above, so their getters
	 * return null until a setter runs.
	 */
	String shop_name;//店铺名称
	String shop_url;//店铺链接
	String isvip;//是否是vip
	/**
	 * vip 认证状态 0，未申请vip，1，已申请vip,正在审核中 2，已经开通vip
	 */
	public static final String VIP_NO="0";
	public static final String VIP_CHECKING="1";
	public static final String VIP_OK="2";
	
	/**
	 * Starts at -1 and is changed in this class only through setTs, so -1 means setTs was never
	 * called or was called with -1.
	 */
	long ts = -1;

	public int getUid() {
		return uid;
	}

	public String getShop_name() {
		return shop_name;
	}

	public void setShop_name(String shop_name) {
		this.shop_name = shop_name;
	}

	public String getShop_url() {
		return shop_url;
	}

	public void setShop_url(String shop_url) {
		this.shop_url = shop_url;
	}

	public String getIsvip() {
		return isvip;
	}

	public void setIsvip(String isvip) {
		this.isvip = isvip;
	}

	public int getId() {
		return id;
	}

	public String getLogo() {
		return logo;
	}

	public String getUsername() {
		return username;
	}

	public int getGold() {
		return gold;
	}

	/***
	 * 性别
	 * 
	 * @return 1 男，非1，视为女性（2）
	 */
	public int getGender() {
		// Only the exact string "1" gives 1, and every other value gives 2: null or "" gives 2,
		// and so do "0" and "3". For example, setGender(0) followed by getGender() returns 2, not
		// 0.
		return TextUtils.isEmpty(gender) ? 2
				: TextUtils.equals(gender, "1") ? 1 : 2;
	}

	public String getBirthday() {
		return birthday;
	}

	/***
	 * 年龄
	 */
	public String getAge() {
		return age;
	}

	public String getBaomi() {
		return baomi;
	}

	public String getCity() {
		return city;
	}

	public String getEmployer() {
		return employer;
	}

	public String getQianming() {
		return qianming;
	}

	public String getPhone() {
		return phone;
	}

	public String getLdid() {
		return ldid;
	}

	public int getCnt_video() {
		return cnt_video;
	}

	public int getCnt_fans() {
		return cnt_fans;
	}

	public int getCnt_mefollow() {
		return cnt_mefollow;
	}

	/***
	 * 
	 * @return 0初始状态 <p>
	 *         1可关注<p>
	 *         2我关注了他<p>
	 *         3相互关注<p>
	 *         4该粉丝是我自己<p>
	 */
	public int getRelation() {
		return relation;
	}

	public int getReg_step() {
		return reg_step;
	}

	public String getShare_url() {
		return share_url;
	}

	public String getUser_desc() {
		return user_desc;
	}

	public int getUser_level() {
		return user_level;
	}

	public String getLevel_logo() {
		return level_logo;
	}

	public int getFollow_tag_num() {
		return follow_tag_num;
	}

	public void setUid(int uid) {
		this.uid = uid;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public void setGold(int gold) {
		this.gold = gold;
	}

	public void setGender(int gender) {
		// For example, 1 becomes "1", which getGender reads back as 1, while 0 becomes "0", which
		// reads back as 2.
		this.gender = gender + "";
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public void setAge(String age) {
		this.age = age;
	}

	public void setBaomi(String baomi) {
		this.baomi = baomi;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public void setEmployer(String employer) {
		this.employer = employer;
	}

	public void setQianming(String qianming) {
		this.qianming = qianming;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public void setLdid(String ldid) {
		this.ldid = ldid;
	}

	public void setCnt_video(int cnt_video) {
		this.cnt_video = cnt_video;
	}

	public void setCnt_fans(int cnt_fans) {
		this.cnt_fans = cnt_fans;
	}

	public void setCnt_mefollow(int cnt_mefollow) {
		this.cnt_mefollow = cnt_mefollow;
	}

	public void setRelation(int relation) {
		this.relation = relation;
	}

	public void setReg_step(int reg_step) {
		this.reg_step = reg_step;
	}

	public void setShare_url(String share_url) {
		this.share_url = share_url;
	}

	public void setUser_desc(String user_desc) {
		this.user_desc = user_desc;
	}

	public void setUser_level(int user_level) {
		this.user_level = user_level;
	}

	public void setLevel_logo(String level_logo) {
		this.level_logo = level_logo;
	}

	public void setFollow_tag_num(int follow_tag_num) {
		this.follow_tag_num = follow_tag_num;
	}

	public void setTs(long ts) {
		this.ts = ts;
	}

	public long getTs() {
		return ts;
	}
	
	/**
	 * The local follow record is looked up by uid, not id, and is read again for each of the two
	 * checks.
	 */
	public boolean hasFollow(){
		// Returns false when relation is 0 or 2 and the local follow record is not 0, which covers
		// both no record (-1) and an unfollow (1), and when relation is 1 or 3 and the local record
		// is an unfollow (1). Otherwise, relation 4 included, it returns true.
		if((getRelation()==0||getRelation()==2)&&LocalOperationManager.getFollowUser(uid)!=0)
			return false;
		if((getRelation()==1||getRelation()==3)&&LocalOperationManager.getFollowUser(uid)==1)
			return false;
		return true;
	}
	
}

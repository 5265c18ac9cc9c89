/*
 * Holds one feed item as mapped by Gson, where @SerializedName ties fields to JSON keys with other
 * names, for example "image" to videoCover and "ts" to timeStamp. It also nests related records:
 * the author as a YigeUser, comments, recommended items of the same type, user images, tags, and
 * the users who liked it, which arrive both as a map and as an id list. getScaleSize turns the
 * scale string into a ViewScaleType, and hasPlay is a flag set through setHasPlay. The other
 * members are plain accessors.
 */
package com.peltavex.yige.data;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Map;

public class YigeVideo extends Yige {
	int vid;// 视频id
	int uid;// 用户id
	/**
	 * Gson fills this from the JSON key "image"; without the annotation it would look for a key
	 * named "videoCover".
	 */
	@SerializedName("image")
	String videoCover;// 视频封面
	@SerializedName("url")
	String videoPlayUrl;// 视频地址
	String desc;// 视频描述
	
	/**
	 * Read from "is_already_zan"; the accessors are isAlreadyZan() and setAlreadyZan(), which
	 * follow the boolean naming style rather than the field name.
	 */
	@SerializedName("is_already_zan")
	boolean isAlreadyZan;//是否已赞 true:已赞 false:未赞
	int cnt_comment;// 视频评论条数
	int cnt_zan;// 视频赞条数
	int cnt_forward;// 视频转发量
	@SerializedName("img_cnt")
	int cnt_img;// 多图条数 
	/**
	 * Read from the JSON key "ts" as a long; YigeUser has its own separate ts field.
	 */
	@SerializedName("ts")
	long timeStamp;// 上传时间
	String share_url;// 分享地址
	String share_text;// 分享文案
	int type;// 类型//1、视频2、GIF视频/图集3、摇滚视频4、纯图片
	int gif_template_id;
	int cnt_play;// 播放次数
	String poster_imgurl;// 播放组件封面
	/**
	 * Comes from the nested "user_info" object, so it is null when the JSON has no such key.
	 */
	@SerializedName("user_info")
	YigeUser user;// 用户信息
	@SerializedName("comment")
	ArrayList<YigeComment> commentList;//评论列表 数量不固定 第一条为自己的评论或回复
	@SerializedName("recommend")
	ArrayList<YigeVideo> recommendVideoList;//推荐列表
	@SerializedName("user_image_list")
	ArrayList<YigeImage> userImageList; //用户图片列表 比如一个视频，显示某一个用户上传的图片列表 
	ArrayList<YigeTag> tags; // 摇滚类型的标签
	/**
	 * Filled from "userInfo" with string keys, while zanUserId below comes from "zan_list" as
	 * integers; the two are separate fields, and nothing in this class keeps them consistent.
	 */
	@SerializedName("userInfo")
	Map<String, YigeUser> zanUserInfoMap;// 谁赞了我
	@SerializedName("zan_list")
	ArrayList<Integer> zanUserId;
	@SerializedName("img_list")
	ArrayList<String> videoImageList;//图集列表
	
	/**
	 * getScaleSize compares this value only as the exact strings "1:1" and "16:9".
	 */
	String scale;// 比例		 //带有产品的视频的封面为 16:9 1:1都需要特殊处理
	String product_image;//所带产品图片
	String product_name;//所带产品名字
	String buy_link;//购买地址
	String price;//产品的价格
	
	/**
	 * Starts false and is changed in this class only through setHasPlay.
	 */
	boolean hasPlay = false;//记录是否已经实例化播放组件
	
	/**
	 *  视频组件 显示尺寸
	 *  S_1_1 宽度等于屏幕宽度，高度等于宽度
	 *  S_16_9 宽度等于屏幕宽度,高度等于宽度的9/16
	 *
	 */
	public enum ViewScaleType{
		/**
		 * Two display shapes: S_1_1 is as tall as it is wide, and S_16_9 is 9/16 as tall as it is
		 * wide.
		 */
		S_1_1,S_16_9
	}
	
	/**
	 * 获取视频 Scale的Type，未知比例按 1:1 处理
	 */
	public ViewScaleType getScaleSize(){
		// TextUtils.equals accepts null, so a null scale falls to the last branch. For example,
		// "16:9" gives S_16_9, while "4:3", " 16:9" with a leading space, and null all give S_1_1.
		if(TextUtils.equals("1:1", scale))
			return ViewScaleType.S_1_1;
		else if(TextUtils.equals("16:9", scale))
			return ViewScaleType.S_16_9;
		else
			return ViewScaleType.S_1_1;
	}
	
	public int getVid() {
		return vid;
	}

	public void setVid(int vid) {
		this.vid = vid;
	}

	public int getUid() {
		return uid;
	}

	public void setUid(int uid) {
		this.uid = uid;
	}

	public String getVideoCover() {
		return videoCover;
	}

	public void setVideoCover(String videoCover) {
		this.videoCover = videoCover;
	}

	public String getVideoPlayUrl() {
		return videoPlayUrl;
	}

	public void setVideoPlayUrl(String videoPlayUrl) {
		this.videoPlayUrl = videoPlayUrl;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public int getCnt_comment() {
		return cnt_comment;
	}

	public void setCnt_comment(int cnt_comment) {
		this.cnt_comment = cnt_comment;
	}

	public int getCnt_zan() {
		return cnt_zan;
	}

	public void setCnt_zan(int cnt_zan) {
		this.cnt_zan = cnt_zan;
	}

	public int getCnt_forward() {
		return cnt_forward;
	}

	public void setCnt_forward(int cnt_forward) {
		this.cnt_forward = cnt_forward;
	}

	public long getTimeStamp() {
		return timeStamp;
	}

	public void setTimeStamp(long timeStamp) {
		this.timeStamp = timeStamp;
	}

	public String getShare_url() {
		return share_url;
	}

	public void setShare_url(String share_url) {
		this.share_url = share_url;
	}

	public String getShare_text() {
		return share_text;
	}

	public void setShare_text(String share_text) {
		this.share_text = share_text;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getGif_template_id() {
		return gif_template_id;
	}

	public void setGif_template_id(int gif_template_id) {
		this.gif_template_id = gif_template_id;
	}

	public int getCnt_play() {
		return cnt_play;
	}

	public void setCnt_play(int cnt_play) {
		this.cnt_play = cnt_play;
	}

	public String getPoster_imgurl() {
		return poster_imgurl;
	}

	public void setPoster_imgurl(String poster_imgurl) {
		this.poster_imgurl = poster_imgurl;
	}

	public YigeUser getUser() {
		return user;
	}

	public void setUser(YigeUser user) {
		this.user = user;
	}

	/**
	 * The list and map getters return the stored objects themselves, so changes a caller makes to
	 * them are seen by every other holder of this item.
	 */
	public ArrayList<YigeTag> getTags() {
		return tags;
	}

	public void setTags(ArrayList<YigeTag> tags) {
		this.tags = tags;
	}

	public Map<String, YigeUser> getZanUserInfoMap() {
		return zanUserInfoMap;
	}

	public void setZanUserInfoMap(Map<String, YigeUser> zanUserInfoMap) {
		this.zanUserInfoMap = zanUserInfoMap;
	}

	public ArrayList<Integer> getZanUserId() {
		return zanUserId;
	}

	public void setZanUserId(ArrayList<Integer> zanUserId) {
		this.zanUserId = zanUserId;
	}


	public ArrayList<YigeVideo> getRecommendVideoList() {
		return recommendVideoList;
	}

	public void setRecommendVideoList(ArrayList<YigeVideo> recommendVideoList) {
		this.recommendVideoList = recommendVideoList;
	}

	public int getCnt_img() {
		return cnt_img;
	}

	public void setCnt_img(int cnt_img) {
		this.cnt_img = cnt_img;
	}

	public ArrayList<String> getVideoImageList() {
		return videoImageList;
	}

	public void setVideoImageList(ArrayList<String> videoImageList) {
		this.videoImageList = videoImageList;
	}

	public boolean isAlreadyZan() {
		return isAlreadyZan;
	}

	public void setAlreadyZan(boolean isAlreadyZan) {
		this.isAlreadyZan = isAlreadyZan;
	}

	public ArrayList<YigeImage> getUserImageList() {
		return userImageList;
	}

	public void setUserImageList(ArrayList<YigeImage> userImageList) {
		this.userImageList = userImageList;
	}

	public ArrayList<YigeComment> getCommentList() {
		return commentList;
	}

	public void setCommentList(ArrayList<YigeComment> commentList) {
		this.commentList = commentList;
	}

	public boolean isHasPlay() {
		return hasPlay;
	}

	public void setHasPlay(boolean hasPlay) {
		this.hasPlay = hasPlay;
	}

	public String getScale() {
		return scale;
	}

	public void setScale(String scale) {
		this.scale = scale;
	}

	public String getProduct_image() {
		return product_image;
	}

	public void setProduct_image(String product_image) {
		this.product_image = product_image;
	}

	public String getProduct_name() {
		return product_name;
	}

	public void setProduct_name(String product_name) {
		this.product_name = product_name;
	}

	public String getBuy_link() {
		return buy_link;
	}

	public void setBuy_link(String buy_link) {
		this.buy_link = buy_link;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

}

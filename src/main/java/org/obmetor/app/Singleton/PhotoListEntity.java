/*
 * A Serializable holder for one video. PhotoListAdapter reads content, the two counts and
 * sPhotoUrl. PlayVideoByJsActivity reads bPhotoUrl, isZan and the counts and passes them on to
 * PublicType. tid, headImgUrl, tag, time, name and the numbered photo fields have setters only in
 * this class.
 */
package org.obmetor.app.Singleton;

import java.io.Serializable;

/**
 * One video of the list: its thumbnail (sPhotoUrl), its address (bPhotoUrl) and its counts. It
 * travels to the player under the "singlePhoto" extra.
 */
public class PhotoListEntity implements Serializable {
	/**
	 * A fixed serialization id. A video written into an Intent reads back only while the stored id
	 * matches this class's.
	 */
	private static final long serialVersionUID = 1L;

	private String tid;
	private String headImgUrl;
	private String content;
	/**
	 * An int flag that the player copies unchanged into PublicType.TweetIsZan.
	 */
	private int isZan;
	/**
	 * Kept as a string and handed straight to a TextView and to PublicType.TweetComm, so it is
	 * never parsed.
	 */
	private String commentNum;
	/**
	 * Kept as a string, shown as it is in the grid cell and copied to PublicType.TweetZan.
	 */
	private String zanNum;
	private int tag;
	/**
	 * The grid cell loads this through ImageLoader. An empty or failing URL shows the fail
	 * drawable.
	 */
	private String sPhotoUrl;
	/**
	 * Loaded by the player's WebView as a page URL, not as an image.
	 */
	private String bPhotoUrl;
	private String time;
	private String name;
	private String s_photo1;
	private String s_photo2;
	private String s_photo3;
	private String b_photo1;
	private String b_photo2;
	private String b_photo3;

	public void setTid(String tid) {
		this.tid = tid;
	}

	public void setHeadImgUrl(String headImgUrl) {
		this.headImgUrl = headImgUrl;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public int getIsZan() {
		return isZan;
	}

	public void setIsZan(int isZan) {
		this.isZan = isZan;
	}

	public String getCommentNum() {
		return commentNum;
	}

	public void setCommentNum(String commentNum) {
		this.commentNum = commentNum;
	}

	public String getZanNum() {
		return zanNum;
	}

	public void setZanNum(String zanNum) {
		this.zanNum = zanNum;
	}

	public void setTag(int tag) {
		this.tag = tag;
	}

	public String getsPhotoUrl() {
		return sPhotoUrl;
	}

	public void setsPhotoUrl(String sPhotoUrl) {
		this.sPhotoUrl = sPhotoUrl;
	}

	public String getbPhotoUrl() {
		return bPhotoUrl;
	}

	public void setbPhotoUrl(String bPhotoUrl) {
		this.bPhotoUrl = bPhotoUrl;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setS_photo1(String s_photo1) {
		this.s_photo1 = s_photo1;
	}

	public void setS_photo2(String s_photo2) {
		this.s_photo2 = s_photo2;
	}

	public void setS_photo3(String s_photo3) {
		this.s_photo3 = s_photo3;
	}

	public void setB_photo1(String b_photo1) {
		this.b_photo1 = b_photo1;
	}

	public void setB_photo2(String b_photo2) {
		this.b_photo2 = b_photo2;
	}

	public void setB_photo3(String b_photo3) {
		this.b_photo3 = b_photo3;
	}
}

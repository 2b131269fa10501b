/*
 * A Serializable holder made only of fields, getters and setters. AssitListListviewAdapter reads
 * the title with its color and background, the image URL and the target. AssitDetail also reads
 * pulisher, getReady, operate and notice.
 */
package org.obmetor.app.Singleton;

import java.io.Serializable;

/**
 * One parenting-helper entry with the styling of its age band. It travels between screens under
 * the "assitDetail" extra.
 */
public class AssitEntity implements Serializable {
	/**
	 * A fixed serialization id. An entry written into an Intent reads back only while the stored
	 * id matches this class's.
	 */
	private static final long serialVersionUID = 1L;

	private String title;
	/**
	 * Loaded through ImageLoader by both the list row and the detail screen. An empty or failing
	 * URL shows the fail drawable.
	 */
	private String imgUrl;
	/**
	 * Shown in the detail screen's publisher view.
	 */
	private String pulisher;
	/**
	 * Shown under the title in the list row and in the detail screen's target view.
	 */
	private String target;
	/**
	 * Shown in the detail screen's prepare view.
	 */
	private String getReady;
	/**
	 * Shown in the detail screen's operate view.
	 */
	private String operate;
	/**
	 * Shown in the detail screen's tips view.
	 */
	private String notice;
	/**
	 * A drawable resource id, passed to setBackgroundResource in both the list row and the detail
	 * header.
	 */
	private int titlebg;
	/**
	 * A color int rather than a resource id, since it goes straight to setTextColor.
	 */
	private int titleColor;
	private int indexBgColor;
	private String indexTitle;
	private int indexTitlePic;
	private int morePic;
	private String fenlie;
	private int moreColor;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

	public String getPulisher() {
		return pulisher;
	}

	public void setPulisher(String pulisher) {
		this.pulisher = pulisher;
	}

	public String getTarget() {
		return target;
	}

	public void setTarget(String target) {
		this.target = target;
	}

	public String getGetReady() {
		return getReady;
	}

	public void setGetReady(String getReady) {
		this.getReady = getReady;
	}

	public String getOperate() {
		return operate;
	}

	public void setOperate(String operate) {
		this.operate = operate;
	}

	public String getNotice() {
		return notice;
	}

	public void setNotice(String notice) {
		this.notice = notice;
	}

	public int getTitlebg() {
		return titlebg;
	}

	public void setTitlebg(int titlebg) {
		this.titlebg = titlebg;
	}

	public int getTitleColor() {
		return titleColor;
	}

	public void setTitleColor(int titleColor) {
		this.titleColor = titleColor;
	}

	public int getIndexBgColor() {
		return indexBgColor;
	}

	public void setIndexBgColor(int indexBgColor) {
		this.indexBgColor = indexBgColor;
	}

	public String getIndexTitle() {
		return indexTitle;
	}

	public void setIndexTitle(String indexTitle) {
		this.indexTitle = indexTitle;
	}

	public int getIndexTitlePic() {
		return indexTitlePic;
	}

	public void setIndexTitlePic(int indexTitlePic) {
		this.indexTitlePic = indexTitlePic;
	}

	public int getMorePic() {
		return morePic;
	}

	public void setMorePic(int morePic) {
		this.morePic = morePic;
	}

	public String getFenlie() {
		return fenlie;
	}

	public void setFenlie(String fenlie) {
		this.fenlie = fenlie;
	}

	public int getMoreColor() {
		return moreColor;
	}

	public void setMoreColor(int moreColor) {
		this.moreColor = moreColor;
	}
}

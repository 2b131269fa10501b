/*
 * AbsenceActivity fills headUrl, status, uid and uname from each studentlists object (headimg,
 * status, uid, name) and gives the list to CheckWorkGridViewAdapter. countStr and count are not
 * set there.
 */
package org.obmetor.app.Singleton;

/**
 * One child of the class: "0" as status means absent.
 */
public class Student {
	private String headUrl;
	/**
	 * The raw status string from the reply; optString makes a missing status an empty string.
	 */
	private String status;
	private String uid;
	private String uname;
	private String countStr;
	private int count;

	public String getHeadUrl() {
		return headUrl;
	}

	public void setHeadUrl(String headUrl) {
		this.headUrl = headUrl;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getUname() {
		return uname;
	}

	public void setUname(String uname) {
		this.uname = uname;
	}

	public String getCountStr() {
		return countStr;
	}

	public void setCountStr(String countStr) {
		this.countStr = countStr;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}
}

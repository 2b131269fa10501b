/*
 * One eagerly created instance with public fields and no synchronization. Login writes token,
 * classid and serverTime when the reply status is 1, and AbsenceActivity sends token and classid
 * as query parameters. Nothing shown here clears them.
 */
package org.obmetor.app.Singleton;

/**
 * The one session of the app. Login fills token, classid and serverTime; every other screen reads
 * them.
 */
public class User {
	private static final User user = new User();

	public String token;
	public String classid;
	/** The backend's time at login, in seconds. */
	public String serverTime;
	public int flag;
	/** The month last shown by the statistics screens, in ms; 0 when none was shown. */
	public long tjCurrTime;
	private long today;

	private User() {
	}

	public static User getUser() {
		return user;
	}

	/** The roll call's day in ms, 0 until CheckWork has loaded it. */
	public long getToday() {
		return today;
	}

	public void setToday(long today) {
		this.today = today;
	}
}

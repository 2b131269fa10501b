/*
 * Login and AbsenceActivity build their request URLs by concatenating onto this constant.
 */
package org.obmetor.app.Singleton;

public class BaseUrl {
	/** The backend folder; every endpoint name is appended to it. */
	public static final String BASE_URL = "http://app.kidsfeed.example/app_feed/";
}

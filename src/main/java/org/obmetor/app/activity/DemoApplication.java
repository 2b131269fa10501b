/*
 * instance is set in onCreate, which the platform runs before any activity, so getInstance is
 * non-null when screens call addActivity. activityList is a plain LinkedList touched from activity
 * callbacks on the main thread. Entries stay in it until exit() clears it.
 */
package org.obmetor.app.activity;

import android.app.Activity;
import android.app.Application;

import java.util.LinkedList;
import java.util.List;

/**
 * The application: it remembers the open screens so that exit() can close them all.
 */
public class DemoApplication extends Application {
	private static DemoApplication instance;
	private List<Activity> activityList = new LinkedList<Activity>();

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
	}

	public static DemoApplication getInstance() {
		return instance;
	}

	public void addActivity(Activity activity) {
		activityList.add(activity);
	}

	/** Finishes every remembered screen; the process goes on, so a screen just started stays. */
	public void exit() {
		for (Activity activity : activityList) {
			activity.finish();
		}
		activityList.clear();
	}
}

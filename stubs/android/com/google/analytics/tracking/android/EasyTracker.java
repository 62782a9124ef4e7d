/*
 * Stand-in for Google Analytics v3's EasyTracker (not served; analytics is not rebuilt): one
 * Tracker for the app that logs the hits and the activity starts and stops it is given.
 */
package com.google.analytics.tracking.android;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

public class EasyTracker extends Tracker {
	private static EasyTracker instance;

	public static synchronized EasyTracker getInstance(Context context) {
		if (instance == null) {
			instance = new EasyTracker();
		}
		return instance;
	}

	public void activityStart(Activity activity) {
		Log.i("Analytics", "start " + activity.getClass().getSimpleName());
	}

	public void activityStop(Activity activity) {
		Log.i("Analytics", "stop " + (activity == null ? null : activity.getClass().getSimpleName()));
	}
}

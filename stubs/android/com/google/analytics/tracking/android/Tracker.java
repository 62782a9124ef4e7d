/*
 * Stand-in for Google Analytics v3's Tracker (the library is not served, and analytics is a
 * service not rebuilt here): it keeps the fields set on it and logs each hit it is given.
 */
package com.google.analytics.tracking.android;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class Tracker {
	private final Map<String, String> fields = new HashMap<String, String>();

	public void set(String key, String value) {
		fields.put(key, value);
	}

	public void send(Map<String, String> hit) {
		Map<String, String> all = new HashMap<String, String>(fields);
		all.putAll(hit);
		Log.i("Analytics", "hit " + all);
	}
}

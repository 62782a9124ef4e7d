/*
 * Stand-in for Google Analytics v3's Fields (not served; analytics is not rebuilt): the hit
 * parameter names, spelled as the app's own code spells them.
 */
package com.google.analytics.tracking.android;

public class Fields {
	public static final String SCREEN_NAME = "&cd";
	public static final String HIT_TYPE = "&t";
	public static final String EVENT_CATEGORY = "&ec";
	public static final String EVENT_ACTION = "&ea";
	public static final String EVENT_LABEL = "&el";
}

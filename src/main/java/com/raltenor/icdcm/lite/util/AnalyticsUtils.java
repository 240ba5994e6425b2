package com.raltenor.icdcm.lite.util;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for an analytics service: each page view and event is written to the Android log and
 * sent nowhere.
 */
public class AnalyticsUtils {
	private static final String TAG = "AnalyticsUtils";

	private static AnalyticsUtils sInstance;

	public static AnalyticsUtils getInstance(Context context) {
		// One instance is shared by all callers and made on the first call. The context is not
		// kept.
		if (sInstance == null)
			sInstance = new AnalyticsUtils();
		return sInstance;
	}

	public void trackPageView(String path) {
		Log.d(TAG, "page view: " + path);
	}

	public void trackEvent(String category, String action, String label, int value) {
		// The value is only written to the log, with no range or check.
		Log.d(TAG, "event: " + category + " / " + action + " / " + label + " (" + value + ")");
	}
}

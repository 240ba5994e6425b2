/*
 * Tells the UI which layout path to take: Honeycomb or later, and Honeycomb or later on a large
 * screen.
 */
package com.raltenor.icdcm.lite.util;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;

public class UIUtils {

	public static boolean isHoneycomb() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
	}

	/**
	 * Honeycomb or later on a large or bigger screen.
	 */
	public static boolean isHoneycombTablet(Context context) {
		// The mask keeps only the screen-size bits of screenLayout, so both the large and the
		// extra-large sizes pass the comparison.
		return isHoneycomb() && (context.getResources().getConfiguration().screenLayout
				& Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}
}

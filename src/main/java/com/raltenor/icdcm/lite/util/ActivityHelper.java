package com.raltenor.icdcm.lite.util;

import android.app.ActionBar;
import android.app.Activity;
import android.graphics.drawable.ColorDrawable;

/**
 * Title and colour of the activity's action bar.
 */
public class ActivityHelper {

	private final Activity mActivity;

	public ActivityHelper(Activity activity) {
		mActivity = activity;
	}

	public void setActionBarTitle(CharSequence title) {
		// On every version this sets only the activity's title.
		mActivity.setTitle(title);
	}

	/**
	 * Paints the action bar where the platform has one (Honeycomb and later).
	 */
	public void setActionBarColor(int color) {
		if (!UIUtils.isHoneycomb())
			return;
		ActionBar actionBar = mActivity.getActionBar();
		// getActionBar returns null when the window has no action bar, and the colour is then
		// skipped.
		if (actionBar != null)
			actionBar.setBackgroundDrawable(new ColorDrawable(color));
	}
}

package com.raltenor.icdcm.lite.ui;

import android.support.v4.app.FragmentActivity;

import com.raltenor.icdcm.lite.util.ActivityHelper;

/**
 * Base of the app's activities, each with its action bar helper.
 */
public class BaseActivity extends FragmentActivity {

	/**
	 * One helper per activity, made with the activity and kept for its whole life.
	 */
	private final ActivityHelper mActivityHelper = new ActivityHelper(this);

	public ActivityHelper getActivityHelper() {
		return mActivityHelper;
	}
}

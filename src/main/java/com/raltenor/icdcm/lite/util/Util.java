/*
 * Reads and writes the app's settings in the default SharedPreferences, and each setter commits at
 * once. CheckInitSettings seeds the search and suggestion defaults a single time, using the
 * presence of FullSearch as the sign that seeding has already happened.
 */
package com.raltenor.icdcm.lite.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The app's stored settings, kept in its default SharedPreferences.
 */
public class Util {

	private static SharedPreferences getPreferences(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context);
	}

	/**
	 * Stores the defaults the database code reads, the first time only; later calls keep what the
	 * user has set.
	 */
	public static void CheckInitSettings(Context context) {
		// FullSearch stands for the whole set. Once it exists, none of the five defaults is
		// written again, even if another key is missing.
		if (getPreferences(context).contains("FullSearch"))
			return;
		// The two limits are stored as strings, not ints, so readers get "10" and must parse it.
		// commit writes synchronously, so the next read sees the values.
		getPreferences(context).edit()
				.putBoolean("FullSearch", true)
				.putBoolean("FullSuggest", true)
				.putString("SearchLimit", "10")
				.putString("SuggestLimit", "10")
				.putInt("SortICD", 0)
				.commit();
	}

	public static void setSharedBoolean(Context context, String key, boolean value) {
		getPreferences(context).edit().putBoolean(key, value).commit();
	}

	public static boolean getSharedBoolean(Context context, String key, boolean defaultValue) {
		return getPreferences(context).getBoolean(key, defaultValue);
	}

	public static void setSharedString(Context context, String key, String value) {
		getPreferences(context).edit().putString(key, value).commit();
	}

	public static String getSharedString(Context context, String key, String defaultValue) {
		return getPreferences(context).getString(key, defaultValue);
	}

	public static int getSharedInt(Context context, String key, int defaultValue) {
		return getPreferences(context).getInt(key, defaultValue);
	}
}

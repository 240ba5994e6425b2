/*
 * Checks DBManager against the bundled database: prefix search, lists shaped by condition, sort,
 * category and limits, look-ups, search suggestions, clearing behind a confirmation dialog,
 * updates through DBUpdate's thread, and an upgrade that keeps user data. AppTestBase resets the
 * static state and copies the database anew before each test, so settings, history and favourites
 * written in one test don't reach the next. The expected codes are rows of the bundled database.
 */
package com.raltenor.icdcm.lite.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteQueryBuilder;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.raltenor.icdcm.lite.AppTestBase;
import com.raltenor.icdcm.lite.R;
import com.raltenor.icdcm.lite.database.DBManager.SourceType;
import com.raltenor.icdcm.lite.util.Util;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

public class DBManagerTest extends AppTestBase {

	/**
	 * The suggestion projection. Column 1 is the code and column 3 the icon; suggest() reads them
	 * by position, so the order matters.
	 */
	private static final String[] SUGGESTION_COLUMNS = { "ICDKey AS _id", "ICDCode AS suggest_text_1",
			"ICDDescription AS suggest_text_2", "DetailMode AS suggest_icon_1", "ICDKey AS suggest_intent_data",
			"type AS suggest_intent_extra_data" };

	private List<String> codes(String condition, String sort, SourceType source, int category) {
		return codes(DBManager.GetICDList(context, condition, sort, source, category));
	}

	private static List<String> codes(List<ICD> list) {
		List<String> codes = new ArrayList<String>();
		for (ICD icd : list)
			codes.add(icd.ICDCode);
		return codes;
	}

	private List<String> search(String term, int category) {
		// The SQL from GetSearchSql runs as a Search-source list sorted by ICDKey, so matches come
		// back in key order, e.g. 401 and I10 before 401.0.
		return codes(DBManager.GetSearchSql(context, term, category), "ICDKey", SourceType.Search, category);
	}

	/** Each suggestion as code and icon resource. */
	private List<String> suggest(String typed, String[] projection) {
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		qb.setTables("ICD");
		// The typed text goes in as the only selection argument. The result is a MatrixCursor that
		// the method builds itself, not a database cursor.
		MatrixCursor cursor = DBManager.query(context, qb, null, projection, null, new String[] { typed }, "ICDKey");
		List<String> rows = new ArrayList<String>();
		// Icons come back as android.resource URIs. Cutting this prefix leaves the bare resource
		// id, which the tests compare with R.drawable values.
		String base = "android.resource://" + context.getPackageName() + "/";
		while (cursor.moveToNext())
			rows.add(cursor.getString(1) + " " + cursor.getString(3).replace(base, ""));
		return rows;
	}

	private int historyCount() {
		return DBManager.GetICDList(context, "history=1", null, SourceType.History, 0).size();
	}

	private int favoriteCount() {
		return DBManager.GetICDList(context, "favorite=1", null, SourceType.Favorites, 0).size();
	}

	@Test
	public void searchMatchesPrefixesWithinTheCategory() {
		// Category 0 takes every category. Category 10 keeps only the codes inside it, here I10
		// alone out of the five matches.
		assertEquals(List.of("401", "I10", "401.0", "401.1", "401.9"), search("hyperten", 0));
		assertEquals(List.of("I10"), search("hyperten", 10));
		// "Adult-onset diabetes" is 250.00's AKA, which only the full text holds
		assertEquals(List.of("250.00"), search("adult", 0));
		// With FullSearch off, "adult" no longer matches anything while "malignant" still finds
		// 401.0.
		Util.setSharedBoolean(context, "FullSearch", false);
		assertEquals(List.of(), search("adult", 0));
		assertEquals(List.of("401.0"), search("malignant", 0));
	}

	@Test
	public void listsFollowConditionSortCategoryAndLimits() {
		// With SortICD at 0 the top-level codes come in this order. Category 10 keeps E11 and I10
		// only.
		assertEquals(List.of("250", "401", "E11", "I10"), codes("parent=0", null, SourceType.Browse, 0));
		assertEquals(List.of("E11", "I10"), codes("parent=0", null, SourceType.Browse, 10));
		PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("SortICD", 1).commit();
		// SortICD 1 reorders the same four codes, but a sort passed in beats the setting and
		// restores the code order.
		assertEquals(List.of("250", "I10", "401", "E11"), codes("parent=0", null, SourceType.Browse, 0));
		assertEquals(List.of("250", "401", "E11", "I10"), codes("parent=0", "ICDCode", SourceType.Browse, 0));

		assertEquals(2, DBManager.GetICDList(context, "ICDKey=5", null, SourceType.Browse, 0).get(0).ICDLevel);
		// There are 14 rows in all. The History source stops at 10, and the Search source at the
		// SearchLimit setting, here 3.
		assertEquals(14, codes("1=1", null, SourceType.Browse, 0).size());
		assertEquals(10, codes("1=1", null, SourceType.History, 0).size());
		Util.setSharedString(context, "SearchLimit", "3");
		assertEquals(3, codes("1=1", null, SourceType.Search, 0).size());
	}

	@Test
	public void lookUpsFindSiblingsCodesAndDetailMode() {
		// Given a code, GetICDList returns that code's siblings, matched regardless of case. A
		// code missing from the database gives an empty list, not null.
		assertEquals(List.of("E11.6", "E11.8", "E11.9"), codes(DBManager.GetICDList(context, "e11.9")));
		assertEquals(List.of(), codes(DBManager.GetICDList(context, "V58.67")));
		assertEquals(4, DBManager.GetICD(context, "ICDCode='I10'").ICDKey);
		// With a working database a miss gives an ICD whose key is 0. Only without a database does
		// GetICD return null.
		assertEquals(0, DBManager.GetICD(context, "ICDCode='none'").ICDKey);
		assertTrue(DBManager.IsDetailMode(context, 1));
		assertFalse(DBManager.IsDetailMode(context, 5));
	}

	@Test
	public void suggestionsCarryTheIconOfTypeAndDetailMode() {
		// The icon depends on type and DetailMode: I10 and the 401.x rows carry the variants
		// ending in 3, E11 and E11.6 the plain ones.
		assertEquals(List.of("I10 " + R.drawable.tag3, "401.0 " + R.drawable.pencil3, "401.1 " + R.drawable.pencil3,
				"401.9 " + R.drawable.pencil3), suggest("i10", SUGGESTION_COLUMNS));
		List<String> e11 = suggest("e11", SUGGESTION_COLUMNS);
		assertEquals("E11 " + R.drawable.tag, e11.get(0));
		assertEquals("E11.6 " + R.drawable.pencil, e11.get(1));
		// A projection without the icon column makes query throw IllegalArgumentException.
		try {
			suggest("e11", new String[] { "ICDKey AS _id", "ICDCode AS suggest_text_1" });
			fail();
		} catch (IllegalArgumentException expected) {
		}
	}

	@Test
	public void settingsAreStoredOnceAndSteerSuggestions() {
		// The first call seeds the defaults, so SuggestLimit starts as the string "10".
		Util.CheckInitSettings(context);
		assertEquals("10", Util.getSharedString(context, "SuggestLimit", null));
		Util.setSharedString(context, "SuggestLimit", "1");
		// query checks the settings again and keeps the stored limit
		assertEquals(1, suggest("e11", SUGGESTION_COLUMNS).size());
		// FullSuggest keeps its seeded value of true.
		assertTrue(Util.getSharedBoolean(context, "FullSuggest", false));
	}

	@Test
	public void clearingAsksFirstWithTheDialog() {
		// The dialog needs an activity window to show in, so a bare Activity is built for it.
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		DBManager.SetRecent(context, 1);
		DBManager.SetFavorite(context, 1, 1);

		// With true, ClearHistory asks first. The negative button leaves the history row in place;
		// the positive one clears it only once the main looper has run the queued work.
		DBManager.ClearHistory(activity, true);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		assertEquals(1, historyCount());
		DBManager.ClearHistory(activity, true);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, historyCount());

		DBManager.ClearFavorites(activity, true);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		assertEquals(1, favoriteCount());
		// With false, the favourites go at once, with no dialog.
		DBManager.ClearFavorites(activity, false);
		assertEquals(0, favoriteCount());
	}

	@Test
	public void updatesRunThroughTheBackgroundThread() {
		ICD icd = DBManager.GetICD(context, "ICDKey=5");
		// Both updates are queued on the one DBUpdate thread and applied in order when
		// idleDbUpdates runs it. Favorite is set on the object before UpdateFavorite, so that call
		// stores the value the ICD carries.
		DBUpdate.Update(context, icd, DBUpdate.MSGType.UpdateHistory);
		icd.Favorite = 1;
		DBUpdate.Update(context, icd, DBUpdate.MSGType.UpdateFavorite);
		idleDbUpdates();
		assertEquals(1, historyCount());
		assertEquals(1, favoriteCount());

		// The two clear types still take an ICD, though here it only rides along with the message.
		DBUpdate.Update(context, icd, DBUpdate.MSGType.ClearHistory);
		DBUpdate.Update(context, icd, DBUpdate.MSGType.ClearFavorites);
		idleDbUpdates();
		assertEquals(0, historyCount());
		assertEquals(0, favoriteCount());
	}

	@Test
	public void upgradeKeepsFavouritesAndNotes() {
		ICD icd = DBManager.GetICD(context, "ICDKey=5");
		// Key 5 gets a favourite and a note with punctuation. Key 6 gets an empty note and a
		// history entry.
		DBManager.SetFavorite(context, 5, 1);
		DBManager.SetNotes(context, icd, 5, "recheck, fasting @ 8");
		DBManager.SetNotes(context, DBManager.GetICD(context, "ICDKey=6"), 6, "");
		DBManager.SetRecent(context, 6);

		DBManager.UpgradeDatabase(context);

		assertEquals(1, DBManager.GetICD(context, "ICDKey=5").Favorite);
		assertEquals("recheck, fasting @ 8", DBManager.GetICD(context, "ICDKey=5").Notes);
		// The prefix "rechec" finds 250.00, so its search text holds the restored note again.
		assertEquals(List.of("250.00"), search("rechec", 0));
		// the restored search texts keep the description and the DRG
		assertEquals(List.of("250.00", "250.01", "250.02"), search("mention", 0));
		assertEquals(List.of("250.00", "250.01", "250.02"), search("637", 0));
		// the copy is fresh: what was not backed up is gone
		assertEquals(0, historyCount());
	}
}

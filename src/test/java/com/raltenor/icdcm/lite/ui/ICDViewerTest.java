/*
 * Drives ICDViewerActivity under Robolectric: a launcher start, opening a list at a given code
 * through the extras, paging before Honeycomb, flipping the favourite, notes, sharing, code links
 * and the tablet title. A list reaches the viewer through ICDPass.ICDList, placed there before
 * launch, and the launcher start only queries the top-level codes when that list is null. Database
 * writes go through DBUpdate's thread, so every check on stored data follows idleDbUpdates.
 */
package com.raltenor.icdcm.lite.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.raltenor.icdcm.lite.AppTestBase;
import com.raltenor.icdcm.lite.R;
import com.raltenor.icdcm.lite.database.DBManager;
import com.raltenor.icdcm.lite.database.ICD;
import com.raltenor.icdcm.lite.phone.ICDViewerActivity;
import com.raltenor.icdcm.lite.util.ICDPass;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

public class ICDViewerTest extends AppTestBase {

	/** Opens the codes under a parent at one of them, with the extras the link handler sends. */
	private ICDViewerActivity openAt(int parent, int index) {
		// The list is placed in ICDPass before launch, so the activity pages through it instead of
		// querying the top-level codes.
		List<ICD> list = DBManager.GetICDList(context, "parent=" + parent, null, DBManager.SourceType.Browse, 0);
		ICDPass.ICDList = list;
		return launch(launcher().putExtra("ICDKey", list.get(index).ICDKey).putExtra("SelectedIndex", index)
				.putExtra("DetailMode", 1).putExtra("Title", list.get(index).ICDCode).putExtra("Type", 0));
	}

	private static ICDViewerFragment fragment(ICDViewerActivity activity) {
		return (ICDViewerFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_icdviewer);
	}

	/** The HTML of the web view on show. */
	private static String page(ICDViewerActivity activity) {
		// Only one of the three web views is visible at a time, and its last loaded data is the
		// page on show.
		for (int id : new int[] { R.id.webView1, R.id.webView2, R.id.webView3 }) {
			WebView view = (WebView) activity.findViewById(id);
			if (view.getVisibility() == View.VISIBLE)
				return shadowOf(view).getLastLoadData().data;
		}
		return null;
	}

	private static int actionBarColor(ICDViewerActivity activity) {
		// The platform's action bar container is found by its system id. Its background is read by
		// reflection, since setActionBarColor sets a ColorDrawable on it.
		int id = Resources.getSystem().getIdentifier("action_bar_container", "id", "android");
		View container = activity.getWindow().getDecorView().findViewById(id);
		return ((ColorDrawable) ReflectionHelpers.getField(container, "mBackground")).getColor();
	}

	private static void tap(View view, float xFraction) {
		// The touch lands at the given fraction of the width and a tenth of the height. Down and
		// up share the same point, so the pair is a tap, and idling the main looper runs whatever
		// the tap posted.
		float x = view.getWidth() * xFraction, y = view.getHeight() * 0.1f;
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_UP, x, y, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	private ICD stored(int key) {
		return DBManager.GetICD(context, "ICDKey=" + key);
	}

	@Test
	public void launcherShowsFirstTopLevelCodeAndRecordsHistory() {
		ICDViewerActivity activity = launch(launcher());

		assertEquals("250", text(activity, R.id.session_title));
		assertEquals("Diabetes mellitus", text(activity, R.id.session_subtitle));
		assertEquals("1 of 4", text(activity, R.id.lblPages));
		assertTrue(page(activity).contains("<h3>250</h3>"));
		// On a phone the activity title stays "ICD 9". The top-level list gets one action-bar
		// colour, and the list under parent 1 another.
		assertEquals("ICD 9", activity.getTitle());
		assertEquals(0xFFA4C639, actionBarColor(activity));
		// The viewed code is written as history, with a ViewDate, on the DBUpdate thread.
		idleDbUpdates();
		List<ICD> history = DBManager.GetICDList(context, "history=1 and ViewDate is not null", null,
				DBManager.SourceType.History, 0);
		assertEquals(1, history.size());
		assertEquals("250", history.get(0).ICDCode);
	}

	@Test
	public void extrasOpenTheListAtTheGivenCode() {
		ICDViewerActivity activity = openAt(1, 1);

		assertEquals("250.01", text(activity, R.id.session_title));
		assertEquals("2 of 3", text(activity, R.id.lblPages));
		// The ICD-10 field links to E10.9.htm and follows the link with its description, as
		// GetICDDescription builds it.
		assertTrue(page(activity).contains("E10.9.htm\">E10.9</a> Type 1 diabetes mellitus without complications"));
		assertEquals(0xFFCC0033, actionBarColor(activity));
	}

	/** A web view that, as on a device, may only be used on the UI thread. */
	@Implements(WebView.class)
	public static class UiThreadWebView extends ShadowWebView {
		@Override
		@Implementation
		protected void loadData(String data, String mimeType, String encoding) {
			// Any load made off the main looper fails, so a page prepared on a background thread
			// must be loaded back on the UI thread.
			if (Looper.myLooper() != Looper.getMainLooper())
				throw new IllegalStateException("WebView used off the UI thread");
			super.loadData(data, mimeType, encoding);
		}
	}

	@Test
	@Config(shadows = UiThreadWebView.class)
	public void beforeHoneycombTheButtonsPageWithWrapAround() {
		// SDK 10 makes UIUtils.isHoneycomb false. The activity then skips SetArguments, so the
		// fragment reads the extras itself, and the page buttons are used for paging.
		ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 10);
		// the next and previous pages are prepared on a background thread, as on a device
		ShadowPausedAsyncTask.overrideExecutor(task -> {
			// Each task runs on a real thread, and join waits for it to finish, so the test stays
			// in step while the work truly happens off the main looper.
			Thread thread = new Thread(task);
			thread.start();
			try {
				thread.join();
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		});
		ICDViewerActivity activity = openAt(1, 2);
		assertEquals("3 of 3", text(activity, R.id.lblPages));

		// Next on the last of three wraps around to the first.
		activity.findViewById(R.id.btn_next_page).performClick();
		assertEquals("1 of 3", text(activity, R.id.lblPages));
		assertEquals("250.00", text(activity, R.id.session_title));
		assertTrue(page(activity).contains("<h3>250.00</h3>"));

		activity.findViewById(R.id.btn_prev_page).performClick();
		// Back from the first wraps around to 250.02, then moves on to 250.01.
		activity.findViewById(R.id.btn_prev_page).performClick();
		assertEquals("2 of 3", text(activity, R.id.lblPages));
		assertTrue(page(activity).contains("<h3>250.01</h3>"));
		idleDbUpdates();
		// 250.02 was seen twice but makes one row, so history holds the three codes.
		assertEquals(3, DBManager.GetICDList(context, "history=1", null, DBManager.SourceType.History, 0).size());
	}

	@Test
	public void tappingTheHeaderOrStarFlipsTheFavourite() {
		ICDViewerActivity activity = launch(launcher());
		// heard keeps the key and the checked state that reach the listener.
		final int[] heard = new int[2];
		fragment(activity).setOnFavClickListener(new OnFavClickListener() {
			@Override
			public void onFavChecked(int ICDKey, boolean isChecked) {
				heard[0] = ICDKey;
				heard[1] = isChecked ? 1 : 0;
			}
		});
		View header = activity.findViewById(R.id.header_session);
		// At 0.3 of the width the tap falls outside the area handed to the star, so the favourite
		// stays 0.
		tap(header, 0.3f);
		idleDbUpdates();
		assertEquals(0, stored(1).Favorite);
		// the right part of the header, off the star itself
		tap(header, 0.65f);
		idleDbUpdates();

		// The stored favourite, the listener and the star all show the favourite as set.
		assertEquals(1, stored(1).Favorite);
		assertEquals(1, heard[0]);
		assertEquals(1, heard[1]);
		CompoundButton star = (CompoundButton) activity.findViewById(R.id.star_button);
		assertTrue(star.isChecked());

		// A direct click on the star clears the favourite again.
		star.performClick();
		idleDbUpdates();
		assertEquals(0, stored(1).Favorite);
		assertFalse(star.isChecked());
	}

	@Test
	public void notesAreSavedSearchableAndShownButNotOnCancel() {
		ICDViewerActivity activity = launch(launcher());
		shadowOf(activity).clickMenuItem(R.id.menu_notes);
		NotesDialog dialog = (NotesDialog) ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.EditText01)).setText("seen twice\nzoster");
		dialog.findViewById(R.id.btn_save).performClick();
		idleDbUpdates();

		// The newline typed into the notes is stored as <br>, and the page shows it in that form.
		assertEquals("seen twice<br>zoster", stored(1).Notes);
		assertTrue(page(activity).contains("seen twice<br>zoster"));
		// The note is part of the search text, so the prefix "zost" finds code 250.
		List<ICD> found = DBManager.GetICDList(context, DBManager.GetSearchSql(context, "zost", 0), null,
				DBManager.SourceType.Search, 0);
		assertEquals(1, found.size());
		assertEquals("250", found.get(0).ICDCode);

		shadowOf(activity).clickMenuItem(R.id.menu_notes);
		dialog = (NotesDialog) ShadowDialog.getLatestDialog();
		// Reopening the dialog turns the stored <br> back into a newline.
		assertEquals("seen twice\nzoster", ((EditText) dialog.findViewById(R.id.EditText01)).getText().toString());
		((EditText) dialog.findViewById(R.id.EditText01)).setText("other");
		// Cancel writes nothing, so the note is unchanged even after idling.
		dialog.findViewById(R.id.btn_cancel).performClick();
		idleDbUpdates();
		assertEquals("seen twice<br>zoster", stored(1).Notes);
	}

	@Test
	public void shareSendsTheCodeAsText() {
		ICDViewerActivity activity = launch(launcher());
		shadowOf(activity).clickMenuItem(R.id.menu_share);

		// Share starts a chooser around an ACTION_SEND intent. The subject is the code and
		// description, and the text is the plain-text page, which includes the field text checked
		// below.
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("250 Diabetes mellitus", send.getStringExtra(Intent.EXTRA_SUBJECT));
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("gestational diabetes (648.8)"));
	}

	@Test
	public void aCodeLinkOpensItsSiblingsAtThatCode() {
		ICDViewerActivity activity = openAt(2, 2);
		WebView view = (WebView) activity.findViewById(R.id.webView1);

		// The link's file name is read as a code. The viewer that opens shows that code's
		// siblings, here the four top-level codes, with I10 at index 3.
		assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "file:///android_asset/I10.htm"));
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(3, intent.getIntExtra("SelectedIndex", -1));
		assertEquals(4, intent.getIntExtra("ICDKey", -1));
		ICDViewerActivity opened = launch(intent);
		assertEquals("I10", text(opened, R.id.session_title));
		assertEquals("4 of 4", text(opened, R.id.lblPages));

		// V58.67 is not in the database, so the link is taken and no activity starts.
		assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "V58.67.htm"));
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	@Config(qualifiers = "large")
	public void aTabletShowsCodeAndDescriptionAsTitle() {
		ICDViewerActivity activity = launch(launcher());

		// On a large screen the title joins the code and description with a hyphen, and the
		// subtitle is left empty.
		assertEquals("250-Diabetes mellitus", text(activity, R.id.session_title));
		assertEquals("", text(activity, R.id.session_subtitle));
	}
}

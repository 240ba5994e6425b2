package com.raltenor.icdcm.lite;

import com.raltenor.icdcm.lite.phone.ICDViewerActivity;

import org.junit.Test;

/**
 * Starts the app in Robolectric as the launcher does and prints what the screen shows.
 * Run it with the README's start command; it is not part of the test suite.
 */
public class ShowScreen extends AppTestBase {

	@Test
	public void show() {
		// With the free space from AppTestBase the database is copied, so the first top-level code
		// is printed. With none, text() throws on the missing views.
		ICDViewerActivity activity = launch(launcher());
		System.out.println("\n=== " + activity.getTitle() + " ===");
		System.out.println(text(activity, R.id.session_title));
		System.out.println(text(activity, R.id.session_subtitle));
		System.out.println(text(activity, R.id.lblPages));
	}
}

package com.raltenor.icdcm.lite;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.HandlerThread;
import android.widget.TextView;

import com.raltenor.icdcm.lite.database.DBManager;
import com.raltenor.icdcm.lite.database.DBUpdate;
import com.raltenor.icdcm.lite.database.SQLiteDBHelper;
import com.raltenor.icdcm.lite.phone.ICDViewerActivity;
import com.raltenor.icdcm.lite.util.ICDPass;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

/**
 * A freshly installed app on a device with free internal space: the static state that outlives a
 * test is reset, and the bundled database is copied anew on first use.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	protected Context context;

	@Before
	public void installApp() {
		context = RuntimeEnvironment.getApplication();
		// These statics outlive a test's application. Clearing them makes the next test copy and
		// open the database anew.
		ReflectionHelpers.setStaticField(SQLiteDBHelper.class, "dbIsExist", false);
		ReflectionHelpers.setStaticField(SQLiteDBHelper.class, "DB_PATH", "");
		ReflectionHelpers.setStaticField(DBManager.class, "dbh", null);
		// Cleared so that the next Update starts a new thread.
		ReflectionHelpers.setStaticField(DBUpdate.class, "handlerThread", null);
		// Cleared so the viewer loads the top-level codes, as on a first launch.
		ICDPass.ICDList = null;
		// one million 4096-byte blocks free on /data
		ShadowStatFs.registerStats("/data", 2000000, 1000000, 1000000);
		// web views are filled at once rather than on a background thread
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	/** The Intent the launcher starts the app with. */
	protected Intent launcher() {
		return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClass(context, ICDViewerActivity.class);
	}

	/** Starts the viewer with the given Intent. */
	protected static ICDViewerActivity launch(Intent intent) {
		// setup() takes the activity through create, start and resume, so the screen is filled
		// when this returns.
		return Robolectric.buildActivity(ICDViewerActivity.class, intent).setup().get();
	}

	/** Waits until DBUpdate's background thread has applied what was handed to it. */
	protected static void idleDbUpdates() {
		// Throws NullPointerException if no Update has run in the test, since the thread is made
		// only then.
		HandlerThread thread = ReflectionHelpers.getStaticField(DBUpdate.class, "handlerThread");
		shadowOf(thread.getLooper()).idle();
	}

	protected static String text(ICDViewerActivity activity, int id) {
		return String.valueOf(((TextView) activity.findViewById(id)).getText());
	}
}

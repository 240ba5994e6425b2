/*
 * Checks where the bundled database is copied and what happens when there is no room. With no free
 * space, the viewer sets no layout, the helper's DBError appears in an alert, and the DBManager
 * calls return false, empty or null. With mounted external storage that has more free space, the
 * copy goes to the card rather than to the internal database path.
 */
package com.raltenor.icdcm.lite.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;

import com.raltenor.icdcm.lite.AppTestBase;
import com.raltenor.icdcm.lite.R;
import com.raltenor.icdcm.lite.database.DBManager.SourceType;
import com.raltenor.icdcm.lite.phone.ICDViewerActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;

public class SQLiteDBHelperTest extends AppTestBase {

	@Test
	public void noFreeSpaceShowsTheErrorAndTheJobsReturnNothing() {
		// Clearing the stats that AppTestBase registered leaves /data with no free space, so the
		// copy fails.
		ShadowStatFs.reset();
		ICDViewerActivity activity = launch(launcher());

		// An empty list makes the activity return before setContentView, so the header views never
		// exist.
		assertNull(activity.findViewById(R.id.session_title));
		assertTrue(DBManager.dbh.DBError.startsWith("No space available"));
		assertEquals(DBManager.dbh.DBError,
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertFalse(DBManager.ValidateDatabase(activity));
		assertEquals(0, DBManager.GetICDList(context, "1=1", null, SourceType.Browse, 0).size());
		assertNull(DBManager.GetICD(context, "ICDKey=1"));
		assertFalse(DBManager.IsDetailMode(context, 1));
	}

	@Test
	public void largerMountedExternalStorageTakesTheCopy() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File sdcard = Environment.getExternalStorageDirectory();
		// The card reports three million free blocks against the million on /data, so it takes the
		// copy.
		ShadowStatFs.registerStats(sdcard, 4000000, 3000000, 3000000);

		assertEquals(4, DBManager.GetICDList(context, "parent=0", null, SourceType.Browse, 0).size());
		assertTrue(new File(sdcard, "external_sd/icdcmfull/icdcm2011").exists());
		assertFalse(context.getDatabasePath("icdcm2011").exists());
	}
}

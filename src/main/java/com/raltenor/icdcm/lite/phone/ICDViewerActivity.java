package com.raltenor.icdcm.lite.phone;

import android.content.Intent;
import android.os.Bundle;

import com.raltenor.icdcm.lite.R;
import com.raltenor.icdcm.lite.database.DBManager;
import com.raltenor.icdcm.lite.ui.BaseActivity;
import com.raltenor.icdcm.lite.ui.ICDViewerFragment;
import com.raltenor.icdcm.lite.util.ICDPass;
import com.raltenor.icdcm.lite.util.UIUtils;

/**
 * Shows the codes of ICDPass.ICDList one at a time; started from the launcher, the top-level
 * codes.
 */
public class ICDViewerActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// A list left by the previous viewer is shown as it is. Only when none was handed over are
		// the top-level codes (parent=0) loaded.
		if (ICDPass.ICDList == null)
			ICDPass.ICDList = DBManager.GetICDList(this, "parent=0", null, DBManager.SourceType.Browse, 0);

		// With no database there is nothing to show, and the database's alert stays readable.
		if (ICDPass.ICDList.isEmpty())
			return;

		setContentView(R.layout.activity_icdviewer);

		// Before Honeycomb the fragment reads the Intent itself.
		if (UIUtils.isHoneycomb()) {
			Intent intent = getIntent();
			ICDViewerFragment fragment = (ICDViewerFragment) getSupportFragmentManager()
					.findFragmentById(R.id.fragment_icdviewer);
			// Extras the Intent lacks read as 0 or null. The launcher Intent carries none of them.
			fragment.SetArguments(intent.getIntExtra("ICDKey", 0), intent.getIntExtra("SelectedIndex", 0),
					intent.getIntExtra("DetailMode", 0), intent.getStringExtra("Title"),
					intent.getIntExtra("Type", 0), intent.getStringExtra("Condition"),
					intent.getStringExtra("Sort"));
		}
	}
}

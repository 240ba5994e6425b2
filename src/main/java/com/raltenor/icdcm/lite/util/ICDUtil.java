package com.raltenor.icdcm.lite.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.Html;

import com.raltenor.icdcm.lite.database.ICD;

public class ICDUtil {

	/**
	 * The code's page: code and description, then each non-empty field under its label. Field
	 * texts are HTML already; the ICD-10 code links to its own page as CODE.htm. With plainText
	 * the same page comes back as plain text.
	 */
	public static String GetICDDescription(boolean plainText, ICD icd, Context context) {
		StringBuilder page = new StringBuilder("<html><body>");
		page.append("<h3>").append(icd.ICDCode).append("</h3>");
		page.append("<p>").append(icd.ICDDescription).append("</p>");
		AddField(page, "Details", icd.ICDDetails);
		AddField(page, "Includes", icd.ICDInclude);
		// Both exclusion fields go under the same label, each in its own paragraph.
		AddField(page, "Excludes", icd.ICDExeclude);
		AddField(page, "Excludes", icd.ICDExeclude2);
		AddField(page, "Also known as", icd.ICDAKA);
		AddField(page, "Additional", icd.ICDAdd);
		// The row appears only when there is an ICD-10 code. Without a description it holds just
		// the link.
		if (!IsEmpty(icd.ICD10Code))
			AddField(page, "ICD-10", "<a href=\"" + icd.ICD10Code + ".htm\">" + icd.ICD10Code + "</a> "
					+ (IsEmpty(icd.ICD10Desc) ? "" : icd.ICD10Desc));
		AddField(page, "DRG", icd.ICDDRG);
		AddField(page, "Notes", icd.Notes);
		page.append("</body></html>");

		if (plainText)
			return Html.fromHtml(page.toString()).toString();
		return page.toString();
	}

	/**
	 * Sends the code as text to the app the user picks, with code and description as subject.
	 */
	public static void ShareICD(Activity activity, ICD icd) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		// The subject is the code and description joined by a space, e.g. "250 Diabetes mellitus".
		intent.putExtra(Intent.EXTRA_SUBJECT, icd.ICDCode + " " + icd.ICDDescription);
		// The shared text is the plain form of the page, so receiving apps get no HTML.
		intent.putExtra(Intent.EXTRA_TEXT, GetICDDescription(true, icd, activity));
		activity.startActivity(Intent.createChooser(intent, "Share"));
	}

	private static void AddField(StringBuilder page, String label, String value) {
		// Values go in as they are, so they must already be HTML. Null and empty values add
		// nothing.
		if (!IsEmpty(value))
			page.append("<p><b>").append(label).append(":</b> ").append(value).append("</p>");
	}

	private static boolean IsEmpty(String value) {
		return value == null || value.length() == 0;
	}
}

package com.raltenor.icdcm.lite.util;

import com.raltenor.icdcm.lite.database.ICD;

import java.util.List;

/**
 * Hands the list of codes to the next viewer, which reads it in place of a copy in its Intent.
 */
public class ICDPass {
	/**
	 * Static and shared by every viewer. It stays set until it is replaced, so a later launch
	 * shows the last list handed over.
	 */
	public static List<ICD> ICDList;
}

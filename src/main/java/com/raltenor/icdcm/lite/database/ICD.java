/*
 * Plain record of one code row whose public fields are read and written directly; DBMessage reads
 * ICDKey, Favorite and Notes from it. toString joins the code, description and details with single
 * spaces, and prints "null" for any unset string.
 */
package com.raltenor.icdcm.lite.database;

public class ICD {
	public int ICDKey;
	public int Parent;
	public int ICDLevel;
	public String ICDCode;
	public String ICDDescription;
	public String ICDDetails;
	public String ICDInclude;
	public String ICDExeclude;
	public String ICDExeclude2;
	public String ICDAdd;
	public String ICDAKA;
	public String ICDApp;
	public String ICDDRG;
	public int ICD10Rel;
	public String ICD10Code;
	public String ICD10Desc;
	public String ICD10Details;
	public int AllowSearch;
	public int type;
	public int category;
	public int Favorite;
	public int DetailMode;
	public int IsNew;
	public int Favorite_Order;
	public String Notes;

	@Override
	public String toString() {
		return this.ICDCode + " " + this.ICDDescription + " " + this.ICDDetails;
	}
}

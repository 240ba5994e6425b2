/*
 * Wraps the app's local SQLite ICD database in static methods that read ICD table rows into ICD
 * objects, set or clear the favorite, history and notes columns, and build full-text match
 * conditions on the ICDSearch table for in-app search and for search-suggestion cursors. Most
 * entry points first call ValidateDatabase, which opens the database through a lazily created
 * shared helper and shows the helper's error text in a dialog when one is set. Some methods build
 * a fresh SQLiteDBHelper instead of using the shared one. An upgrade runs in a fixed order:
 * favorites and notes are saved to shared preferences as comma-joined strings, the database is
 * deleted and reopened, and the saved values are written back by looking up each code.
 */
package com.raltenor.icdcm.lite.database;

import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.provider.BaseColumns;

import com.raltenor.icdcm.lite.R;
import com.raltenor.icdcm.lite.util.Util;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Vector;

public class DBManager {
	/**
	 * Tells GetICDList which kind of caller is asking, which decides the row limit it applies.
	 */
	public static enum SourceType
	   {
		Browse,Favorites,History,Search,Detail,AutoSuggest
	   };

	   /**
	    * Shared helper created on first use by initDBHelper; methods that build their own local
	    * helper do not touch it.
	    */
	   static SQLiteDBHelper dbh;
	
	/**
	 * Creates the helper only while the field is null, so the context from the first call is the
	 * one the shared helper keeps.
	 */
	private static void initDBHelper(Context context)
	{
		if (dbh==null)
		{
			dbh = new SQLiteDBHelper(context);
		}
	}
	   
   /**
    * The order is required: both backups must read the old database before CopyDatabase deletes
    * it, and both restores then write into the new one.
    */
   public static void UpgradeDatabase(Context context)
   {
	   BackupFavorites(context);
	   BackupNotes(context);
	   CopyDatabase(context);
	   RestoreFavorites(context);
	   RestoreNotes(context);
	   
   }
   
   /**
    * The local helper hides the static field, so the shared helper is not the one used for the
    * delete and reopen, and any exception is caught and ignored.
    */
   public static void CopyDatabase(Context context)
   {
	    SQLiteDBHelper dbh = new SQLiteDBHelper(context);
		SQLiteDatabase db ;
		try
		{
			dbh.deleteDatabase();
			// The delete comes first, so this open and immediate close acts on the database as it
			// stands after deletion.
			db = dbh.getReadableDatabase();
			db.close();
		}
		catch (  Exception ex)
		{
			if (dbh.DBError.length()>0)
			{
				
			}
		}  
   }
   /**
    * Saves the codes of favorite rows that have a non-null detailmode into the "backup_favorites"
    * preference for RestoreFavorites to read.
    */
   public static void BackupFavorites(Context pcontext)
   {
	    SQLiteDBHelper dbh = new SQLiteDBHelper(pcontext);
		SQLiteDatabase 	db = dbh.getReadableDatabase();
		 Cursor cursor = db.query("ICD",
                 new String[] { "ICDCode"}, "favorite=1 AND not  detailmode is null", null,
                 null, null, "", "");
		 
		 // The list starts with the placeholder "-1", so with favorites 250.00 and 401.9 the saved
		 // string is "-1,250.00,401.9".
		 String Favorites="-1";
		  
		 cursor.moveToFirst();
		 
		 while  (!cursor.isAfterLast()) 
		        {
			 		Favorites += "," + IsNull(cursor.getString(0))  ;
			 		
		        	cursor.moveToNext();
		        }
		 cursor.close();
		 db.close();
		 Util.setSharedString(pcontext, "backup_favorites", Favorites);
   }
   /**
    * Clears every favorite flag first, so after a restore the favorites are exactly the saved
    * codes that are still found in the database.
    */
   public static void RestoreFavorites(Context pcontext)
   {
	   	clearfavorites(pcontext) ;
	   	
		// When nothing was saved the default "-1" gives a one-element array, and the loop looks up
		// only the placeholder.
		String[] Favorites = Util.getSharedString(pcontext, "backup_favorites", "-1").split(",");
		
		for (int i=0;i<Favorites.length ;i++)
		{
			String ICDCode = Favorites[i] ;
			// sqlEscapeString wraps the code in single quotes and doubles any quote inside it, so
			// the code is compared as one string literal.
			ICD icd =  GetICD(pcontext, "ICDCode="+  DatabaseUtils.sqlEscapeString(ICDCode) +"  AND not  detailmode is null");
			
			// GetICD returns null only when validation fails or an exception occurs. When no row
			// matches it returns a fresh ICD into which no cursor values were copied.
			if (icd!=null)
				SetFavoriteEx(pcontext, icd.ICDKey , 1);
		}
	   
   }
   /**
    * Stores notes as "code@note" pairs separated by commas, starting with the placeholder pair
    * "-1@-1". The note is URI-encoded, so its own commas and '@' stay in it. RestoreNotes reads the
    * same format back.
    */
   public static void BackupNotes(Context pcontext)
   {
	   
	    System.out.println("backup notes");
	    SQLiteDBHelper dbh = new SQLiteDBHelper(pcontext);
		SQLiteDatabase 	db = dbh.getReadableDatabase();
		 Cursor cursor = db.query("ICD",
                 new String[] { "ICDCode","Notes"}, " not notes is null  AND not  detailmode is null", null,
                 null, null, "", "");
		 
		 // Starting with the "-1@-1" pair keeps every saved string in code@note form even when no
		 // row has a note.
		 String Notes="-1@-1";
		  
		 cursor.moveToFirst();
		 
		 while  (!cursor.isAfterLast()) 
		        {
			 		 
			 System.out.println("backup icd: " + IsNull(cursor.getString(0)) + " note: " + IsNull(cursor.getString(1)));
			 // Example: code 250.00 with note "a, b@c" adds ",250.00@a%2C%20b%40c", because
			 // Uri.encode escapes the comma, space and '@'.
			 Notes += "," + IsNull(cursor.getString(0))  + "@"  +Uri.encode(IsNull(cursor.getString(1)))   ;
			 		
		        	cursor.moveToNext();
		        }
		 cursor.close(); 
		 db.close();
		 Util.setSharedString(pcontext, "backup_notes", Notes);
   }
   /**
    * Clears all notes first, then restores each backed-up pair. An entry is split on ',' and then
    * on the first '@'. Element 0 is the code, and element 1 is the decoded note, which may be empty.
    */
   public static void RestoreNotes(Context pcontext)
   {
	   clearnotes(pcontext) ;
	   	
		// The value read here must be in the format BackupNotes writes, because each entry's
		// second element is read after the split.
		String NotesBackup = Util.getSharedString(pcontext, "backup_notes", "-1");
		
		System.out.println("restore all: " + NotesBackup);
		
		String[] Notes = NotesBackup.split(",");
		
		
		for (int i=0;i<Notes.length ;i++)
		{
			
			
			String dt = Notes[i] ;
			String[] arr = dt.split("@", 2);
			
			System.out.println("restore data: " + Notes[i] );
			String ICDCode =  arr[0];  
			// Uri.decode reverses the encoding from BackupNotes, so "%2C" becomes a comma again
			// inside the note.
			String notes =  Uri.decode(arr[1]);  
			
			ICD icd =  GetICD(pcontext, "ICDCode="+  DatabaseUtils.sqlEscapeString(ICDCode) +"  AND not  detailmode is null");
			
			
			 
			System.out.println("restore icd: " + ICDCode + " note: " + notes );
			if (icd!=null)
				SetNotesEx(pcontext, icd,icd.ICDKey,notes );
		}
	 
	   
   }
   /**
    * Sets Notes to NULL on every row that has one. The SimpleSearch and FullSearch text in
    * ICDSearch is left as it was.
    */
   private static void clearnotes(Context pcontext)
	{
		if (!ValidateDatabase(pcontext))
			return;
		SQLiteDBHelper dbh = new SQLiteDBHelper(pcontext);
		SQLiteDatabase db = dbh.getWritableDatabase();
		
	    ContentValues vals = new ContentValues();
	    vals.putNull("Notes");
	    db.update("ICD", vals, "not Notes is null", null);
	    
	    db.close();
	}
   
   /**
    * Writes the note to the ICD row and then rebuilds both search texts in ICDSearch from the
    * passed ICD's fields plus the note, so a search can find the note. It uses a fresh helper, and
    * any exception is ignored.
    */
   public static void SetNotesEx(Context context, ICD icd, int ICDKey, String Notes )
   {
	   
	   if (!ValidateDatabase(context))
			return;
	   
	   try{
	    SQLiteDBHelper dbh = new SQLiteDBHelper(context);
		SQLiteDatabase db = dbh.getWritableDatabase();
		
	    ContentValues vals = new ContentValues();
	    vals.put("Notes", Notes);
	    db.update("ICD", vals, "ICDKey=" + ICDKey, null);
	    
	    ContentValues valsSearch = new ContentValues();
	      
		valsSearch.put("SimpleSearch", icd.ICDCode+ " " + icd.ICDDescription +  " " + icd.ICDDetails + " " + Notes);
		valsSearch.put("FullSearch",icd.ICDCode+ " " + icd.ICDDescription +  " " + icd.ICDDetails+icd.ICD10Code+ " " + icd.ICD10Desc +  " " + icd.ICDAdd+" " + icd.ICDAKA+" " + icd.ICDApp+" " + icd.ICDDRG+ " " + Notes);
			
		   
		db.update("ICDSearch", valsSearch, "ICDKey=" +ICDKey, null);
		
		db.close();
	   
	   }catch (Exception ex)
		{
		}
   }
   
   /**
    * Condition is spliced into the query as a raw SQL where clause, so callers must quote any
    * literals inside it themselves.
    */
   public static ICD GetICD(Context pcontext, String Condition)
	{
	   
	    if (!ValidateDatabase(pcontext))
			return null;
	    ICD icd = null;
	    try
		{
	    	SQLiteDBHelper dbh = new SQLiteDBHelper(pcontext);
			SQLiteDatabase db = dbh.getReadableDatabase();
			
		
			
			  
			Cursor cursor = db.query("icd",new String[] { "ICDKey", "Parent", "ICDCode", "ICDDescription",
                  "ICDDetails", "ICDLevel", "ICDExeclude", "ICDAKA", "DetailMode",
                  "AllowSearch", "ICDInclude", "ICD10Code", "ICD10Desc", "ICD10Details",
                  "ICD10Rel", "Favorite", "type", "Notes", "New", "ICDApp", "ICDAdd", "ICDDRG" } , Condition,null, null, null, null, null);
			
			System.out.println(Condition);  
			
			// The object is created before the loop, so a query that matches no rows still returns
			// a non-null ICD with none of its fields read from the database.
			icd = new ICD();
					
			cursor.moveToFirst();
			
			// Every matching row overwrites the same object, so when several rows match, the last
			// row the cursor returns is the result.
			while  (!cursor.isAfterLast()) 
			        {
			 
				icd.ICDKey=cursor.getInt(0);
				icd.Parent=cursor.getInt(1);
				
				icd.ICDCode=IsNull( cursor.getString(2));
				
				icd.ICDDescription=IsNull( cursor.getString(3));
				icd.ICDDetails=IsNull( cursor.getString(4));
				
				icd.ICDLevel=cursor.getInt(5);
				
				 
				
				icd.ICDExeclude= IsNull(  cursor.getString(6));
				icd.ICDAKA= IsNull(  cursor.getString(7));
				icd.DetailMode=cursor.getInt(8);
				
				icd.AllowSearch=cursor.getInt(9);
				
				
				icd.ICDInclude= IsNull( cursor.getString(10));
				
				icd.ICD10Code= IsNull( cursor.getString(11));
				icd.ICD10Desc= IsNull( cursor.getString(12));
				icd.ICD10Details= IsNull( cursor.getString(13));
				
				icd.ICD10Rel= cursor.getInt(14);
				
				
				icd.Favorite=cursor.getInt(15);
				icd.type=cursor.getInt(16);
				icd.Notes= IsNull( cursor.getString(17));
				icd.IsNew=cursor.getInt(18);
				icd.ICDApp= IsNull( cursor.getString(19));
				icd.ICDAdd= IsNull( cursor.getString(20));
				icd.ICDDRG= IsNull( cursor.getString(21));
			
			
				
				cursor.moveToNext();
			        }
			
			
			
			cursor.close(); 
			db.close();
		
		}catch (Exception ex)
		{
			icd = null;
		}
		return icd;
	}
   /**
    * The key string goes into the where clause as written. A non-numeric key makes the update fail
    * instead of matching a row.
    */
   public static void SetFavorite(Context pcontext, String ICDKey, int flag)
	{
		if (!ValidateDatabase(pcontext))
			return;
		
		SQLiteDBHelper dbh = new SQLiteDBHelper(pcontext);
		SQLiteDatabase db = dbh.getWritableDatabase();
		
	    ContentValues vals = new ContentValues();
	    vals.put("favorite", flag);
	    db.update("ICD", vals, "ICDKey=" +ICDKey, null);
	    db.close();
	}
   /**
    * Converts the int key and delegates, so a fresh helper is used instead of the shared one.
    */
   public static void SetFavoriteEx(Context pcontext, int ICDKey, int flag )
   {
	   SetFavorite(pcontext,Integer.toString(ICDKey),flag);
   }

   /**
    * Same as SetNotesEx, but it uses the shared helper and finds the ICDSearch row with a MATCH on
    * ICDKey instead of equality. The FullSearch text also differs: it uses ICD10Details where
    * SetNotesEx uses ICD10Desc.
    */
   public static void SetNotes(Context pcontext, ICD icd, int ICDKey, String Notes)
	{
	   if (!ValidateDatabase(pcontext))
			return;
	   
	   try
		{
	    initDBHelper(pcontext);
		SQLiteDatabase db = dbh.getWritableDatabase();
		
	    ContentValues vals = new ContentValues();
	    vals.put("Notes", Notes);
	    db.update("ICD", vals, "ICDKey=" + ICDKey, null);
	    
	    ContentValues valsSearch = new ContentValues();
	      
		valsSearch.put("SimpleSearch", icd.ICDCode + " " + icd.ICDDescription+ " " + icd.ICDDetails+ " " + Notes );
		valsSearch.put("FullSearch", icd.ICDCode + " " + icd.ICDDescription+ " " + icd.ICDDetails+icd.ICD10Code+ " " + icd.ICD10Details+" " + icd.ICDAdd +" " + icd.ICDAKA+" " + icd.ICDApp+" " + icd.ICDDRG+ " " + Notes );
			
		    db.update("ICDSearch", valsSearch, "ICDKey match '" + ICDKey +"'", null);
		
	    db.close();
		
		}catch ( Exception ex)
		{
		} 
	    
	}
   
   
   /**
    * Returns true when at least one child row (Parent equal to ICDKey) has a nonzero DetailMode,
    * and false when there is none or an exception occurs.
    */
   public static boolean IsDetailMode(Context pcontext, int ICDKey)
	{
	   if (!ValidateDatabase(pcontext))
			return false;
		 boolean ret = false ;
		   
		   try
			{
		    initDBHelper(pcontext);
			SQLiteDatabase db = dbh.getReadableDatabase();
			 
	    // The limit "1" is enough because only the existence of a matching row matters.
	    Cursor cursor = db.query("icd",
                new String[] { "ICDKey"  }, "DetailMode<>0 and Parent=" + ICDKey, null,null, null,
                 null, "1");
	    
	 
	    
	    cursor.moveToFirst();
	    
	    // The body returns on its first pass, so this loop works as an if on whether the cursor
	    // has a row.
	    while  (!cursor.isAfterLast()) 
	    {
	    	 
	    	ret=true;
	    	cursor.close();
	    	db.close();
	   
	    	return ret;
	    }
	   
	    cursor.close();
	    
	    db.close();
	    
			
			}catch ( Exception ex)
			{
			} 
		   return ret;
		
	}
   /**
    * Returns true only when the database opens and the helper's DBError text is empty. Otherwise
    * it returns false, and when DBError has text it also shows that text in an alert with an Ok
    * button.
    */
   public static boolean ValidateDatabase(final Context context)
	{
		boolean ret = false;
		   
		   
		    try
			{
			    initDBHelper(context);
			    
			
			try {
				
				SQLiteDatabase db = dbh.getReadableDatabase();
				db.close();
				
			} catch (Exception e) {
				
				// A failed open with no error text returns false right away and shows no dialog.
				if (dbh.DBError.length() == 0) 
					return false;
			}
			
			// This is reached after a successful open or after a failed open that set error text,
			// so an error recorded by the helper is shown in either case.
			if (dbh.DBError.length() > 0) 
			{
				
				AlertDialog.Builder alertbox = new AlertDialog.Builder(context);
				alertbox.setMessage(dbh.DBError);
				 
				// add a neutral button to the alert box and assign a click listener
				alertbox.setNeutralButton("Ok",new DialogInterface.OnClickListener() {
				// click listener on the alert box
				public void onClick(DialogInterface arg0, int arg1) {
				}
				});


				// show it
				alertbox.show();
			    	
		    } else {
		    	
		    	ret = true;
		    	
		    }
		   
		
			    }catch (Exception ex)
			    {}
		   
		   
		   
		   return ret;
	}
/**
 * Builds a where clause of the form " icdkey in (-1,k1,k2 ) " from the keys of ICDSearch rows that
 * full-text-match the term as a prefix. The search flag chooses the preferences used: FullSearch
 * and SearchLimit for search, FullSuggest and SuggestLimit for suggestions.
 */
public static String GetSearchCondition(Context context, String SearchFor, boolean search, int type)
{
	
	// The leading -1 keeps the list valid SQL when no row matches. Example: matches 12 and 40 give
	// " icdkey in (-1,12,40 ) ", and no match gives " icdkey in (-1 ) ".
	String ret =" icdkey in (-1";
	
	
	initDBHelper(context);
	SQLiteDatabase db = dbh.getReadableDatabase();
	
	String condition;
	String limit;
	
	// double single quotes so the search text stays inside the match literal
	String term = SearchFor == null ? null : SearchFor.replace("'", "''");
	
	// Each preference picks between the shorter simplesearch text and the longer fullsearch text,
	// and both default to fullsearch. The trailing '*' makes "diab" also match "diabetes".
	if (search)
	{
		if (!Util.getSharedBoolean(context, "FullSearch",  true))
			condition = "  simplesearch match ('" + term + "*') ";
		else
			condition = "  fullsearch match ('" + term + "*')  ";
		
		// The preference string is passed as the LIMIT clause, so it must hold a number such as
		// the default "10".
		limit = Util.getSharedString(context,  "SearchLimit","10");
	}
	else
	{
		if (!Util.getSharedBoolean( context, "FullSuggest", true))
			condition = "  simplesearch match ('" + term + "*') ";
		else
			condition = "  fullsearch match ('" + term + "*')  ";
		
		limit = Util.getSharedString(context,  "SuggestLimit", "10");
	}
	
	// A type of 0 or less means any category, so no filter is added.
	if (type > 0)
		condition+=" and category=" + type  + " ";
	
	Cursor cursor = db.query("icdsearch",new String[] { "ICDKey" }, condition,null, null, null, null, limit);
	
	cursor.moveToFirst();
	while  (!cursor.isAfterLast()) 
	        {
	        			ret += "," + Integer.toString(cursor.getInt(0)) ;
	        	cursor.moveToNext();
	        }
	ret+=" ) ";
	
	cursor.close();
	db.close();
	
	return ret;
}
	
    
/**
 * Builds the search-suggestion cursor for the platform's SearchManager. It matches the typed text
 * from selectionArgs[0] through GetSearchCondition, queries the builder's tables with the caller's
 * projection, and copies the six suggestion columns into a MatrixCursor. The icon column is turned
 * into a resource URI.
 */
public static MatrixCursor query(Context context,
        SQLiteQueryBuilder qb, Uri uri, String[] projection, String selection,
        String[] selectionArgs, String sortOrder) {
	
	Util.CheckInitSettings(context);
    
	if (!ValidateDatabase(context))
		return null;
	// With this empty prefix the mapped column names are the same as the requested names.
	String tablesSuggestProjectionMap="";
	
	
	String Condition;
	// Only the first selection argument is read, so selectionArgs must be non-null and have at
	// least one element.
	String query = selectionArgs[0];
	
	if (!Util.getSharedBoolean(context,  "FullSuggest" , true))
		Condition = "   " +  GetSearchCondition( context,query,false,0)  + "   ";
	else
		Condition = "   " + GetSearchCondition( context,query,false,0)+ "  ";
		
	
	 
	String limitstr= Util.getSharedString(context,  "SuggestLimit", "10" ); 
	
	initDBHelper(context);
	SQLiteDatabase db = dbh.getReadableDatabase();
	
	Cursor dbResults = qb.query(db, projection, Condition, null, null, null,
			sortOrder,  limitstr);
	
	String[] requestedColumns = {BaseColumns._ID,
            SearchManager.SUGGEST_COLUMN_TEXT_1,SearchManager.SUGGEST_COLUMN_TEXT_2,SearchManager.SUGGEST_COLUMN_ICON_1,
            SearchManager.SUGGEST_COLUMN_INTENT_DATA,SearchManager.SUGGEST_COLUMN_INTENT_EXTRA_DATA};


    String[] queryMappedColumns = {tablesSuggestProjectionMap +  BaseColumns._ID,
            SearchManager.SUGGEST_COLUMN_TEXT_1,SearchManager.SUGGEST_COLUMN_TEXT_2,SearchManager.SUGGEST_COLUMN_ICON_1,
            SearchManager.SUGGEST_COLUMN_INTENT_DATA,SearchManager.SUGGEST_COLUMN_INTENT_EXTRA_DATA};
    
    
    MatrixCursor results = new MatrixCursor(requestedColumns);

    // Fails early with IllegalArgumentException when the projection did not return one of the six
    // expected columns, before any row is copied.
    for (int i = 0; i < queryMappedColumns.length; i += 1) {
        if (dbResults.getColumnIndex(queryMappedColumns[i]) == -1) {
            throw new IllegalArgumentException(
                "Internal error: requested column '" + queryMappedColumns[i] +
                "' was not returned from the database.");
        }
    }

    int row = 0;
    while (dbResults.moveToNext()) {
      Vector<String> columnValues = new Vector<String>();

      for (int i = 0; i < requestedColumns.length; i++) {
        
    	  // The query places the DetailMode value in the icon column and the row type in the
    	  // intent-extra-data column at index 5. Both are read as numbers to choose the icon.
    	  if (requestedColumns[i].compareTo(SearchManager.SUGGEST_COLUMN_ICON_1) == 0) {
    		  
    		String DetailMode = dbResults
	                .getString(dbResults.getColumnIndexOrThrow(queryMappedColumns[i]));
    		String Type = dbResults
	                .getString(dbResults.getColumnIndexOrThrow(queryMappedColumns[5]));
    		
    		System.out.println(DetailMode);
    		// Type 1 uses the tag icons and any other type uses the pencil icons. DetailMode 3
    		// picks the "3" variant, so type "1" with DetailMode "3" gives the tag3 resource URI.
    		// A null or non-numeric value makes parseInt throw.
    		if (Integer.parseInt(Type) == 1) {
				if (Integer.parseInt(DetailMode) != 3) {
					String flagUriStr = "android.resource://" + context.getPackageName() + "/" + R.drawable.tag;
		            columnValues.add(flagUriStr);
				} else {
					String flagUriStr = "android.resource://" + context.getPackageName() + "/" + R.drawable.tag3;
		            columnValues.add(flagUriStr);
				}
			}
    		else
    		{ 
    	 
				
				if (Integer.parseInt(DetailMode)  != 3) {
					String flagUriStr = "android.resource://" + context.getPackageName() + "/" + R.drawable.pencil;
		            columnValues.add(flagUriStr);
				} else {
					String flagUriStr = "android.resource://" + context.getPackageName() + "/" + R.drawable.pencil3;
		            columnValues.add(flagUriStr);
				}
			
			}
            
          
          
          
    		
        }
        else{
        // Every column other than the icon is copied as text without changes.
        String colValue = dbResults
          .getString(dbResults.getColumnIndexOrThrow(queryMappedColumns[i]));
        columnValues.add(colValue);
        }
      }
      results.addRow(columnValues);
      row++;
    }
   
    dbResults.close();
	db.close();
	
    return results;
}
/**
 * Resets the history flag and clears ViewDate on every row that SetRecent marked.
 */
private static void clearhistory(Context pcontext )
{
	
	
	if (ValidateDatabase(pcontext))
	{
	initDBHelper(pcontext);
	SQLiteDatabase db = dbh.getWritableDatabase();
    
    ContentValues vals = new ContentValues();
    vals.putNull("ViewDate");
    vals.put("history", 0);
    db.update("ICD", vals, "history=1", null);
    db.close();

	}
}
/**
 * With the dialog, clearing happens only in the Yes callback, after this method has returned. The
 * dialog is not cancelable, so it closes only through Yes or No.
 */
public static void ClearHistory(final Context pcontext, boolean showdialog)
{
	if (showdialog)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(pcontext);
		
		builder.setMessage("Are you sure you want to clear history?")
		 .setCancelable(false).setPositiveButton("Yes",
					new DialogInterface.OnClickListener() {
				 public void onClick(DialogInterface dialog, int id) {
					 
					 clearhistory(pcontext );
		 			}
		 			}).setNegativeButton("No", new DialogInterface.OnClickListener() {
		 				public void onClick(DialogInterface dialog, int id) {
		 					dialog.cancel();
		 				}
		 			});
		 			AlertDialog alert = builder.create();
		 			alert.show();
	}
	else
	{
		clearhistory(pcontext);
	}
	
}
/**
 * Sets favorite to 0 on every favorite row. RestoreFavorites calls this before writing the saved
 * codes back.
 */
private static void clearfavorites(Context pcontext)
{
	if (ValidateDatabase(pcontext))
	{
		initDBHelper(pcontext);
		SQLiteDatabase db = dbh.getWritableDatabase();
		
	    ContentValues vals = new ContentValues();
	    vals.put("favorite", 0);
	    db.update("ICD", vals, "favorite=1", null);
	    db.close();
	}
}
/**
 * Works like ClearHistory: with showdialog the clear waits for a Yes tap, and without it the clear
 * runs at once.
 */
public static void ClearFavorites(final Context pcontext, boolean showdialog)
{
	
	if (showdialog)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(pcontext);
		
		builder.setMessage("Are you sure you want to clear favorites?")
		       .setCancelable(false).setPositiveButton("Yes",
					new DialogInterface.OnClickListener() {
				 public void onClick(DialogInterface dialog, int id) {
					 
					clearfavorites(pcontext);
				}
				}).setNegativeButton("No", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});
		 			AlertDialog alert = builder.create();
		 			alert.show();
	}else
	{
		clearfavorites(pcontext);
	}
}
/**
 * Returns the key-list condition for in-app search by calling GetSearchCondition with search set
 * to true, so the SearchLimit and FullSearch preferences apply, together with the given category
 * filter.
 */
public static String GetSearchSql(Context context, String term, int category)
{
	 
	 String sql;
	 
	 if (!Util.getSharedBoolean( context, "FullSearch", true))
		 sql = "   " +  GetSearchCondition( context,term,true,category)  + "   ";
	 else
		 sql= "  " +  GetSearchCondition( context,term,true,category)  + "   ";
	 System.out.println("sql:" + sql);
	 return sql;
	 
}
/**
 * Looks up the Parent of the row with this code and lists every row under that parent, which is
 * the code and its siblings, with the Browse limit of 1000. If no row has the code, the condition
 * becomes "parent=-1".
 */
public static List<ICD> GetICDList(Context context, String ICDCode) {
	if (!ValidateDatabase(context))
		return new ArrayList<ICD>();
	
	try{
		initDBHelper(context);
		SQLiteDatabase db = dbh.getReadableDatabase();
		
    // The code is bound as a selection argument, so quotes in it need no escaping here, unlike the
    // concatenated conditions elsewhere.
    Cursor cursor = db.query("ICD",
            new String[] { "Parent" }, "icdcode=?", new String[] { ICDCode },
             null, null, null, "");
    int parentkey = -1; 
    
     
    cursor.moveToFirst();
    
    while  (!cursor.isAfterLast()) 
    {
    	 
    	// When several rows share the code, the parent of the last row the cursor returns is used.
    	parentkey = cursor.getInt(0);
    	cursor.moveToNext();
    }
    cursor.close();
	db.close();
	
	return GetICDList(context, "parent="+ parentkey ,null, SourceType.Browse,0);
	
	}catch (Exception ex)
	{
		return new ArrayList<ICD>();
	} 
    
}
/**
 * Runs a raw where clause against the ICD table and maps each row into a new ICD. It returns an
 * empty list when validation fails or the query throws.
 */
public static List<ICD> GetICDList(Context context, String condition, String sort, SourceType source, int category) {
	if (!ValidateDatabase(context))
		return new ArrayList<ICD>();
    
	List<ICD> icds;
	
	try{
		initDBHelper(context);
		SQLiteDatabase db = dbh.getReadableDatabase();
		
     // Appending to the condition assumes it is a complete boolean expression. A parenthesised
     // OR-condition from a caller keeps its meaning under the added AND.
     if (category > 0)
    	 condition += " and category=" +category;
		
    int SortICD=Util.getSharedInt(context, "SortICD",0);
        
    // A sort order passed by the caller always wins. Otherwise a positive SortICD setting orders
    // rows by description.
    if (SortICD > 0 && sort ==null )
        	
         sort="ICDDescription";
    
    String limit ;
    
    // Search and AutoSuggest both read SearchLimit, History is fixed at 10 rows, and every other
    // source, including Browse, gets 1000.
    if (source == SourceType.Search)
    	limit = Util.getSharedString(context, "SearchLimit" , "10");
     else if (source == SourceType.AutoSuggest)
    	limit = Util.getSharedString(context, "SearchLimit" , "10");
     else if (source == SourceType.History)
    	limit = "10";
     else 
     	limit = "1000";
    
    String table;
    
    // Every branch here selects the icd table, so the source does not change which table is
    // queried.
    if  (source==SourceType.AutoSuggest ||  source==SourceType.Search)
		 table = "icd";
	else
	{
		if (condition.indexOf(" match ")> 0 && source !=SourceType.Detail ) 
			 table = "icd";
		else
			 table = "icd";
	}

    System.out.println("before query");

    // The reads below go by position, so any change here must keep the indexes in line with them.
    Cursor cursor = db.query(table,
                 new String[] { "ICDKey","Parent",  "ICDCode","ICDDescription","ICDDetails",
                                 "ICDLevel","ICDExeclude","ICDAKA","DetailMode","AllowSearch",
                                 "ICDInclude","ICD10Code","ICD10Desc","ICD10Details","ICD10Rel",
                                 "Favorite","type","ICDExeclude2","ICDApp","ICDAdd","ICDDRG","Notes","category","New"
                               }, condition,null, null, null, sort, limit);
    
    System.out.println("after query");
    icds = new ArrayList<ICD>();
    
    cursor.moveToFirst();
    
    while  (!cursor.isAfterLast()) 
            {
    	 
    	ICD icd =new ICD();
    	
    	icd.ICDKey=cursor.getInt(0);
    	icd.Parent=cursor.getInt(1);
    	icd.ICDCode=IsNull( cursor.getString(2));
    	icd.ICDDescription=IsNull( cursor.getString(3));
    	icd.ICDDetails=IsNull( cursor.getString(4));
    	icd.ICDLevel=cursor.getInt(5);
    	icd.ICDExeclude=IsNull(cursor.getString(6));
    	icd.ICDAKA= IsNull( cursor.getString(7));
    	icd.DetailMode=cursor.getInt(8);
    	icd.AllowSearch=cursor.getInt(9);
    	icd.ICDInclude= IsNull( cursor.getString(10) );
    	icd.ICD10Code= IsNull( cursor.getString(11) );
    	icd.ICD10Desc= IsNull( cursor.getString(12) );
    	icd.ICD10Details= IsNull( cursor.getString(13) );
    	icd.ICD10Rel= cursor.getInt(14) ;
    	icd.Favorite=cursor.getInt(15);
    	icd.type=cursor.getInt(16);
    	icd.ICDExeclude2= IsNull( cursor.getString(17) );
    	icd.ICDApp= IsNull( cursor.getString(18) );
    	icd.ICDAdd= IsNull( cursor.getString(19) );
    	icd.ICDDRG= IsNull( cursor.getString(20) );
    	icd.Notes= IsNull( cursor.getString(21) );
    	icd.category=cursor.getInt(22);
    	icd.IsNew=cursor.getInt(23);
    	
    	icds.add(icd);
    	
    	cursor.moveToNext();
            }
    
    cursor.close();
	db.close();
	
	return icds;
	
	}catch (Exception ex)
	{
		System.out.println("exception:" + ex.getMessage());
		return new ArrayList<ICD>();
	} 
    
}
/**
 * Marks the row as viewed. The timestamp format sorts as text in time order, so ViewDate can order
 * history directly, and clearhistory reverses both values.
 */
public static void SetRecent(Context pcontext, int ICDKey)
{
	if (ValidateDatabase(pcontext))
	{
	
	initDBHelper(pcontext);
	SQLiteDatabase db = dbh.getWritableDatabase();
	
    ContentValues vals = new ContentValues();
    
    SimpleDateFormat dateFormat = new SimpleDateFormat(
            "yyyy-MM-dd HH:mm:ss");
               //get current date time with Date()
    	Date date = new Date();
    	
    
	 
    vals.put("ViewDate",dateFormat.format(date));
    vals.put("history", 1);
    db.update("ICD", vals, "ICDKey=" + ICDKey, null);
    
    db.close();
	}
}
/**
 * Same update as the String-key overload, but it uses the shared helper instead of a fresh one.
 */
public static void SetFavorite(Context pcontext, int ICDKey, int flag)
{
	if (ValidateDatabase(pcontext))
	{
		initDBHelper(pcontext);
		SQLiteDatabase db = dbh.getWritableDatabase();
		
	    ContentValues vals = new ContentValues();
	    vals.put("favorite", flag);
	    db.update("ICD", vals, "ICDKey=" +ICDKey, null);
	    db.close();
	   
	}
}

	/**
	 * Turns null text columns into "", so the ICD fields and the joined search and backup strings
	 * never hold null or the word "null".
	 */
	private static String IsNull(String value)
	  {
	    
	      if (value == null)
	          return "";
	      return value;
	      
	  }
}

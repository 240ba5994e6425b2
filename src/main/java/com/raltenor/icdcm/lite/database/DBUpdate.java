package com.raltenor.icdcm.lite.database;

import android.content.Context;
import android.os.HandlerThread;

/**
 * Runs database updates off the UI thread, one after another on a single background thread.
 */
public class DBUpdate {

	public enum MSGType {
		UpdateHistory, UpdateFavorite, UpdateNotes, ClearHistory, ClearFavorites
	}

	private static HandlerThread handlerThread;

	/**
	 * Hands the ICD to a DBMessage of the given type, started on first use.
	 */
	public static void Update(Context context, ICD icd, MSGType type) {
		// The thread is made on first use and never stopped. Every later call posts to its one
		// looper, so updates are applied one at a time in the order they were handed in.
		if (handlerThread == null) {
			handlerThread = new HandlerThread("DBUpdate");
			handlerThread.start();
		}
		DBMessage handler = new DBMessage(handlerThread.getLooper(), context, type);
		handler.sendMessage(handler.obtainMessage(0, icd));
	}
}

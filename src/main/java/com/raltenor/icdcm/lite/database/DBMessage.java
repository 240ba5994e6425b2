package com.raltenor.icdcm.lite.database;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Handler that applies one kind of database update, fixed at construction, to the ICD carried in
 * each message's obj.
 */
class DBMessage extends Handler {

	private Context context;
	private DBUpdate.MSGType msgtype;

	public DBMessage(Looper looper, Context mcontext, DBUpdate.MSGType type) {
		super(looper);
		this.context = mcontext;
		this.msgtype = type;
	}

	@Override
	public void handleMessage(Message msg) {
		com.raltenor.icdcm.lite.database.ICD action;
		// A null message falls back to a blank ICD, so the update runs with key 0 and null notes.
		if (msg != null) {
			action = (com.raltenor.icdcm.lite.database.ICD) msg.obj;
		} else {
			action = new com.raltenor.icdcm.lite.database.ICD();

		}

		switch (msgtype) {
		case UpdateHistory:
			DBManager.SetRecent(this.context, action.ICDKey);
			break;
		case UpdateFavorite:
			DBManager.SetFavorite(this.context, action.ICDKey, action.Favorite);
			break;
		case UpdateNotes:
			DBManager.SetNotes(this.context, action, action.ICDKey, action.Notes);
			break;
		case ClearHistory:
			DBManager.ClearHistory(this.context, false);
			break;
		case ClearFavorites:
			DBManager.ClearFavorites(this.context, false);
			break;
		default:
			break;
		}
	}

}

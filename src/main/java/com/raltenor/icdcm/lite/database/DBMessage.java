/*
 * Handler that runs one DBManager call per message on the looper it was built with. The MSGType
 * fixed at construction picks the call, not the message. The ICD in msg.obj supplies the key,
 * favorite value or notes.
 */
package com.raltenor.icdcm.lite.database;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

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
		ICD icd;
		if (msg != null) {
			// msg.obj must hold an ICD. A null message yields a blank ICD whose ICDKey and
			// Favorite are 0 and whose Notes is null.
			icd = (ICD) msg.obj;
		} else {
			icd = new ICD();

		}

		switch (msgtype) {
		case UpdateHistory:
			DBManager.SetRecent(this.context, icd.ICDKey);
			break;
		case UpdateFavorite:
			DBManager.SetFavorite(this.context, icd.ICDKey, icd.Favorite);
			break;
		case UpdateNotes:
			DBManager.SetNotes(this.context, icd, icd.ICDKey, icd.Notes);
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

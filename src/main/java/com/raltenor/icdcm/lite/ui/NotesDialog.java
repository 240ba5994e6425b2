/*
 * A dialog for editing a notes string: onCreate puts notes into the text field, Save hands the
 * edited text to the ReadyListener and closes, and Cancel closes without calling it.
 */
package com.raltenor.icdcm.lite.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.raltenor.icdcm.lite.R;

/**
 * Single-line notes editor; the text shown comes from the public notes field, which must be set
 * before show().
 */
public class NotesDialog extends Dialog {
	
	/**
	 * Read only in onCreate, which Dialog runs on the first show, so changes made after that are
	 * not displayed.
	 */
	public String notes;
	private ReadyListener readyListener;
	
	public interface ReadyListener {
		public void ready(String notes);
	}
	
	public NotesDialog(Context context, String notes, ReadyListener readyListener) {
		super(context);
		this.notes = notes;
		this.readyListener = readyListener;
	}

    EditText etNotes;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.notes_dialog);
        setTitle("Enter your Notes ");

        Button buttonOK = (Button) findViewById(R.id.btn_save);
        buttonOK.setOnClickListener(new OKListener());
        Button buttonNo = (Button) findViewById(R.id.btn_cancel);
        buttonNo.setOnClickListener(new NoListener());

        etNotes = (EditText) findViewById(R.id.EditText01);
        etNotes.setText(notes);
    }

	private class OKListener implements android.view.View.OnClickListener {
		@Override
		public void onClick(View v) {
			// The listener receives the text before the dialog closes; readyListener must not be
			// null.
			readyListener.ready(String.valueOf(etNotes.getText()));
			NotesDialog.this.dismiss();
		}
		}    

	private class NoListener implements android.view.View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Cancel leaves notes and the listener untouched.
			NotesDialog.this.dismiss();
		}
		}    

}

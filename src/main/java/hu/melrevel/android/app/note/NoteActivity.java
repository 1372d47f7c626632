/*
 * Shows and edits the free-text note for the record id passed in as the "retId" extra, loading the
 * stored text from DbHelper when created. Saving from the action bar replaces the stored note with
 * the edited text, while leaving through back or the home button stores nothing. Every exit
 * returns result code 1 with the same "search" and "retId" extras it received, so the caller can
 * restore its search and find the record.
 */
package hu.melrevel.android.app.note;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;

import hu.melrevel.android.app.database.DbHelper;
import hu.melrevel.teri.R;

public class NoteActivity extends Activity {
	/**
	 * Both values are copied from the launching intent in onCreate and sent back unchanged in the
	 * result, and either is null if the caller left that extra out.
	 */
	private String search;
	private String retId;
	
	private void sendResult() {
		Intent resultIntent = new Intent();
		resultIntent.putExtra("search", search);
		resultIntent.putExtra("retId", retId);
		setResult(RESULT_FIRST_USER, resultIntent);
		finish();
	}
	
	@Override
	public void onBackPressed() {
		sendResult();
		super.onBackPressed();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_note);
		
		retId = getIntent().getStringExtra("retId");
		search = getIntent().getStringExtra("search");

		EditText text = (EditText) findViewById(R.id.noteText);
		String note = DbHelper.getInstance(this).getNote(retId);
		// A record with no stored note shows an empty editor instead of setting null text.
		if (note == null) {
			note = "";
		}
		text.setText(note);
		
		if (getActionBar() != null) {
			getActionBar().setDisplayHomeAsUpEnabled(true);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_note, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
	    switch (item.getItemId()) {
	        case R.id.action_save:
						// Deleting before inserting keeps this path to one note per record id, and
						// an empty editor still inserts an empty note.
						DbHelper.getInstance(this).deleteNoteByRetId(retId);

						EditText editText = (EditText) findViewById(R.id.noteText);
						
						DbHelper.getInstance(this).insertNote(retId, editText.getText().toString());

						Intent resultIntent = new Intent();
						resultIntent.putExtra("search", search);
						resultIntent.putExtra("retId", retId);
						setResult(RESULT_FIRST_USER, resultIntent);

	        	finish();
	            return true;
					case android.R.id.home:
						sendResult();
						return true;
	        default:
	            return super.onOptionsItemSelected(item);
	    }
	}

}

/*
 * Shows the layer settings layout and hands a result back to its caller on back or Up. The result
 * passes through the caller's "id" and "search" extras and reports whether a reload-base-map
 * broadcast arrived while this activity was resumed.
 */
package hu.melrevel.android.module.map.settings;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.MenuItem;

import app.map.LayoutIds;

public class LayerSettingsActivity extends Activity {

    private BroadcastReceiver reloadReceiver;
    private String itemId;
	private String searchText;
	/**
	 * Set from the broadcast extra by the receiver registered in onResume, and returned by
	 * returnResult.
	 */
	private Boolean reloadBaseMap = false;

	/**
	 * Always returns RESULT_FIRST_USER with action "reloadMap", then finishes the activity.
	 */
	private boolean returnResult(){
		Intent returnIntent = new Intent();
		returnIntent.putExtra("action", "reloadMap");
		returnIntent.putExtra("search", searchText);
		returnIntent.putExtra("id", itemId);	
		returnIntent.putExtra("reloadBaseMap", reloadBaseMap);		
		setResult(RESULT_FIRST_USER, returnIntent);
		super.finish();
		return true;
	}

    @Override
    public void onBackPressed() {
        // The result has to be set before super.onBackPressed finishes the activity, or the caller
        // would not receive it.
        returnResult();
        super.onBackPressed();
    }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(LayoutIds.LAYER_SETTINGS);

		itemId = getIntent().getStringExtra("id");
		searchText = getIntent().getStringExtra("search");

		if (this.getActionBar() != null) {
			this.getActionBar().setDisplayHomeAsUpEnabled(true);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		super.onOptionsItemSelected(item);

		switch (item.getItemId()) {
		case android.R.id.home:
            // The Up button takes the same path as back, so the result is returned either way.
            onBackPressed();
			break;
		default:
			break;
		}
		return true;
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (reloadReceiver != null) {
			unregisterReceiver(reloadReceiver);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
        IntentFilter filter = new IntentFilter("android.intent.action.reloadBaseMap");

        // A new receiver is created on every resume and unregistered in onPause, so broadcasts are
        // recorded only while the activity is in front.
        reloadReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
				reloadBaseMap = intent.getBooleanExtra("reloadBaseMap", false);
			}
        };

        registerReceiver(reloadReceiver, filter);
	}
}

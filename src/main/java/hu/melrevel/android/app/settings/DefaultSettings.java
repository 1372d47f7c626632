/*
 * Shows the default preference screen and, while it is visible, listens for preference changes. A
 * change to "defaultAllForestDetailsKey" sends a broadcast with action
 * "android.intent.action.refreshGrid" and a true "refreshGrid" extra so that receivers can redraw
 * their grid.
 */
package hu.melrevel.android.app.settings;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;

import hu.melrevel.teri.R;

public class DefaultSettings extends PreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener {
	SharedPreferences preferences;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		addPreferencesFromResource(R.xml.default_preferences);
		preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
	}
	
	/**
	 * Registering in onResume and unregistering in onPause means broadcasts are sent only for
	 * changes made while this screen is in front.
	 */
	@Override
	public void onPause() {
		super.onPause();
		preferences.unregisterOnSharedPreferenceChangeListener(this);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		preferences.registerOnSharedPreferenceChangeListener(this);		
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {

		if ("defaultAllForestDetailsKey".equals(key)) {
			Intent intent = new Intent("android.intent.action.refreshGrid").putExtra("refreshGrid", true);
			getActivity().sendBroadcast(intent);
		}
	}

}

/*
 * Shows the map preferences and keeps the summaries of four text fields (WMS host, WMS port,
 * default zoom and measurement number) equal to their stored values, falling back to string
 * resources. Two listeners share the preferences. The anonymous preferenceListener refreshes the
 * summary of whichever of those keys changed. The fragment itself broadcasts a reload-base-map
 * intent on any change. Both are unregistered in onPause and registered again in onResume.
 */
package hu.melrevel.android.module.map.settings;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;

import app.map.StringIds;
import app.map.StyleIds;

public class MapSettings extends PreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener {

    private SharedPreferences preferences;
    private SharedPreferences.OnSharedPreferenceChangeListener preferenceListener;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(StyleIds.MAP_PREFERENCES);

        preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());

        // update summary strings according to the current values
        String value = preferences.getString("wmsHost", getString(StringIds.WMS_HOST));
        // When a key has never been stored, the string resource default is shown as its summary.
        EditTextPreference pref = (EditTextPreference) findPreference("wmsHost");
        pref.setSummary(value);

        value = preferences.getString("wmsPort", getString(StringIds.WMS_PORT));
        pref = (EditTextPreference) findPreference("wmsPort");
        pref.setSummary(value);

        value = preferences.getString("defaultZoomKey", getString(StringIds.DEFAULT_ZOOM));
        pref = (EditTextPreference) findPreference("defaultZoomKey");
        pref.setSummary(value);

        value = preferences.getString("measurementNumberKey", getString(StringIds.MEASUREMENT_NUMBER));
        pref = (EditTextPreference) findPreference("measurementNumberKey");
        pref.setSummary(value);

        preferenceListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
            public void onSharedPreferenceChanged(SharedPreferences sharedPrefs, String key) {
                Preference pref = null;
                String value;
                // Keys other than the four text fields return early and leave every summary alone.
                // They still reach the fragment's own broadcasting listener.
                switch (key) {
                    case "wmsHost":
                        pref = findPreference("wmsHost");
                        value = sharedPrefs.getString("wmsHost", getString(StringIds.WMS_HOST));
                        break;
                    case "wmsPort":
                        pref = findPreference("wmsPort");
                        value = sharedPrefs.getString("wmsPort", getString(StringIds.WMS_PORT));
                        break;
                    case "defaultZoomKey":
                        pref = findPreference("defaultZoomKey");
                        value = preferences.getString("defaultZoomKey", getString(StringIds.DEFAULT_ZOOM));
                        break;
                    case "measurementNumberKey":
                        pref = findPreference("measurementNumberKey");
                        value = preferences.getString("measurementNumberKey", getString(StringIds.MEASUREMENT_NUMBER));
                        break;
                    default:
                        return;
                }
                pref.setSummary(value);
            }
        };

        preferences.registerOnSharedPreferenceChangeListener(preferenceListener);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Both listeners are removed together, so summary updates and broadcasts happen only while
		// the fragment is resumed.
		preferences.unregisterOnSharedPreferenceChangeListener(this);
		preferences.unregisterOnSharedPreferenceChangeListener(preferenceListener);
	}

	@Override
	public void onResume() {
		super.onResume();
		preferences.registerOnSharedPreferenceChangeListener(this);
		preferences.registerOnSharedPreferenceChangeListener(preferenceListener);
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Any preference change triggers this, including keys the summary switch ignores. It uses
        // the same action and extra that LayerSettings broadcasts.
        Intent intent = new Intent("android.intent.action.reloadBaseMap")
                .putExtra("reloadBaseMap", true);
        getActivity().sendBroadcast(intent);
	}
}

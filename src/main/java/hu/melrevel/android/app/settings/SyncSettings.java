/*
 * Shows the sync preferences, keeps the summaries of the server host and port entries equal to
 * their stored values, and rewrites the password after the user enters it. onCreate fills both
 * summaries from shared preferences, falling back to the default host and port string resources.
 * It then registers one listener and keeps it in a field so that onDestroy can unregister that
 * same instance. The listener repeats the summary update on every host or port change and stores
 * the result of AppStorage.md5 on the entered password back under the same key.
 */
package hu.melrevel.android.app.settings;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;

import app.util.AppStorage;

import hu.melrevel.teri.R;

public class SyncSettings extends PreferenceFragment { 
	private SharedPreferences preferences;
	public static String docDownloadKey = "docDownloadKey";
	private SharedPreferences.OnSharedPreferenceChangeListener listener;
    /**
     * Starts false, so the user's own edit flips it to true and gets rewritten, and the rewrite's
     * notification flips it back to false.
     */
    private boolean passwordVisible = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Load the sync preference definitions from the XML file
		addPreferencesFromResource(R.xml.sync_preferences);
		
		// Get the shared preferences
		preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
		
		// Set the server host summary according to the given preferences
		String summary = preferences.getString("serverHost", getString(R.string.default_host));
		// A fresh install with nothing stored shows the default host resource as the summary, not
		// an empty line.
		EditTextPreference serverPreference = (EditTextPreference) findPreference("serverHost");
	    serverPreference.setSummary(summary);
	    
	    // Same as above for server port
	    summary = preferences.getString("serverPort", getString(R.string.default_port));
	    EditTextPreference serverPort = (EditTextPreference) findPreference("serverPort");
	    serverPort.setSummary(summary);
		
	    // If the preferences change the preference summary must be changed accordingly (and the password encoded)
		listener = new SharedPreferences.OnSharedPreferenceChangeListener() {
			@Override
			public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
				String newSummary;
				Preference changedPreference;

				// Any key other than the three cases below is ignored.
				switch (key) {
					case "serverHost":
						newSummary = sharedPreferences.getString("serverHost", getString(R.string.default_host));
						changedPreference = findPreference("serverHost");

						// Set the new summary defined above to the right EditTextPreference
						changedPreference.setSummary(newSummary);
						break;

					case "serverPort":
						newSummary = sharedPreferences.getString("serverPort", getString(R.string.default_port));
						changedPreference = findPreference("serverPort");

						// Set the new summary defined above to the right EditTextPreference
						changedPreference.setSummary(newSummary);
						break;

					case "password":
                        // Toggled on every change so that the write below does not get processed again
                        passwordVisible = !passwordVisible;
                        if (passwordVisible) {
                            // get the user provided password
                            String pass = sharedPreferences.getString("password", "");

                            // encode it and store it back to the preferences
                            SharedPreferences.Editor editor = sharedPreferences.edit();
                            // Worked trace: the user enters a password, the flag goes from false
                            // to true and the value is replaced here; the replacement notifies
                            // this listener again with "password", the flag goes back to false and
                            // nothing more is written.
                            editor.putString("password", AppStorage.md5(pass));
                            editor.apply();
                        }
				}
			}
		};
		
		preferences.registerOnSharedPreferenceChangeListener(listener);
	}
	
	@Override
	public void onDestroy() {
		// When the fragment is destroyed we stop listening on preference changes
		super.onDestroy();
		
		if (listener != null) {
			preferences.unregisterOnSharedPreferenceChangeListener(listener);
		}
	}
}

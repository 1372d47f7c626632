/*
 * Application subclass that publishes its own instance and default shared preferences, records
 * each start time, checks a stored licence date against the clock, and runs one-time work when the
 * version code changes. getInstance and prefs are set only in onCreate, so the static helpers here
 * depend on it having run.
 */
package hu.melrevel.android.app;

import android.app.Application;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import hu.melrevel.android.app.database.AppUtils;
import hu.melrevel.android.app.login.UnlockActivity;
import hu.melrevel.map.interfaces.Factory;
import hu.melrevel.teri.R;

import java.util.Date;

public class App extends Application {

	private static App instance;
	public SharedPreferences prefs;

	public static boolean isLicenseValid() {
		long licencDate = getInstance().prefs.getLong("licenszdatum", 0);
		long lastRun = getInstance().prefs.getLong("last_run_time", 0);
		long now = new Date().getTime();
		// Valid only while the stored licence date is still ahead and the clock is not behind the
		// last recorded start; a missing date reads as 0 and fails.
		return licencDate > now && now >= lastRun;
	}

  public static String getAreaTypeName() {
	  return App.getInstance().getResources().getString(R.string.foldterulet_tipus);
  }

	public static App getInstance() {
		return instance;
	}

	public void updateLastRunTime() {
		prefs.edit().putLong("last_run_time", new Date().getTime()).commit();
	}

	@Override
	public void onCreate() {
		super.onCreate();
		
		PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean(UnlockActivity.lockKey, true).apply();
		
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		instance = this;

		updateLastRunTime();

		String lastVersion = prefs.getString("key_version_code", "");
		String currentVersion = AppUtils.getVersionCode(this);
		
		// A first launch counts as a change, because the stored code defaults to an empty string.
		if (!currentVersion.equals(lastVersion)) {			
			Factory.getPoiUtil(getApplicationContext(), true);	
			prefs.edit().putString("key_version_code", currentVersion).apply();			
			prefs.edit().remove("first_use_"+lastVersion).commit();
			prefs.edit().putBoolean("first_use_"+currentVersion, true).commit();
		}
	}
}

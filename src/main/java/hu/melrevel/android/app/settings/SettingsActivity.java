package hu.melrevel.android.app.settings;

import android.app.Activity;
import android.os.Bundle;

import hu.melrevel.teri.R;

/**
 * Beállítások: az általános (DefaultSettings) és a szinkronizációs (SyncSettings) beállítások.
 */
public class SettingsActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
    }
}

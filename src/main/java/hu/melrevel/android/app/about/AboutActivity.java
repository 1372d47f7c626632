package hu.melrevel.android.app.about;

import android.app.Activity;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import hu.melrevel.android.app.App;
import hu.melrevel.android.app.database.AppUtils;
import hu.melrevel.teri.R;

import java.text.DateFormat;
import java.util.Date;

/**
 * Névjegy: verzió, felhasználó és a licenc lejárata.
 */
public class AboutActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);

        ((TextView) findViewById(R.id.version)).setText(AppUtils.getVersionName(this));
        ((TextView) findViewById(R.id.userFullName)).setText(App.getInstance().prefs.getString("userFullName", ""));
        long licenseDate = App.getInstance().prefs.getLong("licenszdatum", 0);
        ((TextView) findViewById(R.id.licenseDate)).setText(getString(R.string.licenseDate) + DateFormat.getDateInstance().format(new Date(licenseDate)));

        getActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}

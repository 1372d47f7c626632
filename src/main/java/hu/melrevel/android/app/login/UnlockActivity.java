/*
 * Lock screen that shows the stored user name and asks for the password again. The typed password
 * is run through AppStorage.md5 and compared with the digest LoginActivity saved under the same
 * key. A match clears lockKey and finishes with RESULT_OK; otherwise a toast reports failure. The
 * unlock menu item instead sends the user to LoginActivity for a full reactivation.
 */
package hu.melrevel.android.app.login;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import app.util.AppStorage;

import hu.melrevel.android.app.about.AboutActivity;
import hu.melrevel.teri.R;

public class UnlockActivity extends Activity
{

    /**
     * Preference key for the locked flag; it is cleared here on a correct password and by both
     * login paths in LoginActivity.
     */
    public static String lockKey = "key_lock";

    private SharedPreferences preferences;



    /**
     * activity lezárás
     *
     * @param resultCode
     */
    private void finishWithResult(int resultCode)
    {
        Intent returnIntent = new Intent();
        setResult(resultCode, returnIntent);
        finish();
    }

    @Override
    public void onBackPressed()
    {
        finishWithResult(RESULT_CANCELED);
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_unlock);

        // This is the same default preferences file LoginActivity writes, which is how the user
        // name and password digest reach this screen.
        preferences = PreferenceManager.getDefaultSharedPreferences(this);

        ((TextView) findViewById(R.id.userName)).setText(preferences.getString("userName", ""));



        getActionBar().hide();

    }
    
    public void onNevjegyClick(View view)
    {
        // go to about
        Intent intent = new Intent(this, AboutActivity.class);
        intent.putExtra("search", "");
        startActivity(intent);
        // ---
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.action_about:
                // go to about
                Intent intent = new Intent(this, AboutActivity.class);
                intent.putExtra("search", "");
                startActivity(intent);
                // ---
                break;
            case R.id.action_unlock:
                // Starting LoginActivity and finishing this one replaces the lock screen with a
                // fresh login rather than stacking the two.
                startActivity(new Intent(this, LoginActivity.class));
                finish();
                break;
            case android.R.id.home:
                finishWithResult(RESULT_CANCELED);
                return true;
            default:
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    public void onUnlockClick(View view)
    {
        String password = ((EditText) findViewById(R.id.password)).getText().toString();

        String md5 = preferences.getString("password", "");
        String encrypted = AppStorage.md5(password);

        // Only digests are compared; the plain password is never read back from preferences.
        if (encrypted.equals(md5))
        {
            preferences.edit().putBoolean(lockKey, false).commit();

            finishWithResult(RESULT_OK);
            return;
        }

        Toast.makeText(this, R.string.unsuccessUnlock, Toast.LENGTH_LONG).show();
    }
}

/*
 * Activates the app, either offline for the fixed demo account or through a checkLogin request to
 * the server. The host, port, user name, password digest and HTTPS flag are written to the default
 * shared preferences before the request starts. A background thread sends the request and parses
 * the JSON reply, then hands control back to the UI thread. On success the local database tables
 * and picture files are wiped, the activation flag is set and the lock flag is cleared before
 * finishing with RESULT_OK. On any failure the saved credentials are blanked and the error message
 * is shown in a toast.
 */
package hu.melrevel.android.app.login;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.Toast;

import app.util.AppStorage;

import hu.melrevel.android.app.App;
import hu.melrevel.android.app.about.AboutActivity;
import hu.melrevel.android.app.database.DbHelper;
import hu.melrevel.android.app.database.ServerRequests;
import hu.melrevel.android.app.database.SyncOperation;
import hu.melrevel.teri.R;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends Activity
{

    /**
     * Preference key for the activated flag; both login paths set it to true together with
     * clearing UnlockActivity.lockKey.
     */
    public static String activateKey = "key_activate";

    /**
     * Default shared preferences, obtained in onCreate; every handler here relies on onCreate
     * having run first.
     */
    private SharedPreferences preferences;

    /**
     * Host and port fields are kept because onCreate prefills them from the last saved values, so
     * a failed attempt, which blanks those values, leaves them empty on the next start.
     */
    private EditText serverHostInput;

    private EditText serverPortInput;

    

    /**
     * activity lezárás
     *
     * @param resultCode
     */
    private void finishWithResult(int resultCode)
    {
        // An empty intent is returned with the code, so the caller gets a result although no data
        // is passed back.
        Intent returnIntent = new Intent();
        setResult(resultCode, returnIntent);
        finish();
    }

    /**
     * Click handler wired from the layout; every input is read here on the UI thread before any
     * work starts.
     */
    public void onActivationClick(View button)
    {
        EditText userNameInput = (EditText) findViewById(R.id.userName);
        EditText passwordInput = (EditText) findViewById(R.id.password);

        final String serverHost = serverHostInput.getText().toString();
        final String serverPort = serverPortInput.getText().toString();
        final String userName = userNameInput.getText().toString();
        final String password = passwordInput.getText().toString();

        Switch httpsSwitch = (Switch)findViewById(R.id.https);

        final boolean httpsKey = httpsSwitch.isChecked();

        // demo login, no server check; license valid for 3 days
        if ("teri_demo".equals(userName) && "DEMO_PASSWORD_PLACEHOLDER".equals(password)) // demo kód
        {
            // The demo path writes the user name and flags directly, never contacts the server and
            // never clears the database, so data from an earlier activation is kept.
            preferences.edit().putString("userName", userName).apply();
            preferences.edit().putBoolean(activateKey, true).commit();
            preferences.edit().putBoolean(UnlockActivity.lockKey, false).commit();

            preferences.edit().putBoolean("licenszcheck", true).commit();
            long datum = new Date().getTime();
            // Expiry is now plus 259200000 ms, that is 3 × 24 × 3600 × 1000, so a login at time t
            // stores t + 3 days; it is written through App.getInstance().prefs rather than the
            // preferences field.
            App.getInstance().prefs.edit().putLong("licenszdatum", datum+259200000).commit();
            finishWithResult(RESULT_OK);
            return;
        }
        // The demo check comes first, so the demo account works with host and port left empty;
        // every other login needs all four text fields non-empty, while the HTTPS switch has no
        // requirement.
        if ("".equals(serverHost) || "".equals(serverPort) || "".equals(userName) ||

                "".equals(password))
        {
            Toast.makeText(this, R.string.allFieldRequire, Toast.LENGTH_LONG).show();
            return;
        }
        preferences.edit().putString("serverHost", serverHost).apply();
        preferences.edit().putString("serverPort", serverPort).apply();
        preferences.edit().putString("userName", userName).apply();
        // Only the AppStorage.md5 digest of the password is kept; UnlockActivity compares its own
        // digest of the typed password against this value.
        preferences.edit().putString("password", AppStorage.md5(password)).apply();
        preferences.edit().putBoolean("httpsKey", httpsKey).apply();




        // The network call runs on a separate thread, and every UI or result change is posted back
        // with runOnUiThread.
        Thread t = new Thread()
        {
            public void run()
            {
                try
                {
                    
                    
                    String resultJson = ServerRequests.sendWithParam(LoginActivity.this, "checkLogin", SyncOperation.CHECK_LOGIN, "checkLogin");
                    JSONObject result;
                    try
                    {
                        result = new JSONObject(resultJson);
                    }
                    catch (JSONException e)
                    {
                        // A reply that is not valid JSON is reported with the generic connection
                        // error text instead of the parser message.
                        throw new JSONException(getResources().getString(R.string.connectionError));
                    }

                    // license info
                    ServerRequests.saveLicenseInfo(result);
                    // --------------

                    // save user info
                    ServerRequests.saveUserInfo(result);
                    // --------------

                    String successCode;
                    // License and user info are saved from any parsable reply before successCode
                    // is checked, so they are stored even when activation then fails.
                    try
                    {
                        successCode = result.getString("successCode");
                    }
                    catch (JSONException e)
                    {
                        // Without successCode, the server's errorCode text becomes the message; if
                        // errorCode is also missing, that getString throws its own JSONException,
                        // which the outer catch shows the same way.
                        throw new JSONException(result.getString("errorCode"));
                    }

                    // Any successCode other than the exact string success counts as a failed
                    // activation.
                    if (!"success".equals(successCode))
                    {
                        throw new Exception(getResources().getString(R.string.activateFaliure));
                    }

                    runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            // adatbázis tartalom kitakarítás
                            DbHelper.getInstance(LoginActivity.this).clearPolygons();
                            // Local data from any previous account is wiped on the UI thread
                            // before the activation flag is set, so RESULT_OK is only returned
                            // after the wipe has finished.
                            DbHelper.getInstance(LoginActivity.this).truncateSheets();
                            DbHelper.getInstance(LoginActivity.this).clearOrganisations();
                            DbHelper.getInstance(LoginActivity.this).deleteAllNotes();
                            DbHelper.getInstance(LoginActivity.this).deleteAllFtb();
                            DbHelper.getInstance(LoginActivity.this).deletePictureFiles();
                            DbHelper.getInstance(LoginActivity.this).deleteAllSheets();
                            DbHelper.getInstance(LoginActivity.this).clearFafajEntities();
                            // -------------------
                            
                            preferences.edit().putBoolean(activateKey, true).commit();
                            preferences.edit().putBoolean(UnlockActivity.lockKey, false).commit();
                            finishWithResult(RESULT_OK);
                        }
                    });
                }
                catch (final Exception e)
                {
                    runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            // The failure path blanks host, port, user name and password, so the
                            // next onCreate shows empty fields; the httpsKey value is left as it
                            // was.
                            preferences.edit().putString("serverHost", "").apply();
                            preferences.edit().putString("serverPort", "").apply();
                            preferences.edit().putString("userName", "").apply();
                            preferences.edit().putString("password", "").apply();
                            Toast.makeText(LoginActivity.this, e.getMessage(), Toast.LENGTH_LONG).show();
                        }
                    });
                }
            }
        };

        t.start();
    }

    @Override
    public void onBackPressed()
    {
        // Back finishes with RESULT_CANCELED, so the caller can tell that no activation happened.
        finishWithResult(RESULT_CANCELED);
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        
        
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        preferences = PreferenceManager.getDefaultSharedPreferences(this);

        serverHostInput = (EditText) findViewById(R.id.serverHost);
        serverPortInput = (EditText) findViewById(R.id.serverPort);

        // Only host and port are prefilled; user name and password are always typed fresh.
        serverHostInput.setText(preferences.getString("serverHost", ""));
        serverPortInput.setText(preferences.getString("serverPort", ""));

        getActionBar().hide();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_login, menu);

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Layout click handler that opens AboutActivity with an empty search extra, the same as the
     * about menu item.
     */
    public void onNevjegyClick(View view)
    {
        // go to about
        Intent intent = new Intent(this, AboutActivity.class);
        intent.putExtra("search", "");
        startActivity(intent);
        // ---
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Handle item selection
        switch (item.getItemId())
        {
            case R.id.action_about:
                // go to about
                Intent intent = new Intent(this, AboutActivity.class);
                intent.putExtra("search", "");
                startActivity(intent);
                // ---

                return super.onOptionsItemSelected(item);
            // Home acts like back and ends with RESULT_CANCELED.
            case android.R.id.home:
                finishWithResult(RESULT_CANCELED);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}

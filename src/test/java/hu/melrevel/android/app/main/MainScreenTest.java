/*
 * Drives the main screen and the screens it opens through Robolectric, building each activity by
 * hand and passing intents and results between them inside the test. Gate state (activation, lock
 * and licence date) lives in the default shared preferences. Tests write it with commit() before
 * an activity is built, so the activity reads it when it is created. Started activities are popped
 * with nextStarted and rebuilt from the popped intent. Their results are fed back into
 * MainActivity between pause() and resume(). Area and organisation rows go straight into the
 * DbHelper singleton through addArea and addOrganisation before the screen is set up.
 */
package hu.melrevel.android.app.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.preference.EditTextPreference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import app.util.AppStorage;
import hu.melrevel.android.app.about.AboutActivity;
import hu.melrevel.android.app.database.AppUtils;
import hu.melrevel.android.app.database.DbHelper;
import hu.melrevel.android.app.login.LoginActivity;
import hu.melrevel.android.app.login.UnlockActivity;
import hu.melrevel.android.app.model.Organisation;
import hu.melrevel.android.app.settings.SettingsActivity;
import hu.melrevel.teri.Databases;
import hu.melrevel.teri.R;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** J1 start with its gates, J2 demo activation, J3 unlock, J4 about, J5 area list, J6 organisation filter, J10 settings. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    /**
     * Default preferences of the test application; every gate and display value the tests set or
     * check goes through this object.
     */
    private SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        // Reset comes before any DbHelper use, because addArea and addOrganisation write through
        // the DbHelper singleton.
        Databases.reset();
        prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        // Granted before any activity is built, so the location and storage permissions are
        // already held when the screens start.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /**
     * Puts the stored state past all three gates: activated, not locked, and a licence date
     * 86,400,000 ms (24 hours) ahead of now. commit() writes synchronously, so the values are in
     * place when the caller builds the activity.
     */
    private void passGates() {
        prefs.edit().putBoolean(LoginActivity.activateKey, true).putBoolean(UnlockActivity.lockKey, false)
                .putLong("licenszdatum", System.currentTimeMillis() + 86400000L).commit();
    }

    /**
     * Pops the next intent the activity started and asserts its target class. If nothing was
     * started, getNextStartedActivity gives null and getComponent throws NullPointerException, so
     * a missing start also fails the test. Each call consumes one intent, so a later null means no
     * further start.
     */
    private Intent nextStarted(Activity activity, Class<?> expected) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(expected.getName(), next.getComponent().getClassName());
        return next;
    }

    /**
     * Inserts one area through AppUtils.parseAreaInfo, varying only the identifier, name, centre
     * latitude and organisation list. Centre longitude is fixed at 19.0, the bounding box is all
     * zero, the geometry is empty and retid is "R" plus the identifier. orgs is a
     * semicolon-delimited list such as ";O1;O2;", so one area can belong to several organisations.
     */
    private void addArea(String azok, String name, double lat, String orgs) throws Exception {
        DbHelper.getInstance(RuntimeEnvironment.getApplication()).insertPolygon(AppUtils.parseAreaInfo(new JSONObject()
                .put("azok", azok).put("nev", name).put("terulet", "2").put("kerulet", "1").put("minLat", "0").put("minLon", "0")
                .put("maxLat", "0").put("maxLon", "0").put("centerLat", String.valueOf(lat)).put("centerLon", "19.0")
                .put("retid", "R" + azok).put("geomtext", "").put("szervegys", orgs)));
    }

    private void addOrganisation(String code, String name, int level) {
        Organisation organisation = new Organisation(code, name, level);
        organisation.type = "ERDORESZLET";
        DbHelper.getInstance(RuntimeEnvironment.getApplication()).insertOrganisation(organisation);
    }

    @Test
    public void freshInstallActivatesTheDemoUserAndOpensTheList() {
        // With no preferences set, setup() ends with LoginActivity as the started activity.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        Intent loginIntent = nextStarted(main.get(), LoginActivity.class);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, loginIntent).setup().get();
        // With both fields empty, the first click must only show the required-fields toast.
        login.onActivationClick(null);
        assertEquals(login.getString(R.string.allFieldRequire), ShadowToast.getTextOfLatestToast());

        ((EditText) login.findViewById(R.id.userName)).setText("teri_demo");
        ((EditText) login.findViewById(R.id.password)).setText("DEMO_PASSWORD_PLACEHOLDER");
        login.onActivationClick(null);
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());

        // The result is delivered between pause() and resume(), the order a returning activity
        // sees. The null next start then shows that the activation let MainActivity through
        // without another gate screen.
        main.pause();
        shadowOf(main.get()).receiveResult(loginIntent, Activity.RESULT_OK, new Intent());
        main.resume();
        assertEquals(null, shadowOf(main.get()).getNextStartedActivity());
        assertFalse(main.get().isFinishing());
    }

    @Test
    public void cancelOnAGateEndsTheApp() {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        Intent loginIntent = nextStarted(main.get(), LoginActivity.class);
        main.pause();
        // RESULT_CANCELED from the login gate finishes MainActivity instead of showing the list.
        shadowOf(main.get()).receiveResult(loginIntent, Activity.RESULT_CANCELED, new Intent());
        assertTrue(main.get().isFinishing());
    }

    @Test
    public void secondStartAsksForUnlock() {
        // Activated, with the password kept as an MD5 hash and no lock value stored; in this state
        // MainActivity opens UnlockActivity rather than LoginActivity.
        prefs.edit().putBoolean(LoginActivity.activateKey, true).putString("password", AppStorage.md5("titok")).commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        UnlockActivity unlock = Robolectric.buildActivity(UnlockActivity.class, nextStarted(main, UnlockActivity.class)).setup().get();
        ((EditText) unlock.findViewById(R.id.password)).setText("rossz");
        unlock.onUnlockClick(null);
        assertEquals(unlock.getString(R.string.unsuccessUnlock), ShadowToast.getTextOfLatestToast());
        ((EditText) unlock.findViewById(R.id.password)).setText("titok");
        unlock.onUnlockClick(null);
        assertEquals(Activity.RESULT_OK, shadowOf(unlock).getResultCode());
        // Because getBoolean defaults to true here, the assertion passes only if a successful
        // unlock wrote false under lockKey.
        assertFalse(prefs.getBoolean(UnlockActivity.lockKey, true));
    }

    @Test
    public void expiredLicenceSendsBackToLogin() {
        passGates();
        // Overwrites the future date from passGates with one a second in the past, leaving
        // activation and lock passed so only the licence gate fails.
        prefs.edit().putLong("licenszdatum", System.currentTimeMillis() - 1000).commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // An expired licence first shows a dialog and starts nothing until it is confirmed.
        assertEquals(null, shadowOf(main).getNextStartedActivity());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs whatever the click posted before the next start is checked.
        ShadowLooper.idleMainLooper();
        nextStarted(main, LoginActivity.class);
    }

    @Test
    public void listFollowsSearchOrganisationAndLocation() throws Exception {
        passGates();
        // O1 has level 0 and O2 level 1; the screen opens on O1, as the name assertion below
        // shows.
        addOrganisation("O1", "Első erdészet", 0);
        addOrganisation("O2", "Második erdészet", 1);
        // Memberships: 1A in O1, 2B in O1 and O2, 3C in O2. So O1 shows 1A and 2B (count 2) and O2
        // shows 2B and 3C. The centre latitudes 47.50, 47.501 and 47.60 decide the near-me order
        // later.
        addArea("1A", "Bükkös", 47.50, ";O1;");
        addArea("2B", "Tölgyes", 47.501, ";O1;O2;");
        addArea("3C", "Fenyves", 47.60, ";O2;");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        GridView grid = main.findViewById(R.id.grid);
        assertEquals("Első erdészet", ((TextView) main.findViewById(R.id.organisationName)).getText().toString());
        assertEquals(2, grid.getAdapter().getCount());
        // The count label is the adapter count followed by " db".
        assertEquals("2 db", ((TextView) main.findViewById(R.id.count)).getText().toString());

        ((EditText) main.findViewById(R.id.searchText)).setText("Tölgy");
        // Typing into searchText refilters without idling: of O1's two areas, only Tölgyes
        // contains "Tölgy".
        assertEquals(1, grid.getAdapter().getCount());
        // loadBySearch updates the count label only after the main looper runs, hence the idle
        // before reading it.
        main.adapter.loadBySearch("es"); // Tölgyes, Fenyves
        ShadowLooper.idleMainLooper();
        assertEquals("2 db", ((TextView) main.findViewById(R.id.count)).getText().toString());

        // The filter intent carries the text-box search and the current organisation code joined
        // by "&". The box still holds "Tölgy", not the "es" passed to loadBySearch.
        main.onOrganisationClick(null);
        Intent filterIntent = nextStarted(main, OrganisationFilterActivity.class);
        assertEquals("Tölgy&O1", filterIntent.getStringExtra("search"));
        OrganisationFilterActivity filter = Robolectric.buildActivity(OrganisationFilterActivity.class, filterIntent).setup().get();
        ListView list = filter.findViewById(R.id.list);
        // Position 1 picks O2. The filter answers with result code 1 rather than RESULT_OK, and
        // that same code is fed back to MainActivity.
        list.performItemClick(null, 1, 1);
        assertEquals(1, shadowOf(filter).getResultCode());
        controller.pause();
        shadowOf(main).receiveResult(filterIntent, 1, shadowOf(filter).getResultIntent());
        controller.resume();
        assertEquals("Második erdészet", ((TextView) main.findViewById(R.id.organisationName)).getText().toString());
        // With O2 selected and search "Tölgy", 2B is the first grid item.
        assertEquals("2B", ((hu.melrevel.android.app.model.AreaInfo) grid.getAdapter().getItem(0)).azok);

        // The simulated fix sits exactly on 1A's centre (47.5, 19.0). Near-me then lists two areas
        // with 1A first, ahead of 2B at 47.501.
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(47.5);
        fix.setLongitude(19.0);
        shadowOf((LocationManager) main.getSystemService(Activity.LOCATION_SERVICE)).simulateLocation(fix);
        shadowOf(main).clickMenuItem(R.id.action_near_me);
        assertEquals(2, grid.getAdapter().getCount());
        assertEquals("1A", ((hu.melrevel.android.app.model.AreaInfo) grid.getAdapter().getItem(0)).azok);
    }

    @Test
    public void aboutAndSettingsOpenFromTheMenu() {
        passGates();
        // The userFullName stored here is the text About displays.
        prefs.edit().putString("userFullName", "Kiss Anna").commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(main).clickMenuItem(R.id.action_about);
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class, nextStarted(main, AboutActivity.class)).setup().get();
        assertEquals("Kiss Anna", ((TextView) about.findViewById(R.id.userFullName)).getText().toString());
        assertEquals("Verzió: 1.0", ((TextView) about.findViewById(R.id.version)).getText().toString());

        shadowOf(main).clickMenuItem(R.id.action_settings);
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, nextStarted(main, SettingsActivity.class)).setup().get();
        // Settings hosts two preference fragments, syncSettings and defaultSettings. The server
        // host summary shows default_host when no host has been stored.
        PreferenceFragment sync = (PreferenceFragment) settings.getFragmentManager().findFragmentById(R.id.syncSettings);
        assertEquals(settings.getString(R.string.default_host), ((EditTextPreference) sync.findPreference("serverHost")).getSummary());
        // MainActivity.bigDataKeyName names a preference present in the default settings fragment.
        assertNotNull(((PreferenceFragment) settings.getFragmentManager().findFragmentById(R.id.defaultSettings)).findPreference(MainActivity.bigDataKeyName));
    }
}

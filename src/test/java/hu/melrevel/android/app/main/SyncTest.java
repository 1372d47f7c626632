/*
 * Runs the activation, download, document and upload paths against a Python sync server started as
 * a child process for each test. Each test gets a free port, a fresh store folder in the temporary
 * folder, and a server loaded from a JSON data file. The port goes into the serverPort preference
 * so the app's requests reach that process. Sync work runs on real threads, so tests poll with
 * await and find result dialogs by message text with dialogWith. What the server received is read
 * back with kept from the JSON files it writes into the store folder.
 */
package hu.melrevel.android.app.main;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.database.DatabaseUtils;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.EditText;

import app.map.geo.MapDatabaseHelper;
import app.util.AppStorage;
import hu.melrevel.android.app.App;
import hu.melrevel.android.app.database.DbHelper;
import hu.melrevel.android.app.database.ServerRequests;
import hu.melrevel.android.app.login.LoginActivity;
import hu.melrevel.android.app.login.UnlockActivity;
import hu.melrevel.android.app.model.ForestRow;
import hu.melrevel.android.app.settings.SyncSettings;
import hu.melrevel.teri.Databases;
import hu.melrevel.teri.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.osmdroid.util.GeoPoint;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Activation, download, documents and upload against the stand-in sync server (stubs/syncserver), started here. */
@RunWith(RobolectricTestRunner.class)
public class SyncTest {

    /**
     * Exact text expected both in the toast after a refused activation and as the retry dialog
     * title after a refused download.
     */
    private static final String LOGIN_ERROR = "Hibás felhasználónév vagy jelszó";

    /**
     * Gives each test its own directory, deleted afterwards, for the server's store and any
     * changed data file.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * The running server process; serve replaces it when a test restarts the server with other
     * data.
     */
    private Process server;
    private File store;
    private SharedPreferences prefs;
    /**
     * Chosen once per test in startServer and reused when the server is restarted, so the stored
     * serverPort stays valid.
     */
    private int port;

    @Before
    public void startServer() throws Exception {
        Databases.reset();
        // Binding port 0 lets the system pick a free port; the socket is closed at once so the
        // Python server can bind that port.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        store = folder.newFolder("store");
        serve("stubs/syncserver/data.json");
        prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        // Written before any activity is built, since activate copies this value into the login
        // form.
        prefs.edit().putString("serverPort", String.valueOf(port)).commit();
    }

    private void serve(String data) throws Exception {
        // The relative paths resolve against the working directory, so the tests must run from the
        // project root with python3 on the path.
        server = new ProcessBuilder("python3", "stubs/syncserver/server.py", "--port", String.valueOf(port),
                "--data", data, "--store", store.getPath())
                .redirectError(ProcessBuilder.Redirect.DISCARD).start();
        // Blocks until the server prints its first line, so no request is sent before the server
        // listens.
        new BufferedReader(new InputStreamReader(server.getInputStream())).readLine(); // ready
    }

    @After
    public void stopServer() throws Exception {
        // waitFor makes sure the process has exited and freed the port before the next test, or
        // before serve starts a replacement on the same port.
        server.destroy();
        server.waitFor();
    }

    @Test
    public void activationStoresUserAndTheRefusedLicence() throws Exception {
        assertTrue(ServerRequests.getServerUrl(RuntimeEnvironment.getApplication()).startsWith("https://")); // until the switch is set
        LoginActivity login = activate("titok");
        // activate only clicks and login runs off the main thread, so the test waits until
        // LoginActivity finishes itself.
        await(login::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertTrue(prefs.getBoolean(LoginActivity.activateKey, false));
        assertEquals("Erdész Elek", prefs.getString("userFullName", null));
        // The server grants the login but sends a licence date in the past, so activation succeeds
        // while App.isLicenseValid reports false.
        assertTrue(prefs.getLong("licenszdatum", 0) < System.currentTimeMillis());
        assertFalse(App.isLicenseValid());

        // With activation stored but the licence expired, opening the main screen shows the
        // licenseExpired dialog.
        Robolectric.buildActivity(MainActivity.class).setup();
        assertTrue(dialogWith(R.string.licenseExpired) != null);
    }

    @Test
    public void wrongPasswordShowsTheServerErrorText() throws Exception {
        LoginActivity login = activate("rossz");
        // The refusal arrives later as a toast, so the test waits for any toast and then compares
        // its text.
        await(() -> ShadowToast.getLatestToast() != null);
        assertEquals(LOGIN_ERROR, ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());
        // An empty string, rather than the default null, shows the password preference was written
        // empty after the refusal.
        assertEquals("", prefs.getString("password", null));
    }

    @Test
    public void downloadFillsOrganisationsSpeciesAndAreasAndTheNextReplacesThem() throws Exception {
        // Document download is switched off here so this test covers organisations, species and
        // areas; downloadFetchesTheDocumentsOfTheAreas leaves it on.
        prefs.edit().putBoolean(SyncSettings.docDownloadKey, false).commit();
        MainActivity activity = openMainScreen("titok");
        shadowOf(activity).clickMenuItem(R.id.action_download);
        // Both conditions must hold together: the success dialog and three areas in the list
        // adapter.
        await(() -> dialogWith(R.string.succesDownloadMsg) != null && activity.adapter.getCount() == 3);

        DbHelper db = DbHelper.getInstance(activity);
        assertEquals("Pilisi Erdészet", db.getOrganisation("PE").name);
        assertEquals(120, db.getFafajEntity("KTT").dmax.intValue());
        assertEquals(Arrays.asList("1001", "1002", "1003"), db.getAllPolygonRetIds());
        assertEquals(47.495, db.getPolygonByRetId("1002").centLat, 1e-9);
        // After the download, the main screen takes organisation PE as its current one.
        assertEquals("Pilisi Erdészet", activity.organisation.name);

        // Dismissed because dialogWith matches only showing dialogs; otherwise it would return
        // this dialog at once while the second download is awaited.
        dialogWith(R.string.succesDownloadMsg).dismiss();
        stopServer();
        File changed = folder.newFile("data.json");
        String data = new String(Files.readAllBytes(new File("stubs/syncserver/data.json").toPath()), StandardCharsets.UTF_8);
        // The server restarts on the same port with a modified copy of the data: species KTT gets
        // dmax 130, a field k changes from 1 to null, and the level-2 organisation loses its type.
        Files.write(changed.toPath(), data.replace("\"dmax\": 120", "\"dmax\": 130").replace("\"k\": 1}", "\"k\": null}")
                .replace("\"szint\": 2, \"foldteruletTipus\": \"ERDORESZLET\"", "\"szint\": 2, \"foldteruletTipus\": null").getBytes(StandardCharsets.UTF_8));
        serve(changed.getPath());
        shadowOf(activity).clickMenuItem(R.id.action_download);
        await(() -> dialogWith(R.string.succesDownloadMsg) != null);
        // Three FATOMEG_SZAMITAS rows and two organisations after the second download show that
        // its rows replaced the first download's rather than being added to them.
        assertEquals(3, DatabaseUtils.queryNumEntries(db.getReadableDatabase(), "FATOMEG_SZAMITAS"));
        assertEquals(130, db.getFafajEntity("KTT").dmax.intValue());
        assertEquals(2, db.getAllOrganisations().size()); // a null type takes the default
    }

    @Test
    public void failedDownloadOffersTheRetry() throws Exception {
        prefs.edit().putBoolean(SyncSettings.docDownloadKey, false).commit();
        // The stored hash is of the wrong password, so the download is refused and the retry
        // dialog shows the server's error as its title.
        MainActivity activity = openMainScreen("rossz");
        shadowOf(activity).clickMenuItem(R.id.action_download);
        await(() -> dialogWith(R.string.szinkronizalas6) != null);
        AlertDialog retry = dialogWith(R.string.szinkronizalas6);
        assertEquals(LOGIN_ERROR, shadowOf(retry).getTitle().toString());

        // Storing the right hash before clicking retry lets the second attempt succeed without
        // reopening the screen.
        prefs.edit().putString("password", AppStorage.md5("titok")).commit();
        retry.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        await(() -> dialogWith(R.string.succesDownloadMsg) != null);
        assertEquals(3, DbHelper.getInstance(activity).getAllPolygonRetIds().size());
    }

    @Test
    public void downloadFetchesTheDocumentsOfTheAreas() throws Exception {
        // The document download preference is left unset here, so its default applies.
        MainActivity activity = openMainScreen("titok");
        shadowOf(activity).clickMenuItem(R.id.action_download);
        await(() -> dialogWith(R.string.succesDownloadMsg) != null);

        DbHelper db = DbHelper.getInstance(activity);
        assertEquals(Arrays.asList("Erdőrészlet lap", "Fahasználat"), db.getSheetTypes("1001"));
        assertTrue(db.getSheetTemplate(db.getSheetIds("1002").get(0)).contains("Bükk 100%"));
        // Area 1003 gets no documents, while 1001 gets two sheet types in order and 1002 a sheet
        // containing its species text.
        assertTrue(db.getSheetTypes("1003").isEmpty());
        assertEquals(1, prefs.getInt("downloadDocSucces", 0));
    }

    @Test
    public void uploadSendsWhatTheServerKeepsAndClearsTheLocalCopies() throws Exception {
        MainActivity activity = openMainScreen("titok");
        DbHelper db = DbHelper.getInstance(activity);
        // Prepares one local item of each upload kind: a forest row, a three-byte picture file, a
        // closed three-point map polygon and a note. All belong to area 1001 except the polygon.
        db.insertFtb(new ForestRow("1001", "KTT", 32, "21,22", 4));
        File photo = folder.newFile("kep.jpg");
        Files.write(photo.toPath(), new byte[] {1, 2, 3});
        db.insertPicture("1001", photo.getPath());
        MapDatabaseHelper map = MapDatabaseHelper.getInstance(activity);
        long polygon = map.createWaypoint();
        map.addPoint(polygon, new GeoPoint(47.49, 19.03));
        map.addPoint(polygon, new GeoPoint(47.5, 19.04));
        map.addPoint(polygon, new GeoPoint(47.49, 19.05));
        map.updateWaypointDetails(polygon, "Tisztás", "vadkár");
        map.setWaypointClosed(polygon, 1);
        map.finishCurrentWaypoint();
        db.insertNote("1001", "Kidőlt fa az úton");

        shadowOf(activity).clickMenuItem(R.id.action_upload);
        await(() -> dialogWith(R.string.succesUploadMsg) != null);

        // Each ftbs entry carries its rows as a JSON string in data, so that string is parsed a
        // second time.
        JSONObject ftb = kept("ftbs").getJSONObject(0);
        assertEquals("1001", ftb.getString("retId"));
        JSONObject row = new JSONArray(ftb.getString("data")).getJSONObject(0);
        assertEquals("KTT", row.getString("fafaj"));
        assertEquals("21,22", row.getString("magassagok"));
        assertEquals(4, row.getInt("db"));
        assertArrayEquals(new byte[] {1, 2, 3}, Files.readAllBytes(new File(store, "images/1001/kep.jpg").toPath()));
        JSONObject sent = kept("polygons").getJSONObject(0);
        assertEquals("Tisztás", sent.getString("name"));
        // closed and points arrive as strings: closed set to 1 is sent as "true", and points is
        // JSON array text holding the three added points.
        assertEquals("true", sent.getString("closed"));
        assertEquals(3, new JSONArray(sent.getString("points")).length());
        assertEquals("Kidőlt fa az úton", kept("notes").getJSONObject(0).getString("note"));

        // After a successful upload every local copy is gone, including the picture file on disk.
        assertTrue(db.getAllRetIds().isEmpty());
        assertTrue(db.getPictureRetIds().isEmpty());
        assertFalse(photo.exists());
        assertTrue(map.getAllWaypoints().isEmpty());
        assertTrue(db.getAllNotes().isEmpty());
    }

    @Test
    public void failedUploadKeepsLocalDataAndOffersTheRetry() throws Exception {
        MainActivity activity = openMainScreen("rossz");
        // The note is stored before the upload that the wrong password makes fail.
        DbHelper.getInstance(activity).insertNote("1002", "Meg kell nézni");
        shadowOf(activity).clickMenuItem(R.id.action_upload);
        await(() -> dialogWith(R.string.szinkronizalas6) != null);
        // An upload's retry dialog is titled with upload2, not with the server's error text as
        // after a failed download.
        assertEquals(activity.getString(R.string.upload2), shadowOf(dialogWith(R.string.szinkronizalas6)).getTitle().toString());
        assertEquals("Meg kell nézni", DbHelper.getInstance(activity).getNote("1002"));
        // The note survives locally, and no notes.json in the store shows the server kept nothing.
        assertFalse(new File(store, "notes.json").exists());
    }

    /**
     * Fills the login form with the default host, the port the server listens on, a fixed user
     * name and the given password. It then clicks activate and returns at once; the outcome
     * arrives later on the main looper.
     */
    private LoginActivity activate(String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.serverHost)).setText(login.getString(R.string.default_host));
        ((EditText) login.findViewById(R.id.serverPort)).setText(prefs.getString("serverPort", null));
        ((EditText) login.findViewById(R.id.userName)).setText("erdesz");
        ((EditText) login.findViewById(R.id.password)).setText(password);
        login.onActivationClick(null);
        return login;
    }

    /** Past the gates as an activated user would be; the licence state is set here, in the test. */
    private MainActivity openMainScreen(String password) {
        // Writes activation, no lock, a licence one day ahead, the user name, the MD5 of the given
        // password and httpsKey false. All are committed before MainActivity is built, so setup()
        // finds the gates passed.
        prefs.edit().putBoolean(LoginActivity.activateKey, true).putBoolean(UnlockActivity.lockKey, false)
                .putLong("licenszdatum", System.currentTimeMillis() + 86400000L)
                .putString("userName", "erdesz").putString("password", AppStorage.md5(password)).putBoolean("httpsKey", false).commit();
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Reads the server's <name>.json from the store folder as UTF-8 into a JSON array; this throws
     * if the server wrote no such file.
     */
    private JSONArray kept(String name) throws Exception {
        return new JSONArray(new String(Files.readAllBytes(new File(store, name + ".json").toPath()), StandardCharsets.UTF_8));
    }

    /**
     * Returns the first showing alert dialog whose message equals the given string resource, or
     * null. ProgressDialog extends AlertDialog and is excluded so a progress message cannot match.
     * String.valueOf turns a null message into "null" instead of throwing.
     */
    private static AlertDialog dialogWith(int message) {
        String text = RuntimeEnvironment.getApplication().getString(message);
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof AlertDialog && !(dialog instanceof ProgressDialog) && dialog.isShowing()
                    && text.equals(String.valueOf(shadowOf((AlertDialog) dialog).getMessage()))) {
                return (AlertDialog) dialog;
            }
        }
        return null;
    }

    /** The sync threads are real threads: runs the main looper until the condition holds (at most 30 s). */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        // 600 passes with a 50 ms sleep give the limit. The looper is idled before each check so
        // callbacks posted by the worker threads have run.
        for (int i = 0; i < 600; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("timed out");
    }
}

/*
 * Sets up one downloaded area and opens it the way a user would. setUp stores the area with
 * DbHelper.insertPolygon, opens MainActivity, taps the first grid cell and builds DetailsActivity
 * from the very intent the main screen started. The tests then follow the area screen to its note,
 * camera and tally screens. Each one checks what is stored under the area's retid R9 through
 * DbHelper: the note text, the picture path, or the tally rows.
 */
package hu.melrevel.android.app.details;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.webkit.WebView;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import hu.melrevel.android.app.App;
import hu.melrevel.android.app.database.AppUtils;
import hu.melrevel.android.app.database.DbHelper;
import hu.melrevel.android.app.login.LoginActivity;
import hu.melrevel.android.app.login.UnlockActivity;
import hu.melrevel.android.app.main.MainActivity;
import hu.melrevel.android.app.model.ForestRow;
import hu.melrevel.android.app.note.NoteActivity;
import hu.melrevel.teri.Databases;
import hu.melrevel.teri.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** The area screen, opened from a main-list row, and the note, picture and tally it leads to. */
@RunWith(RobolectricTestRunner.class)
public class DetailsActivityTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Stored as the area's dataSheet and later compared, character for character, with the data
     * the WebView was given.
     */
    private final String dataSheet = "<p style=\"color:#336600;width:100%\">Bükk # 1</p>";
    private DetailsActivity details;

    /** Behind the gates as after a login with a valid licence; an area downloaded; its row tapped. */
    @Before
    public void openAreaFromMainList() throws Exception {
        Databases.reset();
        // Location, storage and camera permissions are all granted up front, so no screen reached
        // here stops at a permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        // The activation flag is on, the lock flag is off and the licence date is 86400000 ms (one
        // day) ahead of now.
        App.getInstance().prefs.edit().putBoolean(LoginActivity.activateKey, true).putBoolean(UnlockActivity.lockKey, false)
                .putLong("licenszdatum", System.currentTimeMillis() + 86400000L).commit();
        // All values go in as strings. Later checks read back nev, azok, terulet (3.456 shown as
        // "3.46 ha"), retid R9 and dataSheet.
        DbHelper.getInstance(context).insertPolygon(AppUtils.parseAreaInfo(new JSONObject()
                .put("azok", "12A").put("nev", "Bükkös").put("terulet", "3.456").put("kerulet", "800")
                .put("minLat", "47.1").put("minLon", "19.1").put("maxLat", "47.2").put("maxLon", "19.2")
                .put("centerLat", "47.15").put("centerLon", "19.15").put("retid", "R9").put("szervegys", ";ORG1;")
                .put("geomtext", "MULTIPOLYGON(((19.1 47.1,19.2 47.1,19.2 47.2,19.1 47.1)))").put("dataSheet", dataSheet)));

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        GridView grid = (GridView) main.findViewById(R.id.grid);
        // Position 0 is the only area stored, so this click opens it.
        grid.performItemClick(null, 0, 0);
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(DetailsActivity.class.getName(), started.getComponent().getClassName());
        // The details screen is built from the intent the grid tap produced, so it gets whatever
        // extras the main screen put in.
        details = Robolectric.buildActivity(DetailsActivity.class, started).setup().get();
    }

    @Test
    public void rowOpensTheAreaWithItsData() {
        assertEquals("Bükkös", details.getActionBar().getTitle());
        assertEquals("12A", ((TextView) details.findViewById(R.id.detailsAzok)).getText().toString());
        assertEquals("3.46 ha", ((TextView) details.findViewById(R.id.detailsArea)).getText().toString());
        assertEquals(dataSheet, shadowOf((WebView) details.findViewById(R.id.dataSheet)).getLastLoadDataWithBaseURL().data);
    }

    @Test
    public void noteIsSavedAndReadBack() {
        // The view argument is null; the test calls the click handler directly instead of clicking
        // a button.
        details.onNoteClick(null);
        Intent started = shadowOf(details).getNextStartedActivity();
        NoteActivity note = Robolectric.buildActivity(NoteActivity.class, started).setup().get();
        ((EditText) note.findViewById(R.id.noteText)).setText("Széldöntés a déli szélen");
        shadowOf(note).clickMenuItem(R.id.action_save);
        // A result code of 1 equals Activity.RESULT_FIRST_USER, not RESULT_OK, and the result
        // intent carries the area's retid back.
        assertEquals(1, shadowOf(note).getResultCode());
        assertEquals("R9", shadowOf(note).getResultIntent().getStringExtra("retId"));

        // A second NoteActivity built from the same intent shows the saved text, so the note is
        // read back from storage, not kept in the first screen.
        NoteActivity again = Robolectric.buildActivity(NoteActivity.class, started).setup().get();
        assertEquals("Széldöntés a déli szélen", ((EditText) again.findViewById(R.id.noteText)).getText().toString());
    }

    /** The device's media provider, which the platform asks to scan the camera's file: it hands back the file. */
    public static class MediaProvider extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        /**
         * The path argument is turned into a file Uri under Intent.EXTRA_STREAM. The other
         * overrides return null or 0, so queries and writes through this provider find nothing.
         */
        @Override public Bundle call(String method, String path, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
            return out;
        }
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) { return null; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Test
    public void pictureTakenLeavesARowAndAFile() throws Exception {
        // The provider is registered under MediaStore.AUTHORITY before the picture click, so it is
        // in place when the camera result is handled.
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
        details.onPictureClick(null);
        ShadowActivity.IntentForResult camera = shadowOf(details).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // The camera is not run. The test reads the target path the activity chose from
        // EXTRA_OUTPUT and checks that it lies in AppUtils.photosDir.
        File picture = new File(((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        assertTrue(picture.getParent().endsWith(AppUtils.photosDir));
        // A few bytes are written so the file exists at that path before the result arrives.
        try (FileOutputStream out = new FileOutputStream(picture)) {
            out.write(new byte[] {(byte) 0xFF, (byte) 0xD8, (byte) 0xFF});
        }
        // The result intent is null, so the activity has to take the path from its own capture
        // request.
        shadowOf(details).receiveResult(camera.intent, Activity.RESULT_OK, null);

        // Exactly one picture, with the file's absolute path, is listed for R9.
        assertEquals(Collections.singletonList(picture.getAbsolutePath()), DbHelper.getInstance(context).getPictures("R9"));
    }

    @Test
    public void tallyRecordsSpeciesDiametersHeightsAndCounts() {
        // The tally screen is built from the intent that the click on the area screen started.
        details.onFtbClick(null);
        FtbActivity ftb = Robolectric.buildActivity(FtbActivity.class, shadowOf(details).getNextStartedActivity()).setup().get();
        // Same species and diameter merge into one row: heights 18 and 19 give "18,19" and count
        // 2. Three KTT clicks at 30 cm (plus, plus, minus) give count 1. Height 0 leaves the
        // heights empty, hence the double space in "KTT 30  1".
        count(ftb, "BK", 24, 18, true);
        count(ftb, "BK", 24, 19, true);
        count(ftb, "KTT", 30, 0, true);
        count(ftb, "KTT", 30, 0, true);
        count(ftb, "KTT", 30, 0, false);

        List<ForestRow> rows = DbHelper.getInstance(context).getFtbRecords("R9");
        assertEquals(2, rows.size());
        assertEquals("BK 24 18,19 2", text(rows.get(0)));
        assertEquals("KTT 30  1", text(rows.get(1)));
        // Two rows are listed, and the species field suggests two names, BK and KTT.
        assertEquals(2, ((ListView) ftb.findViewById(R.id.ftbList)).getAdapter().getCount());
        assertEquals(2, ((AutoCompleteTextView) ftb.findViewById(R.id.ftbFafaj)).getAdapter().getCount());
    }

    /**
     * Sets species, diameter and height, then presses plus or minus; each call is one tally click.
     */
    private static void count(FtbActivity ftb, String fafaj, int atmero, int magassag, boolean up) {
        ((EditText) ftb.findViewById(R.id.ftbFafaj)).setText(fafaj);
        ((NumberPicker) ftb.findViewById(R.id.ftbAtmero)).setValue(atmero);
        ((NumberPicker) ftb.findViewById(R.id.ftbMagassag)).setValue(magassag);
        ftb.findViewById(up ? R.id.ftbPlus : R.id.ftbMinus).performClick();
    }

    private static String text(ForestRow row) {
        // Fields are joined with single spaces, so empty heights show up as two spaces in a row.
        return row.getFafaj() + " " + row.getDiameter() + " " + row.getHeights() + " " + row.getCount();
    }
}

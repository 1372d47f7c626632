/*
 * Drives MapActivity's measure mode through its menu items, MapSteps' GPS fixes and map taps, then
 * checks three outputs: the line or polygon overlay on the MapView, the length or area text in the
 * action bar subtitle, and the waypoints MapDatabaseHelper has stored. setUp rebuilds the stores
 * and grants fine location before the first activity is built. The last test writes finished
 * geometries and layer preferences first, then rebuilds the activity so it starts with them in
 * place.
 */
package app.map;

import static app.map.MapSteps.fix;
import static app.map.MapSteps.overlay;
import static app.map.MapSteps.record;
import static app.map.MapSteps.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.EditText;

import app.map.geo.MapDatabaseHelper;
import app.map.model.RouteData;
import hu.melrevel.android.app.database.DbHelper;
import hu.melrevel.android.app.map.MapActivity;
import hu.melrevel.map.interfaces.vector.ILine;
import hu.melrevel.map.interfaces.vector.IPoint;
import hu.melrevel.map.interfaces.vector.IPolygon;
import hu.melrevel.teri.Databases;
import hu.melrevel.teri.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/** J21: measuring and recording points, lines and polygons. */
@RunWith(RobolectricTestRunner.class)
public class MeasureMapTest {

    private MapActivity map;
    private MapView mapView;
    private MapDatabaseHelper db;

    @Before
    public void setUp() throws Exception {
        // Databases.reset comes first, and DbHelper's writable database is opened before the map
        // helper is fetched.
        Databases.reset();
        Application app = RuntimeEnvironment.getApplication();
        DbHelper.getInstance(app).getWritableDatabase();
        db = MapDatabaseHelper.getInstance(app);
        // The permission is granted before openMap, because the activity only exists after
        // setup().
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        openMap();
    }

    private void openMap() {
        // followLocation is false for every activity these tests build. openMap is called again
        // later to get a fresh activity that reads the preferences set by then.
        map = Robolectric.buildActivity(MapActivity.class, new Intent().putExtra("followLocation", false)).setup().get();
        mapView = map.findViewById(R.id.mapview);
    }

    /**
     * The fix is delivered before the point item is clicked. The tests count on that click adding
     * the fix just sent.
     */
    private void gpsPoint(double lat, double lon) {
        fix(map, lat, lon);
        shadowOf(map).clickMenuItem(R.id.action_measure_point);
    }

    private String subtitle() {
        CharSequence subtitle = map.getActionBar().getSubtitle();
        return subtitle == null ? null : subtitle.toString();
    }

    /**
     * Two GPS points and one tap give two segments of 0.01° latitude each, about 1.113 km apiece,
     * so 2.226 km in total.
     */
    @Test
    public void lineOfThreePointsShowsItsLengthUndoesAndIsFinished() {
        shadowOf(map).clickMenuItem(R.id.action_measure);
        gpsPoint(47.50, 19.0);
        gpsPoint(47.51, 19.0);
        tap(mapView, 47.52, 19.0);
        assertEquals(3, overlay(mapView, ILine.class).getPoints().size());
        // 0.01° of latitude is 1113.2 m
        String[] length = subtitle().split(" ");
        assertEquals("Hossz:", length[0]);
        // The tolerance of 0.006 km allows for how many digits the subtitle prints.
        assertEquals(2.226, Double.parseDouble(length[1]), 0.006);
        assertEquals("km", length[2]);

        shadowOf(map).clickMenuItem(R.id.action_measure_undo);
        // Undo removes the tapped point from the subtitle and from the stored current waypoint,
        // leaving one segment: 1.11 km and 2 points.
        assertEquals("Hossz: 1.11 km", subtitle());
        assertEquals(2, db.getCurrentWaypoint().getPoints().size());

        shadowOf(map).clickMenuItem(R.id.action_measure_finish);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.measure_name)).setText("Kerítés");
        ((EditText) dialog.findViewById(R.id.measure_details)).setText("dűlőút mentén");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertNull(db.getCurrentWaypoint());
        db.deleteCurrentWaypoint(); // none is open: nothing to delete
        // The only waypoint saved is the finished line. It keeps the 2 points left after the undo,
        // not the 3 drawn.
        RouteData saved = db.getAllWaypoints().get(0);
        assertEquals("Kerítés", saved.getName());
        assertEquals("dűlőút mentén", saved.getDetails());
        assertEquals(2, saved.getPoints().size());
        assertFalse(saved.isClosed());
        // Once finished, both the subtitle and the line overlay are gone.
        assertNull(subtitle());
        assertNull(overlay(mapView, ILine.class));
    }

    @Test
    public void closedPolygonShowsItsAreaInHectaresAndUndoReopensIt() {
        shadowOf(map).clickMenuItem(R.id.action_measure);
        gpsPoint(47.50, 19.00);
        gpsPoint(47.51, 19.00);
        shadowOf(map).clickMenuItem(R.id.action_measure_close);
        // Closing with only two points draws no polygon.
        assertNull(overlay(mapView, IPolygon.class));
        gpsPoint(47.51, 19.01);
        gpsPoint(47.50, 19.01);

        shadowOf(map).clickMenuItem(R.id.action_measure_close);
        assertNotNull(overlay(mapView, IPolygon.class));
        // 1113.2 m by 751.7 m: 3.73 km around, 83.7 ha
        String[] text = subtitle().split(", ");
        assertEquals("Hossz: 3.73 km", text[0]);
        assertEquals(83.7, Double.parseDouble(text[1].replace("Terület: ", "").replace(" ha", "")), 0.05);

        // Undo after closing drops the polygon but keeps all four points as an open line: 1113.2 +
        // 751.7 + 1113.2 m ≈ 2.98 km.
        shadowOf(map).clickMenuItem(R.id.action_measure_undo);
        assertNull(overlay(mapView, IPolygon.class));
        assertEquals("Hossz: 2.98 km", subtitle());
    }

    @Test
    public void finishedGeometriesAreDrawnWhenTheirLayerIsOn() {
        // One single-point geometry, one two-point line and one closed three-point polygon.
        record(db, "Kút", false, new GeoPoint(47.5, 19.0));
        record(db, "Út", false, new GeoPoint(47.5, 19.0), new GeoPoint(47.51, 19.0));
        record(db, "Tisztás", true, new GeoPoint(47.5, 19.0), new GeoPoint(47.51, 19.0), new GeoPoint(47.51, 19.01));
        // Only the points and polygons preferences are set, and after the rebuild no line overlay
        // appears.
        PreferenceManager.getDefaultSharedPreferences(map).edit()
                .putBoolean("recordedPointsKey", true).putBoolean("recordedPolygonsKey", true).commit();
        openMap();
        assertEquals(new GeoPoint(47.5, 19.0), overlay(mapView, IPoint.class).getPosition());
        assertEquals(3, overlay(mapView, IPolygon.class).getPoints().size());
        assertNull(overlay(mapView, ILine.class));
    }
}

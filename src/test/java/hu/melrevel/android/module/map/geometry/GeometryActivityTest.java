/*
 * Tests the geometry list opened from the map: three recorded geometries are listed with their
 * type icons, tapping the polygon centres the map on it and draws it, and deleting it removes the
 * row and the stored record. setUp drops the cached database helpers, creates the app schema and
 * turns on the recordedPolygonsKey preference before any activity reads it. The map and the list
 * pass results to each other, so the test feeds each result back to the map by hand.
 */
package hu.melrevel.android.module.map.geometry;

import static app.map.MapSteps.overlay;
import static app.map.MapSteps.record;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import app.map.geo.MapDatabaseHelper;
import hu.melrevel.android.app.database.DbHelper;
import hu.melrevel.android.app.map.MapActivity;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/** J22: the geometry list, reached from the map. */
@RunWith(RobolectricTestRunner.class)
public class GeometryActivityTest {

    /**
     * The map database the geometries are recorded in, reopened for each test.
     */
    private MapDatabaseHelper db;

    @Before
    public void setUp() throws Exception {
        Databases.reset();
        Application app = RuntimeEnvironment.getApplication();
        DbHelper.getInstance(app).getWritableDatabase();
        db = MapDatabaseHelper.getInstance(app);
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("recordedPolygonsKey", true).commit();
    }

    /**
     * Returns the resource id that the row's type icon was loaded from, as Robolectric's shadow
     * records it.
     */
    private static int iconOf(View row) {
        return shadowOf(((ImageView) row.findViewById(R.id.typeIcon)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void listsRecordedGeometriesCentresTheMapOnATapAndDeletes() {
        record(db, "Kút", false, new GeoPoint(47.5, 19.0));
        record(db, "Út", false, new GeoPoint(47.5, 19.0), new GeoPoint(47.51, 19.0));
        // The only geometry recorded with the flag set and four corners; its bounds span 47.60 to
        // 47.62 in latitude and 19.20 to 19.23 in longitude.
        record(db, "Tisztás", true, new GeoPoint(47.60, 19.20), new GeoPoint(47.62, 19.20), new GeoPoint(47.62, 19.23), new GeoPoint(47.60, 19.23));

        ActivityController<MapActivity> controller = Robolectric.buildActivity(MapActivity.class,
                new Intent().putExtra("followLocation", false).putExtra("id", "R1").putExtra("search", "Bükk")).setup();
        MapActivity map = controller.get();
        MapView mapView = map.findViewById(R.id.mapview);
        shadowOf(map).clickMenuItem(R.id.action_geometries);
        Intent listIntent = shadowOf(map).getNextStartedActivity();
        assertEquals(GeometryActivity.class.getName(), listIntent.getComponent().getClassName());
        // The list is started with the map's search extra.
        assertEquals("Bükk", listIntent.getStringExtra("search"));

        ActivityController<GeometryActivity> listController = Robolectric.buildActivity(GeometryActivity.class, listIntent).setup();
        GeometryActivity list = listController.get();
        ListView listView = list.findViewById(R.id.list);
        // Rows follow recording order: the point, the two-point line, then the polygon.
        assertEquals(3, listView.getAdapter().getCount());
        View polygonRow = listView.getAdapter().getView(2, null, listView);
        assertEquals("Tisztás", ((TextView) polygonRow.findViewById(R.id.name)).getText().toString());
        assertEquals(R.drawable.route_visited, iconOf(polygonRow));
        assertEquals(R.drawable.route, iconOf(listView.getAdapter().getView(1, null, listView)));
        assertEquals(R.drawable.waypoint, iconOf(listView.getAdapter().getView(0, null, listView)));

        // A tap on the polygon row finishes the list with the centerPolygon action.
        listView.performItemClick(polygonRow, 2, 0);
        Intent result = shadowOf(list).getResultIntent();
        assertEquals("centerPolygon", result.getStringExtra("action"));
        // Pausing, delivering the result and resuming follows the order of a real return to the
        // map.
        controller.pause();
        shadowOf(map).receiveResult(listIntent, 1, result);
        controller.resume();
        // The centre of the polygon's bounds: (47.60 + 47.62) / 2 = 47.61 and (19.20 + 19.23) / 2
        // = 19.215.
        assertEquals(47.61, mapView.getMapCenter().getLatitude(), 1e-4);
        assertEquals(19.215, mapView.getMapCenter().getLongitude(), 1e-4);
        assertNotNull(overlay(mapView, IPolygon.class));

        // A new list is built from the same intent, since the first one has already returned its
        // result.
        GeometryActivity again = Robolectric.buildActivity(GeometryActivity.class, listIntent).setup().get();
        ListView againView = again.findViewById(R.id.list);
        againView.getAdapter().getView(2, null, againView).findViewById(R.id.delete).performClick();
        AlertDialog ask = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        // The row stays until the dialog is confirmed.
        assertEquals(3, againView.getAdapter().getCount());
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(2, againView.getAdapter().getCount());
        // The two remaining records are the ones getAllWaypoints still returns.
        assertEquals(2, db.getAllWaypoints().size());

        again.onBackPressed();
        Intent back = shadowOf(again).getResultIntent();
        // Backing out after a delete asks the map to redraw polygons, and the deleted polygon's
        // overlay is then gone.
        assertEquals("drawPolygonsOverlay", back.getStringExtra("action"));
        shadowOf(map).receiveResult(listIntent, 1, back);
        assertNull(overlay(mapView, IPolygon.class));
    }
}

/*
 * Exercises the live map, the single-area map and place search in Robolectric. setUp stores two
 * square areas side by side, so positions given to the fix and tap helpers can land inside one or
 * the other. Results from the search screen are passed back to MapActivity between pause() and
 * resume(), as a returning activity would see them.
 */
package hu.melrevel.android.app.map;

import static app.map.MapSteps.fix;
import static app.map.MapSteps.overlay;
import static app.map.MapSteps.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import hu.melrevel.android.app.database.AppUtils;
import hu.melrevel.android.app.database.DbHelper;
import hu.melrevel.android.app.details.DetailsActivity;
import hu.melrevel.android.module.map.search.MapSearchActivity;
import hu.melrevel.map.interfaces.overlay.IMyLocationOverlay;
import hu.melrevel.map.interfaces.vector.IMultiPolygon;
import hu.melrevel.map.interfaces.vector.IVectorOverlay;
import hu.melrevel.teri.Databases;
import hu.melrevel.teri.R;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.api.IGeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Overlay;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** J17 live map, J18 area map, J19 place search. */
@RunWith(RobolectricTestRunner.class)
public class MapScreenTest {

    @Before
    public void setUp() throws Exception {
        Databases.reset();
        // Granted before any map activity starts.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // WKT lists longitude before latitude: 1A spans 19.00 to 19.02 and 2B spans 19.03 to
        // 19.05, both between latitudes 47.50 and 47.52, with a gap between them.
        addArea("1A", "Bükkös", "ERDORESZLET", "MULTIPOLYGON(((19.00 47.50,19.02 47.50,19.02 47.52,19.00 47.52,19.00 47.50)))");
        addArea("2B", "Tölgyes", "ERDORESZLET", "MULTIPOLYGON(((19.03 47.50,19.05 47.50,19.05 47.52,19.03 47.52,19.03 47.50)))");
    }

    private void addArea(String azok, String name, String type, String wkt) throws Exception {
        // Both areas share one bounding box and centre latitude 47.51. The centre longitude is the
        // middle of each square: 19.01 for 1A and 19.04 for 2B. retid is "R" plus the identifier,
        // so 2B's is R2B, and type is stored as foldteruletTipus.
        DbHelper.getInstance(RuntimeEnvironment.getApplication()).insertPolygon(AppUtils.parseAreaInfo(new JSONObject()
                .put("azok", azok).put("nev", name).put("terulet", "4").put("kerulet", "1").put("minLat", "47.5").put("minLon", "19")
                .put("maxLat", "47.52").put("maxLon", "19.05").put("centerLat", "47.51").put("centerLon", azok.equals("1A") ? "19.01" : "19.04")
                .put("retid", "R" + azok).put("geomtext", wkt).put("szervegys", ";O1;").put("foldteruletTipus", type)));
    }

    @Test
    public void liveMapFollowsTheFixAndOpensTheTappedArea() {
        // With followLocation false the map does not follow; before any fix it opens at latitude
        // 47.0 and zoom 15.
        ActivityController<MapActivity> controller = Robolectric.buildActivity(MapActivity.class, new Intent().putExtra("followLocation", false)).setup();
        MapActivity map = controller.get();
        MapView mapView = map.findViewById(R.id.mapview);
        assertEquals(47.0, mapView.getMapCenter().getLatitude(), 1e-4);
        assertEquals(15.0, mapView.getZoomLevelDouble(), 1e-6);

        // A fix inside 1A names that area in the action bar and adds its multipolygon overlay.
        fix(map, 47.51, 19.01);
        assertEquals("Bükkös", map.getActionBar().getTitle().toString());
        assertNotNull(overlay(mapView, IMultiPolygon.class));

        View follow = map.findViewById(R.id.buttonMyPosition);
        // Selecting the follow button moves the centre onto the last fix, 47.51.
        follow.performClick();
        assertTrue(follow.isSelected());
        assertEquals(47.51, mapView.getMapCenter().getLatitude(), 1e-4);
        follow.performClick();
        mapView.setMapOrientation(30);
        // The default-position action resets the 30-degree rotation set just before it to 0.
        map.onDefaultPositionClick(null);
        assertEquals(0, mapView.getMapOrientation(), 1e-6);

        // Zoom is fixed at 15 before tapping 2B's centre (47.51, 19.04).
        mapView.getController().setZoom(15.0);
        tap(mapView, 47.51, 19.04);
        IVectorOverlay tapped = null;
        // The tapped area's overlay is found by interface type and by its title containing the
        // area name.
        for (Overlay overlay : mapView.getOverlays()) {
            if (overlay instanceof IVectorOverlay && ((IVectorOverlay) overlay).getTitle().contains("Tölgyes")) {
                tapped = (IVectorOverlay) overlay;
            }
        }
        assertNotNull(tapped);
        map.reloadOverlays();
        assertTrue(tapped.isEnabledInfoWindow());
        // The info window's adatlap button opens DetailsActivity with the area's retid, R2B.
        tapped.getInfoWindow().getView().findViewById(R.id.action_adatlap).performClick();
        Intent details = shadowOf(map).getNextStartedActivity();
        assertEquals(DetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("R2B", details.getStringExtra("retId"));
    }

    @Test
    public void areaMapDrawsTheAreaCentred() {
        // id takes a retid, here 2B's. The screen titles itself with that area's name and centres
        // on its stored longitude, 19.04.
        ForestDetailsMapActivity map = Robolectric.buildActivity(ForestDetailsMapActivity.class, new Intent().putExtra("id", "R2B")).setup().get();
        MapView mapView = map.findViewById(R.id.mapview);
        assertTrue(overlay(mapView, IMultiPolygon.class).getTitle().contains("Tölgyes"));
        map.reloadOverlays();
        assertTrue(overlay(mapView, IMultiPolygon.class).isEnabledInfoWindow());
        assertEquals("Tölgyes", map.getActionBar().getTitle().toString());
        assertEquals(19.04, mapView.getMapCenter().getLongitude(), 1e-4);
    }

    @Test
    public void placeSearchListsFiltersAndCentresTheFollowingMap() {
        // followLocation is true this time, so the final assertions show that choosing a place
        // turns following off.
        ActivityController<MapActivity> controller = Robolectric.buildActivity(MapActivity.class, new Intent().putExtra("followLocation", true)).setup();
        MapActivity map = controller.get();
        fix(map, 47.51, 19.01);
        shadowOf(map).clickMenuItem(R.id.action_search);
        Intent searchIntent = shadowOf(map).getNextStartedActivity();
        MapSearchActivity search = Robolectric.buildActivity(MapSearchActivity.class, searchIntent).setup().get();
        ListView list = search.findViewById(R.id.poi_list);
        assertEquals(24, list.getAdapter().getCount());
        ((EditText) search.findViewById(R.id.search_text)).setText("Viseg");
        assertEquals(1, list.getAdapter().getCount());

        shadowOf(search).clickMenuItem(R.id.action_locate);
        // After the locate action and a fix at 47.79, 18.97, the list has two entries with
        // Visegrád first, one more than the text filter alone gave.
        fix(search, 47.79, 18.97);
        assertEquals("Visegrád", ((hu.melrevel.map.interfaces.poi.Poi) list.getAdapter().getItem(0)).name);
        assertEquals(2, list.getAdapter().getCount());

        // Choosing row 0 sets a result, which is fed to MapActivity with code 1 between pause()
        // and resume().
        list.performItemClick(null, 0, 0);
        controller.pause();
        shadowOf(map).receiveResult(searchIntent, 1, shadowOf(search).getResultIntent());
        controller.resume();
        IGeoPoint centre = ((MapView) map.findViewById(R.id.mapview)).getMapCenter();
        // The map centres on the chosen place (47.7856, 18.9706), not on the last fix at 47.51,
        // 19.01. Following is off both in the location overlay and on the button.
        assertEquals(47.7856, centre.getLatitude(), 1e-4);
        assertEquals(18.9706, centre.getLongitude(), 1e-4);
        assertFalse(overlay((MapView) map.findViewById(R.id.mapview), IMyLocationOverlay.class).isFollowLocationEnabled());
        assertFalse(map.findViewById(R.id.buttonMyPosition).isSelected());
    }
}

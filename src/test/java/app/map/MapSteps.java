package app.map;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import app.map.geo.MapDatabaseHelper;

import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Overlay;
import org.robolectric.shadows.ShadowLooper;

/** What the map tests do on the map: find an overlay, send a GPS fix, tap a point, record a geometry. */
public final class MapSteps {

    /** The map's first overlay of the given type, or null. */
    public static <T> T overlay(MapView mapView, Class<T> type) {
        for (Overlay overlay : mapView.getOverlays()) {
            if (type.isInstance(overlay)) {
                return type.cast(overlay);
            }
        }
        return null;
    }

    /** A GPS fix, 5 m accurate, handed to the activity's location listeners. */
    public static void fix(Activity activity, double lat, double lon) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lon);
        location.setAccuracy(5);
        shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
        ShadowLooper.idleMainLooper();
    }

    /** Lays the map out at 480 x 700, centres it on the point and taps there. */
    public static void tap(MapView mapView, double lat, double lon) {
        mapView.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(700, View.MeasureSpec.EXACTLY));
        mapView.layout(0, 0, 480, 700);
        mapView.getController().setCenter(new GeoPoint(lat, lon));
        android.graphics.Point pixel = mapView.getProjection().toPixels(new GeoPoint(lat, lon), null);
        long now = SystemClock.uptimeMillis();
        mapView.getOverlayManager().onSingleTapConfirmed(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, pixel.x, pixel.y, 0), mapView);
    }

    /** A finished geometry (closed: a polygon) stored as the measure screen stores it. */
    public static void record(MapDatabaseHelper db, String name, boolean closed, GeoPoint... points) {
        long id = db.createWaypoint();
        for (GeoPoint point : points) {
            db.addPoint(id, point);
        }
        db.setWaypointClosed(id, closed ? 1 : 0);
        db.updateWaypointDetails(id, name, "");
        db.finishCurrentWaypoint();
    }
}

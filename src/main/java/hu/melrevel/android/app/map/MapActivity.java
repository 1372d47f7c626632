/*
 * Map screen that tracks the device. On each location update it looks up the stored area under the
 * position, replaces the red polygon highlight, and sets the action bar title to that area's name
 * or to the generic map title. The lookup is skipped while the position stays inside the polygon
 * already drawn, so the database is queried only after the user leaves it. At startup, follow mode
 * can be turned on from an intent extra, and centering falls back to saved preference coordinates.
 */
package hu.melrevel.android.app.map;

import android.location.Location;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import app.map.geo.GeoUtils;
import hu.melrevel.android.app.model.AreaInfo;
import hu.melrevel.android.app.database.DbHelper;
import hu.melrevel.map.interfaces.Factory;
import hu.melrevel.map.interfaces.vector.IMultiPolygon;
import hu.melrevel.map.interfaces.vector.IVectorOverlay;
import hu.melrevel.teri.R;

import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapController;
import org.osmdroid.views.overlay.Overlay;

public class MapActivity extends MapBaseActivity {
    /**
     * Read once in onCreate from the "followLocation" extra, which defaults to true.
     */
    private Boolean followLocation = true;
    private IVectorOverlay overlay;
    private AreaInfo currentItem;

    /**
     * Uses the live fix only when the location overlay exists, has a fix and is following.
     * Otherwise it parses the centerLat and centerLon preferences; with neither saved, the center
     * is 47.0, 17.0. A saved value that is not a number makes parseDouble throw.
     */
    private void centerOnLocationOrDefault() {
        ((MapController) mapView.getController()).setCenter(
                myLocationOverlay == null ||
                        myLocationOverlay.getMyLocation() == null
                        || !myLocationOverlay.isFollowLocationEnabled() ?
                        new GeoPoint(Double.parseDouble(preferences.getString("centerLat", "47.0")), Double.parseDouble(preferences.getString("centerLon", "17.0"))) :
                        new GeoPoint(myLocationOverlay.getMyLocation().getLatitude(), myLocationOverlay.getMyLocation().getLongitude()));
    }

    @Override
    protected void onLocationUpdate(Location location) {
        super.onLocationUpdate(location);

        // skip updating if overlay exists and we're still in it
        boolean checkPolygon = true;
        // Only a polygon overlay can be tested for containment; with no overlay, checkPolygon
        // stays true and a lookup runs.
        if (overlay != null && overlay instanceof IMultiPolygon) {
            checkPolygon = !GeoUtils.isInAnyRing(location.getLatitude(), location.getLongitude(), ((IMultiPolygon)overlay).getPolygons());
        }

        if (checkPolygon) {
            // currentItem is replaced before the old overlay is removed, so a null result clears
            // the highlight and leaves the generic title.
            currentItem = DbHelper.getInstance(this).getPolygonAt(location.getLatitude(), location.getLongitude());

            if (overlay != null) {
                overlay.closeInfoWindow();
                mapView.getOverlays().remove(overlay);
                overlay = null;
            }
            // The title is reset first so that an update finding no area, or a non-polygon one,
            // does not keep the previous area's name.
            if (getActionBar() != null) {
                getActionBar().setTitle(getString(R.string.terkep));
            }

            if (currentItem != null) {
                boolean didAddOverlay = false;
                switch (AreaType.valueOf(currentItem.foldteruletTipus).getGeometryType()) {
                    case POLYGON:
                        overlay = Factory.getMultiPolygon(this);
                        ((IMultiPolygon) overlay).setStrokeColor(0xffcc0000);
                        ((IMultiPolygon) overlay).setStrokeWidth(1);
                        ((IMultiPolygon) overlay).setMultiPolygonData(currentItem.geomText);
                        didAddOverlay = true;
                        break;
                    case LINE:
                    case POINT:
                    default:
                        break;
                }

                if (didAddOverlay) {
                    overlay.setInfoWindow(Factory.getInfoWindow(R.layout.bubble, mapView));

                    overlay.setTitle(buildBubbleText(currentItem));

                    bindDetailsButton(overlay, currentItem);

                    mapView.getOverlays().add((Overlay) overlay);

                    if(getActionBar() != null) {
                        getActionBar().setTitle(currentItem.name);
                    }
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);

        // Callers can pass false to open the map without following the user; the follow button is
        // then left in its default state.
        followLocation = getIntent().getBooleanExtra("followLocation", true);

        if (myLocationOverlay != null && followLocation) {
            myLocationOverlay.enableFollowLocation();

            ImageView myPositionButton = findViewById(R.id.buttonMyPosition);
            setFollowButtonState(myPositionButton, true);
        }

        centerOnLocationOrDefault();
    }

    @Override
    public void onDefaultPositionClick(View view) {
        centerOnLocationOrDefault();
        resetOrientation();
    }
}

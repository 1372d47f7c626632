/*
 * Adds a target-visiting mode to a map activity. The target comes from typed coordinates, a tap on
 * the map, or a broadcast that carries an address and a coordinate string. Each path stores the
 * target in selectedPoint and then calls placeMarker through placeMarkerFromSelection. placeMarker
 * draws a red marker titled with the coordinates, adds a direction overlay tied to the direction
 * icon, and writes bearing and distance into the direction text, which onLocationUpdate refreshes
 * while visitMode is on. toggleRouteMode flips the inherited visitMode flag and shows or hides the
 * direction widgets. Marker placement needs lastLocation to be set.
 */
package app.map;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;

import app.map.geo.GeoUtils;
import app.util.AppStorage;
import app.util.GeoParser;
import common.android.map.module.base.FeatureConfig.Feature;

import hu.melrevel.map.interfaces.Factory;
import hu.melrevel.map.interfaces.overlay.IDirectionOverlay;
import hu.melrevel.map.interfaces.vector.IPoint;

import org.osmdroid.api.IGeoPoint;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Overlay;

public abstract class BreakpointActivity <T> extends BaseMapActivity<T> {

    /**
     * Current target marker, null when no target is shown; onLocationUpdate and centerOnMarker
     * check it before using it.
     */
    private IPoint marker;
    /**
     * Pending tap-to-select overlay, set by startTapSelection and cleared after the first
     * confirmed tap.
     */
    private Overlay tapOverlay;
    private IDirectionOverlay directionOverlay;
    private BroadcastReceiver breakpointReceiver;
    /**
     * Last chosen target; placeMarker may replace it with its EPSG:23700-normalized form when it
     * holds projected coordinates.
     */
    private GeoPoint selectedPoint;

    // Irány és távolság kiírása az aktuális helytől a megadott pontig
    private void showBearingAndDistance(double toLat, double toLng) {
        // Bearing is measured from the last known fix, so callers must make sure lastLocation is
        // non-null.
        double curLat = lastLocation.getLatitude();
        double curLon = lastLocation.getLongitude();
        double dlat = toLat - curLat;
        double dlon = toLng - curLon;
        // atan only returns -90..90 degrees, so the branches below move the angle into the right
        // quadrant of 0..360, with 0 for a positive latitude difference: dlat=-1, dlon=1 gives
        // -45+180=135; dlat=1, dlon=-1 gives -45+360=315; dlat=-1, dlon=-1 gives 45+180=225;
        // dlat=0, dlon=-1 gives -90+360=270. If both differences are zero the division gives NaN.
        double bearing = Math.atan(dlon / dlat) * (180 / Math.PI);
        if ((dlon >= 0 && dlat < 0) || (dlon < 0 && dlat < 0)) {
            bearing = 180 + bearing;
        } else if (dlon < 0 && dlat >= 0) {
            bearing = 360 + bearing;
        }
        // The haversineDistance result is divided by 1000 and formatted with two decimals, using
        // the default locale's decimal separator.
        String ertek = String.format("%.2f", GeoUtils.haversineDistance(new GeoPoint(curLat, curLon), new GeoPoint(toLat, toLng)) / 1000);
        StringBuffer viewText = new StringBuffer();
        // The first line holds the compass label and the truncated whole degrees (135.7 shows as
        // 135), and the second line holds the distance.
        viewText.append(GeoUtils.bearingToCompass(bearing))
                .append(" ")
                .append((int) bearing)
                .append("\u00B0")
                .append("\n")
                .append(ertek);

        ((TextView) findViewById(ViewIds.direction_text)).setText(viewText.toString());
    }

    private void placeMarkerFromSelection(String name) {
        // Requires selectedPoint to be set; the marker goes to the point that createPoint builds
        // from it.
        GeoPoint geopoint = GeoUtils.createPoint(selectedPoint.getLatitude(), selectedPoint.getLongitude());
        placeMarker(geopoint.getLatitude(), geopoint.getLongitude(), name);
    }

    private void placeMarker(Double lat, Double lon, String name ) {
        // Without a fix the call returns silently and nothing is drawn.
        if (lastLocation == null) return;

        showBearingAndDistance(lat, lon);
        // A new marker is built on every call and replaces the previous field reference.
        marker = Factory.getPoint(mapView);
        marker.setIcon(ResourcesCompat.getDrawable(getResources(), DrawableIds.breakpoint_marker, null));
        marker.setColor(Color.RED);
        marker.setPosition(new GeoPoint(lat, lon));
        marker.setInfoWindow(Factory.getInfoWindow(LayoutIds.marker_info_window, mapView));
        marker.showAll();

        // Projected input is converted by normalizePoint for EPSG:23700 and shown with two
        // decimals, while geographic input keeps six decimals; this overwrites selectedPoint but
        // not the marker position set above.
        boolean egyseg = GeoUtils.isProjectedCoordinate(selectedPoint.getLatitude(), selectedPoint.getLongitude());
        if (egyseg) {
            selectedPoint = GeoUtils.normalizePoint("EPSG:23700", selectedPoint);
        }
        StringBuffer szoveg = new StringBuffer();
        if (name != null) {
            szoveg.append(name);
            szoveg.append("\n");
        }
        szoveg.append(getString(StringIds.coordinates)).append(": ")
                .append(egyseg ? AppStorage.formatTwoDecimals(selectedPoint.getLatitude()) : AppStorage.formatSixDecimals(selectedPoint.getLatitude())).append("; ")
                .append(egyseg ? AppStorage.formatTwoDecimals(selectedPoint.getLongitude()) : AppStorage.formatSixDecimals(selectedPoint.getLongitude()));
        marker.setTitle(szoveg.toString());
        // The cast relies on the factory's point also being an Overlay.
        mapView.getOverlays().add((Overlay)marker);

        // The direction overlay is bound to the direction icon view and to the target position.
        directionOverlay = Factory.getDirectionOverlay((ImageView) findViewById(ViewIds.direction_icon), new GeoPoint(lat, lon), mapView);
        directionOverlay.setEnabled(true);
        mapView.getOverlays().add((Overlay) directionOverlay);
    }

    private void confirmTarget(GeoPoint geoPoint, String name){
        // Ignored while already visiting, so an existing target is not replaced from here.
        if (visitMode) return;
        if (lastLocation == null) return;

        selectedPoint = geoPoint;
        placeMarkerFromSelection(name);
        // visitMode is false at this point, so VISIBLE is passed and visit mode turns on.
        toggleRouteMode(visitMode ? View.INVISIBLE : View.VISIBLE);
    }

    /**
     * Flips visitMode. Callers pick the visibility from the flag before it flips: VISIBLE when
     * entering, INVISIBLE when leaving. Leaving also removes any tap overlay still waiting for a
     * tap.
     */
    private void toggleRouteMode(int visibility) {
        visitMode = !visitMode;
        setFollowButtonState((ImageView) findViewById(ViewIds.visit_button), visitMode);
        findViewById(ViewIds.direction_text).setVisibility(visibility);
        findViewById(ViewIds.direction_icon).setVisibility(visibility);
        if (!visitMode && tapOverlay != null) {
            mapView.getOverlays().remove(tapOverlay);
        }
    }

    public void centerOnMarker(){
        if (marker != null){
            mapView.getController().setCenter((marker.getPosition()));
        }
    }

    /**
     * Installs an overlay that draws nothing, turns the next confirmed single tap into the target,
     * and then removes itself.
     */
    public void startTapSelection() {
        // A célpont kijelölése a térképre koppintással
        tapOverlay = new Overlay() {

            @Override
            public void draw(Canvas c, MapView m, boolean b) {
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e, MapView mapView) {
                // Converts the tap's screen pixels to a geo point; the cast assumes the projection
                // returns a GeoPoint.
                IGeoPoint p = mapView.getProjection().fromPixels((int) e.getX(), (int) e.getY());
                selectedPoint = (GeoPoint)p;
                placeMarkerFromSelection(null);
                mapView.getOverlays().remove(tapOverlay);
                tapOverlay = null;
                // Returning false leaves the tap unconsumed, so other overlays still receive it.
                return false;
            }
        };
        mapView.getOverlays().add(tapOverlay);
    }

    // Helymeghatározás változás
    @Override
    protected void onLocationUpdate(Location location) {
        // Ha pontra navigálunk
        if (visitMode && marker != null) {
            // Reads lastLocation rather than the location argument.
            showBearingAndDistance(marker.getPosition().getLatitude(), marker.getPosition().getLongitude());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // RECEIVER_NOT_EXPORTED keeps broadcasts sent by other apps from reaching this receiver.
        IntentFilter filter = new IntentFilter("android.intent.action.visitBreakPoint");
        breakpointReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The address extra becomes the dialog message and the marker name; the msg extra
                // is parsed by GeoParser into the target, before the location check.
                String name = intent.getStringExtra("address");
                GeoPoint geoPoint = GeoParser.parseGeoPoint(intent.getStringExtra("msg"));
                if (lastLocation == null) {
                    Toast.makeText(BreakpointActivity.this, StringIds.no_location, Toast.LENGTH_SHORT).show();
                    return;
                }
                // While already visiting, the broadcast is dropped without feedback.
                if (!visitMode) {
                    new AlertDialog.Builder(BreakpointActivity.this)
                            .setTitle(StringIds.visit_breakpoint)
                            .setMessage(name)
                            .setPositiveButton(StringIds.ok, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    confirmTarget(geoPoint, name);
                                }
                            })
                            .setNegativeButton(StringIds.cancel, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            })
                            .show();
                }
            }
        };
        ContextCompat.registerReceiver(this, breakpointReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    @Override
    protected void onDestroy(){
        marker = null;
        directionOverlay = null;
        // The receiver is unregistered before super.onDestroy so it does not outlive the activity.
        if (breakpointReceiver != null) {
            unregisterReceiver(breakpointReceiver);
        }
        super.onDestroy();
    }

    public void onVisitBreakpointClick(View view){
        if (lastLocation == null) {
            Toast.makeText(this, StringIds.no_location, Toast.LENGTH_SHORT).show();
            return;
        }
        // Both a location fix and the VISIT feature are required before any dialog opens.
        if (!isFeatureEnabled(Feature.VISIT)) return;
        if (!visitMode) {

            LayoutInflater li = LayoutInflater.from(this);
            final View dialogView = li.inflate(LayoutIds.coordinate_dialog, null);
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
            alertDialogBuilder.setView(dialogView);

            EditText latInput = (EditText) dialogView.findViewById(ViewIds.latitude_input);
            EditText lonInput = (EditText) dialogView.findViewById(ViewIds.longitude_input);
            // setCancelable(false) means only the three buttons close the dialog.
            alertDialogBuilder.setTitle(StringIds.visit_breakpoint)
                    .setCancelable(false)
                    .setPositiveButton(StringIds.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            String szelesseg = latInput.getText().toString();
                            String hosszuság = lonInput.getText().toString();
                            // Empty or non-numeric text throws NumberFormatException, which shows
                            // a toast and leaves visit mode off.
                            try {
                                selectedPoint = new GeoPoint(Double.parseDouble(szelesseg), Double.parseDouble(hosszuság));
                                placeMarkerFromSelection(null);
                                toggleRouteMode(visitMode ? View.INVISIBLE : View.VISIBLE);
                            } catch (NumberFormatException e) {
                                Toast.makeText(BreakpointActivity.this, "Hibás koordináta", Toast.LENGTH_SHORT).show();
                            }
                        }
                    })
                    .setNeutralButton(StringIds.select_on_map, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // Visit mode starts at once, before the tap; bearing updates begin
                            // only after the tap places a marker, because onLocationUpdate waits
                            // for one.
                            startTapSelection();
                            toggleRouteMode(visitMode ? View.INVISIBLE : View.VISIBLE);
                            dialog.cancel();
                        }
                    })
                    .setNegativeButton(StringIds.cancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
            AlertDialog ad = alertDialogBuilder.create();
            ad.show();
        } else {
            // While visiting, this asks the user to confirm stopping, then undoes what placeMarker
            // and toggleRouteMode set up.
            new AlertDialog.Builder(this)
                    .setTitle("")
                    .setMessage(StringIds.stop_visit)
                    .setPositiveButton(StringIds.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // visitMode is true at this point, so INVISIBLE is passed and the mode
                            // turns off.
                            toggleRouteMode(visitMode ? View.INVISIBLE : View.VISIBLE);
                            ((TextView) findViewById(ViewIds.direction_text)).setText("");
                            if (marker != null){
                                if (marker.isInfoWindowOpen()) marker.closeInfoWindow();
                                mapView.getOverlays().remove(marker);
                                marker = null;
                            }
                            if (directionOverlay != null) {
                                directionOverlay.setEnabled(false);
                                mapView.getOverlays().remove(directionOverlay);
                                directionOverlay = null;
                            }
                        }
                    })
                    .setNegativeButton(StringIds.cancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    }).show();
        }
    }
}

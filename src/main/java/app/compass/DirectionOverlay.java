package app.compass;

import android.graphics.Canvas;
import android.location.Location;
import android.view.View;
import android.widget.ImageView;

import hu.melrevel.map.interfaces.overlay.IDirectionOverlay;

import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Overlay;
import org.osmdroid.views.overlay.compass.IOrientationConsumer;
import org.osmdroid.views.overlay.compass.IOrientationProvider;
import org.osmdroid.views.overlay.compass.InternalCompassOrientationProvider;
import org.osmdroid.views.overlay.mylocation.GpsMyLocationProvider;
import org.osmdroid.views.overlay.mylocation.IMyLocationConsumer;
import org.osmdroid.views.overlay.mylocation.IMyLocationProvider;

/**
 * Custom overlay that points an arrow in the direction of a target location.
 * Uses GPS and compass to calculate and display bearing.
 */
public class DirectionOverlay extends Overlay implements IDirectionOverlay, IOrientationConsumer, IMyLocationConsumer {
    /** Arrow view to rotate */
    private ImageView arrowView;
    /** Target location to point towards */
    private GeoPoint target;
    /** Current device heading from compass */
    private float heading;
    /** Last known device location */
    private Location lastLocation;
    /** GPS location provider */
    public IMyLocationProvider locationProvider;
    /** Compass orientation provider */
    public IOrientationProvider orientationProvider;
    /** Whether orientation tracking is active */
    private boolean orientationActive;


    /**
     * Creates a new direction overlay.
     *
     * @param imageView ImageView containing the arrow to rotate
     * @param target GeoPoint to point towards
     * @param mapView Map view context
     */
    public DirectionOverlay(ImageView imageView, GeoPoint target, MapView mapView) {
        this.arrowView = imageView;
        this.target = target;

        locationProvider = new GpsMyLocationProvider(mapView.getContext());
        orientationProvider = new InternalCompassOrientationProvider(mapView.getContext());
    }

    /**
     * Destroys the overlay and hides the arrow.
     */
    @Override
    public void destroy() {
        arrowView.setVisibility(View.INVISIBLE);
    }

    /**
     * Draws the overlay and updates the arrow rotation based on bearing.
     * Calculates the compass bearing from current location to target.
     *
     * @param c Canvas to draw on
     * @param mapView Map view context
     * @param b Shadow flag
     */
    @Override
    public void draw(Canvas c, MapView mapView, boolean b) {
        if (isEnabled() && orientationActive && lastLocation != null && !Float.isNaN(heading)) {
            //Convert GPS coordinates to radians
            double lat1 = Math.toRadians(lastLocation.getLatitude());
            double lng1 = Math.toRadians(lastLocation.getLongitude());
            double lat2 = Math.toRadians(target.getLatitude());
            double lng2 = Math.toRadians(target.getLongitude());
            double dtLng = lng2 - lng1;

            //Calculate initial great-circle bearing
            float bearing = (float) (Math.toDegrees(
                    Math.atan2(
                            Math.sin(dtLng) * Math.cos(lat2),
                            Math.cos(lat1) * Math.sin(lat2) - Math.sin(lat1) * Math.cos(lat2) * Math.cos(dtLng)
                    )
            ) + 360) % 360;

            //Adjust bearing for device orientation
            arrowView.setRotation((bearing - heading + 360) % 360);
        }
    }

    @Override
    public void onLocationChanged(Location location, IMyLocationProvider provider) {
        lastLocation = location;
    }

    @Override
    public void onOrientationChanged(float orientation, IOrientationProvider provider) {
        this.heading = orientation;
    }

    @Override
    public void setEnabled(boolean state) {
        if (state) {
            orientationActive = orientationProvider.startOrientationProvider(this);
            if (orientationActive) {
                arrowView.setVisibility(View.VISIBLE);
            }

            if (locationProvider.startLocationProvider(this)) {
                lastLocation = locationProvider.getLastKnownLocation();
            }
        } else {
            locationProvider.stopLocationProvider();
            orientationProvider.stopOrientationProvider();

            destroy();
        }
        super.setEnabled(state);
    }
}

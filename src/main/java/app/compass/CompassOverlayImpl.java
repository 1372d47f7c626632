package app.compass;

import android.content.Context;
import android.view.MotionEvent;

import hu.melrevel.map.interfaces.IMapController;
import hu.melrevel.map.interfaces.overlay.ICompassOverlay;

import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.compass.CompassOverlay;
import org.osmdroid.views.overlay.compass.IOrientationProvider;

/**
 * Custom compass overlay with rotation event callbacks.
 * Extends OSMDroid's CompassOverlay to add touch hit-testing and map controller integration.
 */
public class CompassOverlayImpl extends CompassOverlay implements ICompassOverlay {
    /** Compass center X coordinate in pixels */
    private float compassCenterX = 35;
    /** Compass center Y coordinate in pixels */
    private float compassCenterY = 35;

    /**
     * Creates a new compass overlay.
     *
     * @param context Application context
     * @param mapView Map view to attach the compass to
     */
    public CompassOverlayImpl(Context context, MapView mapView) {
        super(context, mapView);
        super.setCompassCenter(compassCenterX, compassCenterY);
    }

    /**
     * Checks if a touch event is within the compass area.
     *
     * @param e Motion event to test
     * @return true if the touch is within the compass bounds
     */
    @Override
    public boolean contains(MotionEvent e) {
        float x, y;
        // Calculate raw coordinates accounting for overlay offset
        if (e.getX() == e.getRawX()) {
            x = e.getRawX();
        } else {
            x = e.getRawX() - 150;
        }

        if (e.getY() == e.getRawY()) {
            y = e.getRawY();
        } else {
            y = e.getRawY() - 150;
        }

        //Check against unscaled compass bounds
        final float compassXFromEdge = compassCenterX * 2;
        final float compassYFromEdge = compassCenterY * 2;

        //Compare the touch coordinates with the actual compass position
        return (x < compassXFromEdge * mScale) && (y < compassYFromEdge * mScale);
    }

    /**
     * Enables the compass overlay.
     *
     * @return true if the compass was successfully enabled
     */
    @Override
    public boolean enableCompass() {
        return super.enableCompass();
    }

    /**
     * Handles orientation changes and notifies the map controller.
     *
     * @param azimuth Current compass azimuth
     * @param orientationProvider Source of orientation data
     */
    @Override
    public void onOrientationChanged(float azimuth, IOrientationProvider orientationProvider) {
        // Notify the map controller of compass rotation
        if (mMapView.getContext() instanceof IMapController) {
            ((IMapController) mMapView.getContext()).onOrientationChanged(azimuth, orientationProvider);
        }

        super.onOrientationChanged(azimuth, orientationProvider);
    }

    /**
     * Sets the compass center position.
     *
     * @param x X coordinate of the compass center
     * @param y Y coordinate of the compass center
     */
    @Override
    public void setCompassCenter(float x, float y) {
        compassCenterX = x;
        compassCenterY = y;

        super.setCompassCenter(x, y);
    }
}

/*
 * Location overlay that takes on osmdroid's overlay-menu, snapping and location-consumer roles. It
 * can show and follow the user's position, report the current point and last fix, and choose
 * whether accuracy is drawn as an area and with color. Its onLocationChanged redeclares the
 * consumer method.
 */
package hu.melrevel.map.interfaces.overlay;

import android.location.Location;

import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.overlay.IOverlayMenuProvider;
import org.osmdroid.views.overlay.Overlay;
import org.osmdroid.views.overlay.mylocation.IMyLocationConsumer;
import org.osmdroid.views.overlay.mylocation.IMyLocationProvider;

public interface IMyLocationOverlay extends IOverlayMenuProvider, Overlay.Snappable, IMyLocationConsumer {

    void disableMyLocation();

    void disableFollowLocation();

    void enableFollowLocation();

    GeoPoint getMyLocation();

    boolean isFollowLocationEnabled();

    boolean isMyLocationEnabled();

    boolean enableMyLocation();

    Location getLastFix();

    @Override
    void onLocationChanged(Location location, IMyLocationProvider source);

    void setDrawAccuracyWithArea(boolean drawAccuracyWithArea);

    void setDrawAccuracyWithColor(boolean drawAccuracyWithColor);

}

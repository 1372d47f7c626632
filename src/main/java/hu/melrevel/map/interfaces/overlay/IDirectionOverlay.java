/*
 * Overlay that can be turned on or off and destroyed, and that receives location and orientation
 * callbacks with the same signatures as IMapController.
 */
package hu.melrevel.map.interfaces.overlay;

import android.location.Location;

import org.osmdroid.views.overlay.compass.IOrientationProvider;
import org.osmdroid.views.overlay.mylocation.IMyLocationProvider;

public interface IDirectionOverlay {

    void setEnabled(boolean status);

    void destroy();

    void onLocationChanged(Location location, IMyLocationProvider source);

    void onOrientationChanged(float pOrientation, IOrientationProvider source);
}

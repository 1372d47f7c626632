/*
 * Receives each location fix and orientation value together with the osmdroid provider that
 * reported it.
 */
package hu.melrevel.map.interfaces;

import android.location.Location;

import org.osmdroid.views.overlay.compass.IOrientationProvider;
import org.osmdroid.views.overlay.mylocation.IMyLocationProvider;

public interface IMapController {
    void onLocationChanged(final Location location, IMyLocationProvider source);
    void onOrientationChanged(float pOrientation, IOrientationProvider source);
}

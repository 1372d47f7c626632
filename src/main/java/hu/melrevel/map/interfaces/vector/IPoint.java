/*
 * Contract for a marker overlay at one position, with a color and icon and background drawables,
 * and a touch hit test that uses the map view.
 */
package hu.melrevel.map.interfaces.vector;

import android.graphics.drawable.Drawable;
import android.view.MotionEvent;

import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;

public interface IPoint extends IVectorOverlay {
    void setColor(int color);

    GeoPoint getPosition();

    void setPosition(GeoPoint position);

    void showAll();

    boolean contains(MotionEvent event, MapView mapView);

    void setIcon(Drawable icon);

    void setBackground(Drawable background);

    void setPointData(String data);
}

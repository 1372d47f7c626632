/*
 * Shape layer that can be disabled on a MapView, enabled, recolored and refreshed, and that
 * reports its stroke and fill colors.
 */
package hu.melrevel.map.interfaces.shape;

import org.osmdroid.views.MapView;

public interface IShapeProcessor {

    void disable(MapView mapView);

    void enable();

    void setStrokeColor(int color);

    void setFillColor(int color);

    int getStrokeColor();

    int getFillColor();

    void refresh(MapView mapView);
}

/*
 * Contract for a polyline overlay with settable vertices, color and stroke width, and an info
 * window that opens at a given point.
 */
package hu.melrevel.map.interfaces.vector;

import java.util.List;

import org.osmdroid.util.GeoPoint;

public interface ILine extends IVectorOverlay {
    List<GeoPoint> getPoints();

    void setPoints(List<GeoPoint> points);

    void setColor(int color);

    void setStrokeWidth(float width);

    void openInfoWindow(GeoPoint position);

    @Override
    boolean isInfoWindowOpen();
}

/*
 * Contract for an outlined, filled polygon overlay defined by one point list, with a visibility
 * flag and a hit test against a touch event.
 */
package hu.melrevel.map.interfaces.vector;

import android.view.MotionEvent;

import java.util.List;

import org.osmdroid.util.GeoPoint;

public interface IPolygon extends IVectorOverlay {
    boolean contains(MotionEvent event);

    void setStrokeColor(int color);

    /**
     * Alpha is passed separately from the color here; the one-argument overload takes the color
     * alone.
     */
    void setFillColor(int color, int alpha);

    void setFillColor(int color);

    void setStrokeWidth(float width);

    List<GeoPoint> getPoints();

    void setPoints(List<GeoPoint> points);

    void setVisible(boolean visible);

    boolean isVisible();
}

/*
 * Contract for an overlay of several polylines styled together, given either as a list of point
 * lists or as a data string.
 */
package hu.melrevel.map.interfaces.vector;

import java.util.List;

import org.osmdroid.util.GeoPoint;

public interface IMultiLine extends IVectorOverlay {
    void setLines(List<? extends List<GeoPoint>> lines);

    void setColor(int color);

    void setStrokeWidth(float width);

    void openInfoWindow(GeoPoint position);

    @Override
    boolean isInfoWindowOpen();

    void setMultiLineData(String data);
}

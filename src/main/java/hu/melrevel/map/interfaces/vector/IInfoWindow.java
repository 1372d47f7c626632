/*
 * Contract for a map popup that opens for an item at a geographic position, shifted by pixel
 * offsets, and can be closed.
 */
package hu.melrevel.map.interfaces.vector;

import android.view.View;

import org.osmdroid.util.GeoPoint;

public interface IInfoWindow {
    void onOpen(Object item);

    void onClose();

    View getView();

    void open(Object object, GeoPoint position, int offsetX, int offsetY);

    void close();

    boolean isOpen();
}

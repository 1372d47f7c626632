/*
 * Base contract for the line, multi-line, point and polygon overlays: title, snippet and
 * sub-description text, a flag that enables the info window, and opening or closing that window on
 * a map view.
 */
package hu.melrevel.map.interfaces.vector;

import app.vector.overlay.VectorInfoWindow;

import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;

public interface IVectorOverlay {
    void setTitle(String title);

    String getTitle();

    void setSnippet(String snippet);

    String getSnippet();

    void setSubDescription(String subDescription);

    String getSubDescription();

    void setEnabledInfoWindow(boolean enabled);

    boolean isEnabledInfoWindow();

    void openInfoWindow(MapView mapView, GeoPoint position);

    void closeInfoWindow();

    boolean isInfoWindowOpen();

    /**
     * The setter accepts any IInfoWindow, while the getter returns the concrete VectorInfoWindow
     * type.
     */
    void setInfoWindow(IInfoWindow infoWindow);

    VectorInfoWindow getInfoWindow();
}

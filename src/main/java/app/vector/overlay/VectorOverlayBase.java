/*
 * Holds what the vector overlays share: the info window, the text and related object it shows, a
 * flag that enables opening it, and a zoom range. Before opening the window from a tap, subclasses
 * check mInfoWindow for null and check the enabled flag.
 */
package app.vector.overlay;

import android.content.Context;

import hu.melrevel.map.interfaces.vector.IInfoWindow;
import hu.melrevel.map.interfaces.vector.IVectorOverlay;

import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Overlay;

public abstract class VectorOverlayBase extends Overlay implements IVectorOverlay{

    /**
     * An object chosen by the caller, stored and returned unchanged.
     */
    protected Object mRelatedObject;

    protected VectorInfoWindow mInfoWindow;

    protected String mTitle;
    protected String mSubDescription;
    protected String mSnippet;
    /**
     * Defaults to true. When false, hits on subclasses still consume taps but no window opens.
     */
    protected boolean enabledInfoWindow = true;

    /**
     * Inclusive zoom range read by isDraw. By default zoom 22 is inside the range and 23 is not.
     */
    protected int minZoomLevel = 14;
    protected int maxZoomLevel = 22;

    public VectorOverlayBase(Context ctx){
    }

    /**
     * Closes the InfoWindow.
     */
    @Override
    public void closeInfoWindow() {
        if (mInfoWindow != null) {
            mInfoWindow.close();
        }
    }

    @Override
    public VectorInfoWindow getInfoWindow() {
        return mInfoWindow;
    }

    public Object getRelatedObject() {
        return mRelatedObject;
    }

    @Override
    public String getSnippet() {
        return mSnippet;
    }

    @Override
    public String getSubDescription() {
        return mSubDescription;
    }

    @Override
    public String getTitle() {
        return mTitle;
    }

    public boolean isDraw(MapView mapView){

        if ((mapView.getZoomLevel() >= minZoomLevel) && (mapView.getZoomLevel() <= maxZoomLevel)){
            return true;
        }else{
            return false;
        }
    }

    @Override
    public boolean isEnabledInfoWindow(){
        return enabledInfoWindow;
    }

    @Override
    public boolean isInfoWindowOpen() {
        // Returns false when no info window is set.
        return mInfoWindow!=null && mInfoWindow.isOpen();
    }

    /**
     * Opens the InfoWindow if it is enabled.
     */
    @Override
    public void openInfoWindow(final MapView mapView, final GeoPoint gPt) {

        // mInfoWindow must already be set when the window is enabled, since only the enabled flag
        // is checked here.
        if (isEnabledInfoWindow()){
            mapView.getProjection();
            mInfoWindow.open(this, gPt, 0, 0);
        }
    }

    @Override
    public void setEnabledInfoWindow(boolean enable){
        enabledInfoWindow = enable;
    }

    @Override
    public void setInfoWindow(IInfoWindow infoWindow) {

        // Any IInfoWindow that is not a VectorInfoWindow makes this cast throw ClassCastException.
        // A null is stored as it is.
        mInfoWindow = (VectorInfoWindow)infoWindow;
    }

    public void setMaxZoomLevel(int zoomLevel){
        maxZoomLevel = zoomLevel;
    }

    public void setMinZoomLevel(int zoomLevel){
        minZoomLevel = zoomLevel;
    }

    public void setRelatedObject(Object o) {
        mRelatedObject = o;
    }

    @Override
    public void setSnippet(String snippet) {
        mSnippet = snippet;
    }

    @Override
    public void setSubDescription(String subDescription) {
        mSubDescription = subDescription;
    }

    @Override
    public void setTitle(String title) {
        mTitle = title;
    }

}

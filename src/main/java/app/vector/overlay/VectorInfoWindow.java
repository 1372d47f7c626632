package app.vector.overlay;

import android.widget.TextView;

import hu.melrevel.map.interfaces.vector.IInfoWindow;
import hu.melrevel.map.interfaces.vector.IVectorOverlay;
import hu.melrevel.teri.R;

import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.infowindow.InfoWindow;

/**
 * Info window of the vector overlays: shows the overlay's title in the layout's title view.
 */
public class VectorInfoWindow extends InfoWindow implements IInfoWindow {

    public VectorInfoWindow(int layoutResId, MapView mapView) {
        super(layoutResId, mapView);
    }

    @Override
    public void onOpen(Object item) {
        ((TextView) mView.findViewById(R.id.bubble_title)).setText(((IVectorOverlay) item).getTitle());
    }

    @Override
    public void onClose() {
    }
}

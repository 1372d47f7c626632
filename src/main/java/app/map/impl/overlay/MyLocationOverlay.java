package app.map.impl.overlay;

import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.location.Location;

import hu.melrevel.map.interfaces.IMapController;
import hu.melrevel.map.interfaces.overlay.IMyLocationOverlay;

import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.mylocation.GpsMyLocationProvider;
import org.osmdroid.views.overlay.mylocation.IMyLocationProvider;
import org.osmdroid.views.overlay.mylocation.MyLocationNewOverlay;

/**
 * GPS location overlay drawn with a cross icon; the fixes also reach the map controller.
 */
public class MyLocationOverlay extends MyLocationNewOverlay implements IMyLocationOverlay {

    public MyLocationOverlay(MapView mapView, int crossDrawable) {
        super(new GpsMyLocationProvider(mapView.getContext()), mapView);
        setPersonIcon(BitmapFactory.decodeResource(mapView.getResources(), crossDrawable));
        setPersonAnchor(0.5f, 0.5f);
    }

    @Override
    public void onLocationChanged(Location location, IMyLocationProvider source) {
        super.onLocationChanged(location, source);

        // Notify the map controller of the new position
        if (mMapView.getContext() instanceof IMapController) {
            ((IMapController) mMapView.getContext()).onLocationChanged(location, source);
        }
    }

    @Override
    public void setDrawAccuracyWithArea(boolean drawAccuracyWithArea) {
        setDrawAccuracyEnabled(drawAccuracyWithArea);
    }

    @Override
    public void setDrawAccuracyWithColor(boolean drawAccuracyWithColor) {
        mCirclePaint.setColor(drawAccuracyWithColor ? Color.rgb(100, 100, 255) : Color.GRAY);
    }
}

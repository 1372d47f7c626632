package app.map.impl.rotation;

import android.content.Context;

import hu.melrevel.map.interfaces.rotation.IRotationOverlay;

import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.gestures.RotationGestureOverlay;

/**
 * Rotates the map with a two-finger gesture.
 */
@Deprecated
public class RotationOverlay extends RotationGestureOverlay implements IRotationOverlay {

    public RotationOverlay(Context context, MapView mapView) {
        super(context, mapView);
    }
}

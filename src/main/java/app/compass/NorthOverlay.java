/*
 * Keeps a compass image in step with the map's rotation. Each time osmdroid draws this overlay,
 * the map's orientation is copied onto the image's rotation, and tapping the image turns the map
 * back to orientation 0.
 */
package app.compass;

import android.graphics.Canvas;
import android.view.View;
import android.widget.ImageView;

import hu.melrevel.map.interfaces.overlay.INorthOverlay;

import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Overlay;

/**
 * Where to find our North!
 */
public class NorthOverlay extends Overlay implements INorthOverlay {
    /**
     * Last orientation applied to the image. It starts at 0, so an unrotated map triggers no
     * setRotation call.
     */
    private float orientation = 0f;
    private ImageView compassView;

    public NorthOverlay(ImageView compassView, MapView mapView){
        this.compassView = compassView;

        compassView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mapView.setMapOrientation(0);
            }
        });
    }

    @Override
    public void draw(Canvas canvas, MapView mapView, boolean shadow) {
        float orientation = mapView.getMapOrientation();

        if (isEnabled()) {
            if (this.orientation != orientation) {
                this.orientation = orientation;
                compassView.setRotation(orientation);
            }
        }
    }


}

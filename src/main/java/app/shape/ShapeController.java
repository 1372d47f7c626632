/*
 * Keeps one ShapeRenderer per visible shape property and redraws them all on a one-second timer.
 * updateShapes builds renderers for visible properties on background tasks, recolours existing
 * ones and drops hidden ones. A Handler loop calls refresh on every renderer until destroy nulls
 * the renderer map, which ends the loop. refreshShapeProperty disables the current renderers and
 * starts from empty maps, so every visible shape is loaded again.
 */
package app.shape;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;

import hu.melrevel.map.interfaces.shape.IShapeController;
import hu.melrevel.map.interfaces.shape.IShapeProperty;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.osmdroid.views.MapView;

/**
 * ShapeController manages the shape representation on the map, based on shape properties
 */
public class ShapeController implements IShapeController {
    private MapView mapView;

    /**
     * Keyed by property name, in the order the properties were given.
     */
    private Map<String, ShapeProperty> shapeProperties;
    /**
     * Keyed by the same names. destroy sets it to null, and the timer takes that as its signal to
     * stop.
     */
    private Map<String, ShapeRenderer> shapeProcessors;

    private String dataDir;
    private Context context;
    private int infoLayout;

    public ShapeController(MapView mapView, Context context, int infoLayout, String dataDir, List<IShapeProperty> shapeProperties){
        this.mapView = mapView;
        this.context = context;
        this.infoLayout = infoLayout;
        this.dataDir = dataDir;

        // shapeProcessors is still null here, so no renderer is disabled on this first call.
        this.refreshShapeProperty(shapeProperties);
        scheduleRefresh();
    }

    /**
     * Creates missing shape processors in the background, updates the fillColor and strokeColor
     * of existing ones and drops the ones whose shape is not visible, based on the shapeProperties
     */
    private void updateShapes(){
        for (final String key: shapeProperties.keySet()) {
            if (shapeProperties.get(key).isVisible()){

                if (!shapeProcessors.containsKey(key)){

                    // Renderer construction reads the file off the calling thread, and each
                    // renderer posts its own first draw to the map.
                    AsyncTask.execute(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // A renderer whose file is missing or unreadable is still stored,
                                // uninitialized. Only an exception thrown out of the constructor
                                // leaves the key absent.
                                shapeProcessors.put(key, new ShapeRenderer(mapView, context, dataDir, key, shapeProperties.get(key).getFillColor(), shapeProperties.get(key).getStrokeColor(), infoLayout, shapeProperties.get(key).getFillAlpha()));
                            } catch (Exception e){
                                e.printStackTrace();
                            }
                        }
                    });
                } else {
                    shapeProcessors.get(key).setFillColor(shapeProperties.get(key).getFillColor());
                    shapeProcessors.get(key).setStrokeColor(shapeProperties.get(key).getStrokeColor());
                }
            } else {
                if (shapeProcessors.containsKey(key)){
                    shapeProcessors.remove(key);
                }
            }

        }
    }

    // refresh all vector overlays every second until destroyed
    private void scheduleRefresh(){
        // Handler() binds to the creating thread's looper, so each refresh runs there and re-posts
        // itself, giving a cycle of about one second.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                if (mapView != null && shapeProcessors != null){
                    Set<String> keys = shapeProcessors.keySet();

                    for (String key: keys) {
                        if (shapeProcessors.get(key) != null){
                            shapeProcessors.get(key).refresh(mapView);
                        }
                    }
                }

                if (shapeProcessors != null){
                    scheduleRefresh();
                }

            }
        }, 1000);
    }

    @Override
    public void destroy() {
        // Each renderer removes its overlays from the map before both maps are dropped.
        for (String key : this.shapeProcessors.keySet()) {
            this.shapeProcessors.get(key).disable(mapView);
        }
        this.shapeProperties = null;
        this.shapeProcessors = null;
    }

    @Override
    public void refreshShapeProperty(List<IShapeProperty> shapeProperties) {

        // Null only on the constructor's call. Later calls first take the old renderers' overlays
        // off the map.
        if (this.shapeProcessors != null) {
            for (String key : this.shapeProcessors.keySet()) {
                this.shapeProcessors.get(key).disable(mapView);
            }
        }

        this.shapeProperties = new LinkedHashMap<>();
        // renderers are put from background tasks while the refresh iterates on the main thread
        this.shapeProcessors = new ConcurrentHashMap<>();

        for (IShapeProperty shp : shapeProperties) {
            // Every property must be a ShapeProperty or the cast throws. A repeated name keeps the
            // last property at the first one's position.
            this.shapeProperties.put(((ShapeProperty) shp).getName(), (ShapeProperty) shp);
        }

        updateShapes();
    }
}

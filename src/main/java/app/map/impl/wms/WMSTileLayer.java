package app.map.impl.wms;

import android.app.Activity;
import android.graphics.Color;

import hu.melrevel.map.interfaces.wms.IWMSTileLayer;

import org.osmdroid.tileprovider.MapTileProviderBasic;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.TilesOverlay;

/**
 * WMS layer shown as a tiles overlay in front of or behind the other overlays of the map.
 */
public class WMSTileLayer implements IWMSTileLayer {
    private final MapTileProviderBasic tileProvider;
    private final TilesOverlay tilesOverlay;

    public WMSTileLayer(String format, String layers, Activity activity, MapView map, String url, String asyncTilePath, String tracker, boolean inFront) {
        tileProvider = new MapTileProviderBasic(activity, new WMSTileSource(layers, url, (int) map.getMaxZoomLevel(), (int) map.getMinZoomLevel(), 256, format));
        tilesOverlay = new TilesOverlay(tileProvider, activity);
        tilesOverlay.setLoadingBackgroundColor(Color.TRANSPARENT);
        map.getOverlays().add(inFront ? map.getOverlays().size() : 0, tilesOverlay);
    }

    @Override
    public void clearTileCache() {
        tileProvider.clearTileCache();
    }

    @Override
    public void setEnabled(boolean enabled) {
        tilesOverlay.setEnabled(enabled);
    }
}

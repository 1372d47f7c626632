package app.mbtiles;

import android.app.Activity;
import android.graphics.Color;

import hu.melrevel.map.interfaces.mbtiles.IMBTileLayer;

import java.io.File;

import org.osmdroid.tileprovider.IRegisterReceiver;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.TilesOverlay;

/**
 * Custom tile layer implementation for MBTiles files.
 * Renders tiles from MBTiles database files on the map.
 */
@Deprecated
public class MbTilesLayer implements IMBTileLayer {
    /** Overlay showing the MBTiles tiles */
    private TilesOverlay tilesOverlay;

    /**
     * Creates a new MBTiles layer from a file.
     *
     * @param receiver Receiver registrar passed to the tile provider
     * @param activity Activity context
     * @param map Map view to add the layer to
     * @param fileName Path to the MBTiles file
     */
    public MbTilesLayer(IRegisterReceiver receiver, Activity activity, MapView map, String fileName) {
        File file = new File(fileName);
        if (file.exists()) {
            //Create tile provider for MBTiles file
            MbTilesProvider tileProvider = new MbTilesProvider(receiver, file);
            //Create tiles overlay for the provider
            tilesOverlay = new TilesOverlay(tileProvider, activity);
            //Set transparent background for tile loading
            tilesOverlay.setLoadingBackgroundColor(Color.TRANSPARENT);
            //Add the tiles overlay to the map
            map.getOverlays().add(tilesOverlay);
        }
    }


}

package app.map.impl.wms;

import hu.melrevel.map.interfaces.wms.IWMSTileSource;

import java.util.Locale;

import org.osmdroid.tileprovider.tilesource.OnlineTileSourceBase;
import org.osmdroid.util.MapTileIndex;

/**
 * Online tile source of a WMS layer: each tile is a GetMap request of the tile's Web Mercator box.
 */
public class WMSTileSource extends OnlineTileSourceBase implements IWMSTileSource {
    /** Half the width of the Web Mercator world, in metres */
    private static final double HALF_WORLD = 20037508.342789244;

    private final String layer;
    private final String tileUrl;
    private final String format;

    public WMSTileSource(String layer, String tileUrl, int zoomMax, int zoomMin, int tileSize, String format, String... backgroundUrl) {
        super(layer, zoomMin, zoomMax, tileSize, "." + format.substring(format.indexOf('/') + 1), backgroundUrl);
        this.layer = layer;
        this.tileUrl = tileUrl;
        this.format = format;
    }

    @Override
    public String getTileURLString(long mapTileIndex) {
        final double size = 2 * HALF_WORLD / (1 << MapTileIndex.getZoom(mapTileIndex));
        final double west = -HALF_WORLD + MapTileIndex.getX(mapTileIndex) * size;
        final double north = HALF_WORLD - MapTileIndex.getY(mapTileIndex) * size;
        return tileUrl + (tileUrl.contains("?") ? "&" : "?") + "SERVICE=WMS&VERSION=1.1.1&REQUEST=GetMap&LAYERS=" + layer
                + String.format(Locale.US, "&STYLES=&SRS=EPSG:3857&BBOX=%f,%f,%f,%f", west, north - size, west + size, north)
                + "&WIDTH=" + getTileSizePixels() + "&HEIGHT=" + getTileSizePixels() + "&FORMAT=" + format + "&TRANSPARENT=true";
    }
}

/*
 * Deprecated MBTiles provider that gives its tiles as an osmdroid ITileSource.
 */
package hu.melrevel.map.interfaces.mbtiles;

import org.osmdroid.tileprovider.tilesource.ITileSource;

@Deprecated
public interface IMBTileProvider {

    ITileSource getTileSource();
}

/*
 * Gives X and Y values and advanced zoom bounds; call close when done.
 */
package hu.melrevel.map.interfaces.mbtiles;

public interface IMBTileUtil {

    double getX();

    double getY();

    int getAdvancedMaxZoom();

    int getAdvancedMinZoom();

    void close();
}

/*
 * Deprecated; its single method, close, releases the source.
 */
package hu.melrevel.map.interfaces.mbtiles;

@Deprecated
public interface IMBTileSource {
    void close();
}

/*
 * Deprecated and has no methods; returned by Factory.getMBTileLayer.
 */
package hu.melrevel.map.interfaces.mbtiles;

@Deprecated
public interface IMBTileLayer {
}

/*
 * Marker interface for WMS tile sources that declares no methods of its own.
 */
package hu.melrevel.map.interfaces.wms;

public interface IWMSTileSource {
}

/*
 * Contract for a WMS tile layer that can be switched on or off and can have its tile cache
 * cleared.
 */
package hu.melrevel.map.interfaces.wms;

public interface IWMSTileLayer {
    void clearTileCache();

    void setEnabled(boolean enabled);
}

/*
 * Has no methods; Factory builds one from an IMFTileSource.
 */
package hu.melrevel.map.interfaces.mapsforge;

public interface IMFTileModuleProvider {
}

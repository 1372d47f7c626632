package app.mbtiles;

import hu.melrevel.map.interfaces.mbtiles.IMBTileProvider;

import java.io.File;
import java.util.Collections;

import org.osmdroid.tileprovider.IRegisterReceiver;
import org.osmdroid.tileprovider.MapTileProviderArray;
import org.osmdroid.tileprovider.modules.MapTileModuleProviderBase;

/**
 * Tile provider for MBTiles files.
 * Manages the tile source and module provider for MBTiles rendering.
 */
@Deprecated
public class MbTilesProvider extends MapTileProviderArray implements IMBTileProvider {
    /**
     * Creates a new MBTiles tile provider.
     *
     * @param receiver Receiver registrar for the provider
     * @param sourceFile MBTiles file to load
     */
    public MbTilesProvider(IRegisterReceiver receiver, File sourceFile) {
        super(MbTilesSource.fromFile(sourceFile), receiver);

        //Create MBTiles source and module provider
        MbTilesSource mbTilesSource = (MbTilesSource) getTileSource();
        MapTileModuleProviderBase singleProvider = new MbTilesModuleProvider(receiver, sourceFile, mbTilesSource);

        //Register the module provider
        final MapTileModuleProviderBase[] pBaseArray = new MapTileModuleProviderBase[]{singleProvider};
        Collections.addAll(mTileProviderList, pBaseArray);
    }
}

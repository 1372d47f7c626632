package app.mbtiles;

import java.io.File;

import org.osmdroid.tileprovider.IRegisterReceiver;
import org.osmdroid.tileprovider.modules.IArchiveFile;
import org.osmdroid.tileprovider.modules.MBTilesFileArchive;
import org.osmdroid.tileprovider.modules.MapTileFileArchiveProvider;

/**
 * Module provider loading the tiles of an MBTiles file.
 */
@Deprecated
public class MbTilesModuleProvider extends MapTileFileArchiveProvider {

    public MbTilesModuleProvider(IRegisterReceiver receiver, File file, MbTilesSource source) {
        super(receiver, source, new IArchiveFile[]{MBTilesFileArchive.getDatabaseFileArchive(file)});
    }
}

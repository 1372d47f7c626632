package app.map.impl.mapsforge;

import android.graphics.drawable.Drawable;

import hu.melrevel.map.interfaces.mapsforge.IMFTileModuleProvider;

import org.osmdroid.config.Configuration;
import org.osmdroid.tileprovider.IRegisterReceiver;
import org.osmdroid.tileprovider.modules.MapTileModuleProviderBase;
import org.osmdroid.tileprovider.tilesource.ITileSource;

/**
 * Module provider handing the tiles that the mapsforge tile source renders.
 */
public class MFTileModuleProvider extends MapTileModuleProviderBase implements IMFTileModuleProvider {
    private MFTileSource tileSource;

    public MFTileModuleProvider(IRegisterReceiver receiver, MFTileSource tileSource) {
        super(Configuration.getInstance().getTileFileSystemThreads(), Configuration.getInstance().getTileFileSystemMaxQueueSize());
        this.tileSource = tileSource;
    }

    @Override
    protected String getName() {
        return "Mapsforge tile provider";
    }

    @Override
    protected String getThreadGroupName() {
        return "mapsforge";
    }

    @Override
    public TileLoader getTileLoader() {
        return new TileLoader() {
            @Override
            public Drawable loadTile(long mapTileIndex) {
                return tileSource.renderTile(mapTileIndex);
            }
        };
    }

    @Override
    public boolean getUsesDataConnection() {
        return false;
    }

    @Override
    public int getMinimumZoomLevel() {
        return tileSource.getMinimumZoomLevel();
    }

    @Override
    public int getMaximumZoomLevel() {
        return tileSource.getMaximumZoomLevel();
    }

    @Override
    public void setTileSource(ITileSource source) {
        if (source instanceof MFTileSource) {
            tileSource = (MFTileSource) source;
        }
    }
}

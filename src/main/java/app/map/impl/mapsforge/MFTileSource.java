package app.map.impl.mapsforge;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceManager;

import hu.melrevel.map.interfaces.mapsforge.IMFTileSource;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

import org.mapsforge.core.graphics.TileBitmap;
import org.mapsforge.core.model.Tile;
import org.mapsforge.map.android.graphics.AndroidGraphicFactory;
import org.mapsforge.map.android.rendertheme.AssetsRenderTheme;
import org.mapsforge.map.layer.renderer.DatabaseRenderer;
import org.mapsforge.map.layer.renderer.RendererJob;
import org.mapsforge.map.model.DisplayModel;
import org.mapsforge.map.reader.MapFile;
import org.mapsforge.map.reader.header.MapFileException;
import org.mapsforge.map.rendertheme.XmlRenderThemeMenuCallback;
import org.mapsforge.map.rendertheme.XmlRenderThemeStyleLayer;
import org.mapsforge.map.rendertheme.XmlRenderThemeStyleMenu;
import org.mapsforge.map.rendertheme.rule.RenderThemeFuture;
import org.osmdroid.tileprovider.tilesource.BitmapTileSourceBase;
import org.osmdroid.util.MapTileIndex;

/**
 * Tile source rendering the tiles of a mapsforge map file with a render theme from the assets.
 * The theme's style and overlays are the ones chosen in the layer settings.
 */
public class MFTileSource extends BitmapTileSourceBase implements IMFTileSource, XmlRenderThemeMenuCallback {
    private final String mapPath;
    private final Context context;
    private final DisplayModel displayModel = new DisplayModel();
    private final RenderThemeFuture renderTheme;
    private XmlRenderThemeStyleMenu styleMenu;
    private MapFile mapFile;
    private DatabaseRenderer renderer;

    public MFTileSource(int minZoom, int maxZoom, int tileSize, String mapPath, String themeAssetPath, Context context) {
        super(new File(mapPath).getName(), minZoom, maxZoom, tileSize, ".png");
        this.mapPath = mapPath;
        this.context = context;
        AndroidGraphicFactory.createInstance(context);
        displayModel.setFixedTileSize(tileSize);
        // parse the theme now, so that its style menu is known
        renderTheme = new RenderThemeFuture(AndroidGraphicFactory.INSTANCE, new AssetsRenderTheme(context.getAssets(), "", themeAssetPath, this), displayModel);
        renderTheme.run();
    }

    /**
     * Keeps the theme's style menu and returns the categories of the chosen style and of its overlays switched on.
     */
    @Override
    public Set<String> getCategories(XmlRenderThemeStyleMenu menu) {
        styleMenu = menu;
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        XmlRenderThemeStyleLayer style = menu.getLayer(preferences.getString("n4gFilterId", menu.getDefaultValue()));
        if (style == null) {
            style = menu.getLayer(menu.getDefaultValue());
        }
        Set<String> categories = new HashSet<>(style.getCategories());
        for (XmlRenderThemeStyleLayer overlay : style.getOverlays()) {
            if (preferences.getBoolean(overlay.getId(), overlay.isEnabled())) {
                categories.addAll(overlay.getCategories());
            }
        }
        return categories;
    }

    @Override
    public XmlRenderThemeStyleMenu getRenderThemeStyleMenu() {
        return styleMenu;
    }

    /**
     * Opens the map file for rendering.
     */
    @Override
    public boolean initialize() {
        try {
            mapFile = new MapFile(new File(mapPath));
        } catch (MapFileException e) {
            e.printStackTrace();
            return false;
        }
        renderer = new DatabaseRenderer(mapFile, AndroidGraphicFactory.INSTANCE, null, null, false, false, null);
        return true;
    }

    public Drawable renderTile(long mapTileIndex) {
        Tile tile = new Tile(MapTileIndex.getX(mapTileIndex), MapTileIndex.getY(mapTileIndex), (byte) MapTileIndex.getZoom(mapTileIndex), getTileSizePixels());
        TileBitmap bitmap = renderer.executeJob(new RendererJob(tile, mapFile, renderTheme, displayModel, 1, false, false));
        return bitmap == null ? null : new BitmapDrawable(context.getResources(), AndroidGraphicFactory.getBitmap(bitmap));
    }
}

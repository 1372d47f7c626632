/*
 * Checks three kinds of source built by Factory: the URL of a WMS tile with its bounding box, a
 * mapsforge tile source's style menu and rendered colours, and an MBTiles file's default maximum
 * zoom. Native graphics mode makes Robolectric draw real pixels, which the colour checks need.
 */
package hu.melrevel.map.interfaces;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceManager;

import app.map.MapFiles;
import app.map.MapTheme;
import hu.melrevel.map.interfaces.mapsforge.IMFTileSource;
import hu.melrevel.map.interfaces.mbtiles.IMBTileUtil;
import hu.melrevel.teri.Databases;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mapsforge.core.util.MercatorProjection;
import org.mapsforge.map.rendertheme.XmlRenderThemeStyleMenu;
import org.osmdroid.tileprovider.modules.MapTileModuleProviderBase;
import org.osmdroid.tileprovider.tilesource.OnlineTileSourceBase;
import org.osmdroid.tileprovider.util.SimpleRegisterReceiver;
import org.osmdroid.util.MapTileIndex;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** The WMS tile box, the mapsforge style menu and an MBTiles file's defaults, through Factory. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FactoryTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        Databases.reset();
    }

    @Test
    public void wmsTileUrlHoldsTileBox() {
        // A WMS source for layer erdok with 256-pixel PNG tiles.
        OnlineTileSourceBase source = (OnlineTileSourceBase) Factory.getWMSTileSource("erdok", "http://127.0.0.1/wms", 18, 5, 256, "image/png");
        // Tile x 1, y 0 at zoom 1 is the north-east quarter of the world, so its box runs from 0
        // to 20037508.342789 metres on both axes, the Mercator half-width.
        String url = source.getTileURLString(MapTileIndex.getTileIndex(1, 1, 0));

        assertTrue(url, url.startsWith("http://127.0.0.1/wms?SERVICE=WMS&VERSION=1.1.1&REQUEST=GetMap&LAYERS=erdok&"));
        assertTrue(url, url.contains("&BBOX=0.000000,0.000000,20037508.342789,20037508.342789&WIDTH=256&HEIGHT=256&FORMAT=image/png"));
    }

    @Test
    public void mapsforgeFileGivesRenderedTileAndStyleMenu() throws Exception {
        // The zoom-12 tile containing longitude 19.0, latitude 47.5; the map file is written for
        // that tile, so rendering it has data.
        int x = MercatorProjection.longitudeToTileX(19.0, (byte) 12), y = MercatorProjection.latitudeToTileY(47.5, (byte) 12);
        File map = MapFiles.mapFile(new File(context.getCacheDir(), "teszt.n4g"), x, y);
        // Every theme has to parse into a style menu, not only the theme used below.
        for (MapTheme theme : MapTheme.values()) {
            assertNotNull(theme.getPath(), Factory.getMFTileSource(6, 22, 256, map.getPath(), theme.getPath(), context).getRenderThemeStyleMenu());
        }

        IMFTileSource source = Factory.getMFTileSource(6, 22, 256, map.getPath(), MapTheme.OPENSTREETMAP.getPath(), context);
        XmlRenderThemeStyleMenu menu = source.getRenderThemeStyleMenu();
        assertEquals("alap", menu.getDefaultValue());
        assertEquals("vizek", menu.getLayer("alap").getOverlays().get(0).getId());
        assertTrue(source.initialize());
        // With the water overlay on by default, the centre pixel is the water colour.
        assertColor(0xAAD3DF, renderCenter(source, x, y)); // water, its overlay is on by default

        // The overlay setting is read when the source is built, so a new source is made after the
        // preference changes.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("vizek", false).commit();
        source = Factory.getMFTileSource(6, 22, 256, map.getPath(), MapTheme.OPENSTREETMAP.getPath(), context);
        assertTrue(source.initialize());
        assertColor(0xF8F4F0, renderCenter(source, x, y)); // background only
    }

    @Test
    public void mbTilesWithoutBoundsOrTilesTakesTheDefaultZoom() {
        // An MBTiles file with neither tiles nor bounds.
        File file = MapFiles.mbTiles(new File(context.getCacheDir(), "ures.mbtiles"), "Üres", 0, 15, 1, 0, 0, 0); // no tiles
        IMBTileUtil util = Factory.getMBTileUtil(file.getPath());
        // With nothing to read a zoom from, the maximum zoom falls back to 18.
        assertEquals(18, util.getAdvancedMaxZoom());
        util.close();
    }

    /** The tile is RGB 565, dithered: each channel within 8 of the theme's colour. */
    private static void assertColor(int expected, int actual) {
        // Compares the red, green and blue bytes in turn, each within 8, and ignores alpha.
        for (int shift = 0; shift < 24; shift += 8) {
            assertEquals(expected >> shift & 0xFF, actual >> shift & 0xFF, 8);
        }
    }

    private int renderCenter(IMFTileSource source, int x, int y) throws Exception {
        MapTileModuleProviderBase provider = (MapTileModuleProviderBase) Factory.getMFTileModuleProvider(new SimpleRegisterReceiver(context), source);
        // Renders the source's tile through the provider's loader, as the map would.
        Drawable tile = provider.getTileLoader().loadTile(MapTileIndex.getTileIndex(12, x, y));
        // 128,128 is the centre of a 256-pixel tile.
        return ((BitmapDrawable) tile).getBitmap().getPixel(128, 128);
    }
}

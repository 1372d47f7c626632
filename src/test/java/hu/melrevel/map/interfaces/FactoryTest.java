package hu.melrevel.map.interfaces;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.TextView;

import app.map.MapFiles;
import app.map.MapTheme;
import app.vector.overlay.MultiLineOverlay;
import app.vector.overlay.MultiPolygonOverlay;
import app.vector.overlay.VectorOverlayBase;
import hu.melrevel.map.interfaces.mapsforge.IMFTileSource;
import hu.melrevel.map.interfaces.mbtiles.IMBTileProvider;
import hu.melrevel.map.interfaces.overlay.IMyLocationOverlay;
import hu.melrevel.map.interfaces.vector.IPolygon;
import hu.melrevel.teri.Databases;
import hu.melrevel.teri.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mapsforge.core.util.MercatorProjection;
import org.mapsforge.map.rendertheme.XmlRenderThemeStyleMenu;
import org.osmdroid.tileprovider.MapTileProviderBase;
import org.osmdroid.tileprovider.modules.MapTileModuleProviderBase;
import org.osmdroid.tileprovider.tilesource.OnlineTileSourceBase;
import org.osmdroid.tileprovider.util.SimpleRegisterReceiver;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.util.MapTileIndex;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.compass.IOrientationProvider;
import org.osmdroid.views.overlay.mylocation.IMyLocationProvider;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** Each job of the map library, through Factory. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FactoryTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final List<Location> controllerFixes = new ArrayList<>();
    private MapView mapView;

    /** The map activity's part: its context is the map controller. */
    private class Controller extends ContextWrapper implements IMapController {
        Controller() {
            super(RuntimeEnvironment.getApplication());
        }

        @Override
        public void onLocationChanged(Location location, IMyLocationProvider source) {
            controllerFixes.add(location);
        }

        @Override
        public void onOrientationChanged(float orientation, IOrientationProvider source) {
        }
    }

    @Before
    public void setUp() throws Exception {
        Databases.reset();
        mapView = new MapView(new Controller());
        mapView.setUseDataConnection(false);
        mapView.layout(0, 0, 480, 480);
        mapView.getController().setZoom(16.0);
        mapView.getController().setCenter(new GeoPoint(47.5, 19.0));
    }

    @Test
    public void infoWindowOpensOnPolygonWithItsTitle() {
        IPolygon polygon = Factory.getPolygon(context);
        polygon.setInfoWindow(Factory.getInfoWindow(R.layout.bubble, mapView));
        polygon.setTitle("Név: Tölgyes\nTerület: 2.5");
        polygon.openInfoWindow(mapView, new GeoPoint(47.5, 19.0));

        assertTrue(polygon.isInfoWindowOpen());
        TextView title = polygon.getInfoWindow().getView().findViewById(R.id.bubble_title);
        assertEquals("Név: Tölgyes\nTerület: 2.5", title.getText().toString());
    }

    @Test
    public void locationOverlayTakesFix() {
        IMyLocationOverlay overlay = Factory.getMyLocationOverlay(mapView, android.R.drawable.ic_menu_mylocation);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(47.51);
        fix.setLongitude(19.02);
        overlay.onLocationChanged(fix, null);
        shadowOf(Looper.getMainLooper()).idle();

        assertSame(fix, overlay.getLastFix());
        assertEquals(19.02, overlay.getMyLocation().getLongitude(), 1e-9);
        assertEquals(List.of(fix), controllerFixes);
    }

    @Test
    public void mbTilesFileGivesItsTileThroughProvider() throws Exception {
        File file = MapFiles.mbTiles(new File(context.getCacheDir(), "erdo.mbtiles"), "Erdő", 0xFF228B22, 1, 1, 1, 1, 1); // the south-east tile

        IMBTileProvider provider = Factory.getMBTileProvider(new SimpleRegisterReceiver(context), file);
        assertEquals("Erdő", provider.getTileSource().name());
        assertEquals(17, provider.getTileSource().getMaximumZoomLevel());
        long index = MapTileIndex.getTileIndex(1, 1, 1);
        Drawable drawable = null;
        for (int i = 0; i < 100 && drawable == null; i++) {
            drawable = ((MapTileProviderBase) provider).getMapTile(index);
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(0xFF228B22, ((BitmapDrawable) drawable).getBitmap().getPixel(128, 128));
    }

    @Test
    public void shapeFilesAreReadWithTypeBoxPartsAndValues() throws IOException {
        File dir = new File(System.getenv("EXTERNAL_STORAGE"), "retegek");
        dir.mkdirs();
        double[][] outer = {{19.0, 47.5}, {19.0, 47.6}, {19.1, 47.6}, {19.1, 47.5}, {19.0, 47.5}}; // clockwise
        double[][] hole = {{19.02, 47.52}, {19.04, 47.52}, {19.04, 47.54}, {19.02, 47.54}, {19.02, 47.52}};
        MapFiles.shapeFile(dir, "pont", 1, "Vadles", new double[][][]{{{19.0, 47.5}}});
        MapFiles.shapeFile(dir, "vonal", 3, "Erdei ut", new double[][][]{{{19.0, 47.5}, {19.1, 47.6}}});
        MapFiles.shapeFile(dir, "tolgyes", 5, "Tolgyes", new double[][][]{outer, hole});

        assertEquals("Point", Factory.getShapeType("retegek", "pont"));
        assertEquals("PolyLine", Factory.getShapeType("retegek", "vonal"));
        assertEquals("Polygon", Factory.getShapeType("retegek", "tolgyes"));

        Factory.getShapeProcessor(mapView, context, "retegek", "pont", 0, 0, R.layout.bubble, 100);
        Factory.getShapeProcessor(mapView, context, "retegek", "vonal", 0xFF0000FF, 0, R.layout.bubble, 100);
        Factory.getShapeProcessor(mapView, context, "retegek", "tolgyes", 0xFF00FF00, 0xFF000000, R.layout.bubble, 100);
        assertEquals(3, mapView.getOverlays().size());
        assertEquals("NEV: Vadles\n", ((VectorOverlayBase) mapView.getOverlays().get(0)).getTitle());
        assertEquals("NEV: Erdei ut\n", ((MultiLineOverlay) mapView.getOverlays().get(1)).getTitle());
        MultiPolygonOverlay polygon = (MultiPolygonOverlay) mapView.getOverlays().get(2);
        assertEquals("NEV: Tolgyes\n", polygon.getTitle());
        assertEquals(new GeoPoint(47.6, 19.0), polygon.getPolygons().get(0).get(1));
        assertEquals(new GeoPoint(47.52, 19.04), polygon.getHoles().get(0).get(1));
    }

    @Test
    public void wmsTileUrlHoldsTileBox() {
        OnlineTileSourceBase source = (OnlineTileSourceBase) Factory.getWMSTileSource("erdok", "http://127.0.0.1/wms", 18, 5, 256, "image/png");
        String url = source.getTileURLString(MapTileIndex.getTileIndex(1, 1, 0));

        assertTrue(url, url.startsWith("http://127.0.0.1/wms?SERVICE=WMS&VERSION=1.1.1&REQUEST=GetMap&LAYERS=erdok&"));
        assertTrue(url, url.contains("&BBOX=0.000000,0.000000,20037508.342789,20037508.342789&WIDTH=256&HEIGHT=256&FORMAT=image/png"));
    }

    @Test
    public void mapsforgeFileGivesRenderedTileAndStyleMenu() throws Exception {
        int x = MercatorProjection.longitudeToTileX(19.0, (byte) 12), y = MercatorProjection.latitudeToTileY(47.5, (byte) 12);
        File map = MapFiles.mapFile(new File(context.getCacheDir(), "teszt.n4g"), x, y);
        for (MapTheme theme : MapTheme.values()) {
            assertNotNull(theme.getPath(), Factory.getMFTileSource(6, 22, 256, map.getPath(), theme.getPath(), context).getRenderThemeStyleMenu());
        }

        IMFTileSource source = Factory.getMFTileSource(6, 22, 256, map.getPath(), MapTheme.OPENSTREETMAP.getPath(), context);
        XmlRenderThemeStyleMenu menu = source.getRenderThemeStyleMenu();
        assertEquals("alap", menu.getDefaultValue());
        assertEquals("vizek", menu.getLayer("alap").getOverlays().get(0).getId());
        assertTrue(source.initialize());
        assertColor(0xAAD3DF, renderCenter(source, x, y)); // water, its overlay is on by default

        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("vizek", false).commit();
        source = Factory.getMFTileSource(6, 22, 256, map.getPath(), MapTheme.OPENSTREETMAP.getPath(), context);
        assertTrue(source.initialize());
        assertColor(0xF8F4F0, renderCenter(source, x, y)); // background only
    }

    /** The tile is RGB 565, dithered: each channel within 8 of the theme's colour. */
    private static void assertColor(int expected, int actual) {
        for (int shift = 0; shift < 24; shift += 8) {
            assertEquals(expected >> shift & 0xFF, actual >> shift & 0xFF, 8);
        }
    }

    private int renderCenter(IMFTileSource source, int x, int y) throws Exception {
        MapTileModuleProviderBase provider = (MapTileModuleProviderBase) Factory.getMFTileModuleProvider(new SimpleRegisterReceiver(context), source);
        Drawable tile = provider.getTileLoader().loadTile(MapTileIndex.getTileIndex(12, x, y));
        return ((BitmapDrawable) tile).getBitmap().getPixel(128, 128);
    }
}

/*
 * Checks how MapActivity builds its base map and overlays from layer rows stored through
 * MapDatabaseHelper, from preferences, and from files that MapFiles writes into the app's layers
 * directory. Each test writes its files and rows and sets the preferences (baseMapKey, layer_<id>
 * switches, WMS host and port) before it opens the map. Tests that change a setting later go
 * through returnFromLayerSettings, so the map receives the settings screen's result, and then
 * assert the new state. Loading is awaited by polling: tileCentre and the wait loops sleep and
 * idle the main looper until tiles or overlays appear.
 */
package app.map;

import static app.map.MapSteps.overlay;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.DatabaseUtils;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import app.map.geo.MapDatabaseHelper;
import app.map.impl.wms.WMSTileSource;
import app.map.model.LayerConfig;
import app.mbtiles.MbTilesProvider;
import app.util.AppStorage;
import app.vector.overlay.MarkerOverlay;
import app.vector.overlay.MultiLineOverlay;
import app.vector.overlay.MultiPolygonOverlay;
import app.vector.overlay.VectorInfoWindow;
import hu.melrevel.android.app.database.DbHelper;
import hu.melrevel.android.app.map.MapActivity;
import hu.melrevel.android.module.map.settings.LayerSettingsActivity;
import hu.melrevel.teri.Databases;
import hu.melrevel.teri.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;
import java.util.zip.CRC32;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mapsforge.core.util.MercatorProjection;
import org.osmdroid.tileprovider.MapTileProviderBase;
import org.osmdroid.tileprovider.tilesource.TileSourceFactory;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.util.MapTileIndex;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Overlay;
import org.osmdroid.views.overlay.TilesOverlay;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/** J28: the base map and the layers on the map, from layer rows and the files made here. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LayersOnMapTest {

    /**
     * Column and row of the zoom-15 tile that holds 19.0 E, 47.5 N, numbered top-down as
     * MapFiles.mbTiles expects; setUp centres the map on the same point, so this tile lies under
     * the view's centre.
     */
    private static final int X15 = MercatorProjection.longitudeToTileX(19.0, (byte) 15), Y15 = MercatorProjection.latitudeToTileY(47.5, (byte) 15);
    private final Context context = RuntimeEnvironment.getApplication();
    private final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
    private File layers;
    private MapActivity map;
    private MapView mapView;

    @Before
    public void setUp() throws Exception {
        Databases.reset();
        DbHelper.getInstance(context).getWritableDatabase();
        // The layers directory is the EXTERNAL_STORAGE environment path joined with the app's
        // layers directory name; mkdirs creates it when it is missing.
        layers = new File(System.getenv("EXTERNAL_STORAGE"), AppStorage.getLayersDirectory(context));
        layers.mkdirs();
        // The centre is stored as strings and committed synchronously, so the activity reads it
        // when it is built.
        preferences.edit().putString("centerLat", "47.5").putString("centerLon", "19.0").commit();
    }

    /** A layer row as the add screen stores it; returns its id. */
    private long addLayer(LayerType type, String file, String theme) {
        LayerConfig layer = new LayerConfig();
        // The display name is the last path element, for example alap.mbtiles; shape layers pass a
        // bare base name, which is used as it stands.
        layer.name = new File(file).getName();
        layer.type = type.toString();
        layer.shapeName = file;
        layer.theme = theme;
        // labelField and valueField hold colour strings here.
        layer.labelField = "#CC3300";
        layer.valueField = "#000000";
        layer.precision = 120;
        layer.enabled = true;
        MapDatabaseHelper helper = MapDatabaseHelper.getInstance(context);
        helper.insertLayer(layer);
        // The id is read back as the largest ID in mobilLayer, which is the row just inserted as
        // long as ids grow and nothing else inserts in between.
        return DatabaseUtils.longForQuery(helper.getReadableDatabase(), "SELECT MAX(ID) FROM mobilLayer", null);
    }

    private void openMap() {
        map = Robolectric.buildActivity(MapActivity.class, new Intent().putExtra("followLocation", false)).setup().get();
        mapView = map.findViewById(R.id.mapview);
    }

    /**
     * Opens the layer settings from the menu, leaves them at once with back, and hands their
     * result to the map with request code 1. The tests rely on this round trip for the map to take
     * up preference and row changes made after it opened.
     */
    private void returnFromLayerSettings() {
        shadowOf(map).clickMenuItem(R.id.action_layer_info);
        Intent intent = shadowOf(map).getNextStartedActivity();
        LayerSettingsActivity settings = Robolectric.buildActivity(LayerSettingsActivity.class, intent).setup().get();
        settings.onBackPressed();
        shadowOf(map).receiveResult(intent, 1, shadowOf(settings).getResultIntent());
    }

    /**
     * Polls the provider up to 250 times, 20 ms apart (about 5 s), and idles the main looper each
     * time so callbacks posted there can run. It fails when no tile has arrived, and otherwise
     * returns the ARGB value of pixel (128, 128), the centre of a 256-pixel tile.
     */
    private static int tileCentre(MapTileProviderBase provider, long index) throws InterruptedException {
        Drawable tile = null;
        for (int i = 0; i < 250 && tile == null; i++) {
            tile = provider.getMapTile(index);
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertNotNull(tile);
        return ((BitmapDrawable) tile).getBitmap().getPixel(128, 128);
    }

    /**
     * Counts by instance check, so subclasses of the given type are counted too.
     */
    private <T> int count(Class<T> type) {
        int n = 0;
        for (Overlay overlay : mapView.getOverlays()) {
            n += type.isInstance(overlay) ? 1 : 0;
        }
        return n;
    }

    @Test
    public void mbTilesBaseMapGivesItsTilesAndOpenStreetMapComesBackOnReload() throws Exception {
        // The file holds a single zoom-15 tile, exactly X15, Y15.
        File file = MapFiles.mbTiles(new File(layers, "alap.mbtiles"), "Alap", 0xFF6B8E23, 15, X15, X15, Y15, Y15);
        // baseMapKey holds the new row's id as text, which selects that row as the base map.
        preferences.edit().putString("baseMapKey", Long.toString(addLayer(LayerType.BASE_MBTILES, file.getPath(), null))).commit();
        openMap();
        assertTrue(mapView.getTileProvider() instanceof MbTilesProvider);
        assertEquals(0xFF6B8E23, tileCentre(mapView.getTileProvider(), MapTileIndex.getTileIndex(15, X15, Y15)));

        // Key "1" must bring back the MAPNIK source, as asserted after the round trip.
        preferences.edit().putString("baseMapKey", "1").commit();
        returnFromLayerSettings();
        assertSame(TileSourceFactory.MAPNIK, mapView.getTileProvider().getTileSource());
    }

    @Test
    public void wmsBaseMapsComeFromTheStandInServer() throws Exception {
        int port;
        // Opening and closing a socket on port 0 yields a free port number to pass to the server.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        // inheritIO sends the Python server's output to the test's console.
        Process server = new ProcessBuilder("python3", "stubs/wmsserver/server.py", "--port", Integer.toString(port)).inheritIO().start();
        try {
            // Waits up to 100 × 50 ms for the server to accept a connection; a failed connect
            // means it is not listening yet.
            for (int i = 0; i < 100; i++) {
                try (Socket probe = new Socket("localhost", port)) {
                    break;
                } catch (IOException notYet) {
                    Thread.sleep(50);
                }
            }
            preferences.edit().putString("wmsHost", "localhost").putString("wmsPort", Integer.toString(port)).putString("baseMapKey", "3").commit();
            openMap();
            assertTrue(mapView.getTileProvider().getTileSource() instanceof WMSTileSource);
            // The expected centre pixel is the CRC32 of the text "3" with its low 24 bits kept and
            // the alpha byte set to 0xFF; & binds tighter than |, so the mask is applied before
            // the alpha is added.
            CRC32 layer = new CRC32();
            layer.update("3".getBytes(StandardCharsets.UTF_8));
            assertEquals(0xFF000000 | (int) layer.getValue() & 0xFFFFFF, tileCentre(mapView.getTileProvider(), MapTileIndex.getTileIndex(15, X15, Y15)));

            preferences.edit().putString("baseMapKey", "2").commit(); // Melrevel WMS 1: a WMS layer over OpenStreetMap
            returnFromLayerSettings();
            assertSame(TileSourceFactory.MAPNIK, mapView.getTileProvider().getTileSource());
            assertEquals(1, count(TilesOverlay.class));
        } finally {
            // The server process is stopped even when an assertion fails.
            server.destroy();
        }
    }

    @Test
    public void mapsforgeBaseMapRendersItsTile() throws Exception {
        // Column and row of the zoom-12 tile around 19.0 E, 47.5 N; mapFile fills exactly this
        // tile.
        int x = MercatorProjection.longitudeToTileX(19.0, (byte) 12), y = MercatorProjection.latitudeToTileY(47.5, (byte) 12);
        File file = MapFiles.mapFile(new File(layers, "terkep.n4g"), x, y);
        preferences.edit().putString("baseMapKey", Long.toString(addLayer(LayerType.MAPSFORGE, file.getPath(), MapTheme.OPENSTREETMAP.toString()))).commit();
        openMap();
        assertEquals(0xFFADD3DE, tileCentre(mapView.getTileProvider(), MapTileIndex.getTileIndex(12, x, y))); // water #aad3df in an RGB 565 tile
    }

    @Test
    public void mbTilesOverlayComesAndGoes() throws Exception {
        // Alpha 0x80 makes the overlay tiles half transparent.
        File file = MapFiles.mbTiles(new File(layers, "erdok.mbtiles"), "Erdők", 0x8000AA00, 15, X15, X15, Y15, Y15);
        // An overlay's on/off preference is keyed layer_ plus its row id.
        String key = "layer_" + addLayer(LayerType.OVERLAY_MBTILES, file.getPath(), null);
        preferences.edit().putBoolean(key, true).commit();
        openMap();
        assertEquals(1, count(TilesOverlay.class));

        preferences.edit().putBoolean(key, false).commit();
        // After the round trip the switched-off overlay is gone.
        returnFromLayerSettings();
        assertEquals(0, count(TilesOverlay.class));
    }

    /** Vectors draw from zoom 14 where a vertex is in the view and the view's corner in the file's box. */
    @Test
    public void shapeLayersShowTheirFieldsAndGoWhenSwitchedOff() throws Exception {
        // Points are given as {lon, lat}: one point, a three-vertex line through the centre, and a
        // polygon whose outer ring and hole are each closed by repeating their first vertex.
        MapFiles.shapeFile(layers, "vadles", 1, "Vadles", new double[][][]{{{19.002, 47.501}}});
        MapFiles.shapeFile(layers, "utak", 3, "Erdei ut", new double[][][]{{{18.9, 47.4}, {19.001, 47.499}, {19.1, 47.6}}});
        MapFiles.shapeFile(layers, "tolgyes", 5, "Tolgyes", new double[][][]{{{19.0, 47.5}, {18.9, 47.4}, {18.9, 47.6}, {19.0, 47.5}}, // clockwise, and a hole
                {{18.92, 47.49}, {18.95, 47.49}, {18.95, 47.51}, {18.92, 47.51}, {18.92, 47.49}}});
        addLayer(LayerType.SHAPE, "vadles", null);
        addLayer(LayerType.SHAPE, "utak", null);
        long polygons = addLayer(LayerType.SHAPE, "tolgyes", null);
        // The base tiles cover columns X15-1 to X15+1 and rows Y15-2 to Y15+1, twelve tiles, to
        // lie under the 480 × 800 screen around the centre.
        File base = MapFiles.mbTiles(new File(layers, "alap.mbtiles"), "Alap", 0xFFB5D29A, 15, X15 - 1, X15 + 1, Y15 - 2, Y15 + 1);
        preferences.edit().putString("baseMapKey", Long.toString(addLayer(LayerType.BASE_MBTILES, base.getPath(), null))).commit();
        openMap();
        View root = map.getWindow().getDecorView();
        // The window is measured and laid out at a fixed 480 × 800, so the view has a known size
        // and projection.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap screen = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        // At least 20 rounds run and at most 50, stopping early only once all three vector
        // overlays exist; each round advances the main looper by one second and draws the screen
        // into the bitmap.
        for (int i = 0; i < 50 && (count(MultiPolygonOverlay.class) + count(MultiLineOverlay.class) + count(MarkerOverlay.class) < 3 || i < 20); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            root.draw(new Canvas(screen));
        }
        // The last drawn frame is saved as target/layers-on-map.png.
        try (FileOutputStream out = new FileOutputStream("target/layers-on-map.png")) {
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        MultiPolygonOverlay polygon = overlay(mapView, MultiPolygonOverlay.class);
        // The title lists the field as NEV, a colon and its value, ending in a newline.
        assertEquals("NEV: Tolgyes\n", polygon.getTitle());
        // Vertex 1 of the outer ring, written as {18.9, 47.4}, comes back as GeoPoint(47.4, 18.9),
        // so the file's lon, lat order is turned to latitude first.
        assertEquals(new GeoPoint(47.4, 18.9), polygon.getPolygons().get(0).get(1));
        assertEquals(new GeoPoint(47.49, 18.95), polygon.getHoles().get(0).get(1));
        assertEquals("NEV: Erdei ut\n", overlay(mapView, MultiLineOverlay.class).getTitle());
        MarkerOverlay point = overlay(mapView, MarkerOverlay.class);
        // The tap lands two pixels above the point's projected position and must still be handled
        // and open its info window.
        Point pixel = mapView.getProjection().toPixels(new GeoPoint(47.501, 19.002), null);
        long now = SystemClock.uptimeMillis();
        assertTrue(point.onSingleTapConfirmed(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, pixel.x, pixel.y - 2, 0), mapView));
        assertEquals("NEV: Vadles", ((TextView) point.getInfoWindow().getView().findViewById(R.id.bubble_title)).getText().toString().trim());

        // Visibility 0 switches the polygon layer off in its row before the settings round trip.
        MapDatabaseHelper.getInstance(context).setLayerVisibility(polygons, 0);
        returnFromLayerSettings();
        // Waits up to 50 rounds until the line and the point are back.
        for (int i = 0; i < 50 && count(MultiLineOverlay.class) + count(MarkerOverlay.class) < 2; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        }
        assertEquals(0, count(MultiPolygonOverlay.class));
        assertEquals(1, count(MultiLineOverlay.class));
    }

    /** A file whose whole box lies in the view is drawn; a file that can't be read and a marker with no icon stay quiet. */
    @Test
    public void shapeFileInsideTheViewIsDrawn() throws Exception {
        // The path's box is 0.0005° on each side and lies wholly inside the 480 × 700 view around
        // the centre.
        MapFiles.shapeFile(layers, "osveny", 3, "Osveny", new double[][][]{{{19.0005, 47.5005}, {19.001, 47.501}}});
        addLayer(LayerType.SHAPE, "osveny", null);
        // serult gets only a .shp holding plain text and no .shx or .dbf; the map must still open
        // and draw the other layer.
        try (FileOutputStream out = new FileOutputStream(new File(layers, "serult.shp"))) {
            out.write("nem shape".getBytes(StandardCharsets.US_ASCII));
        }
        addLayer(LayerType.SHAPE, "serult", null);
        openMap();
        // Only the map view is measured here, at 480 × 700.
        mapView.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(700, View.MeasureSpec.EXACTLY));
        mapView.layout(0, 0, 480, 700);
        for (int i = 0; i < 50 && (count(MultiLineOverlay.class) == 0 || i < 20); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        }
        assertEquals("NEV: Osveny\n", overlay(mapView, MultiLineOverlay.class).getTitle());

        // A marker built here has no icon, and a tap at the view's centre (240, 350) must not be
        // consumed.
        MarkerOverlay marker = new MarkerOverlay(mapView);
        marker.setInfoWindow(new VectorInfoWindow(R.layout.bubble, mapView));
        long now = SystemClock.uptimeMillis();
        assertFalse(marker.onSingleTapConfirmed(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 240, 350, 0), mapView));
    }
}

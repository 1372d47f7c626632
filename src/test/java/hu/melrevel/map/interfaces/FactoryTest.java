package hu.melrevel.map.interfaces;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.content.ContextWrapper;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.TextView;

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

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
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
        File file = new File(context.getCacheDir(), "erdo.mbtiles");
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
        db.execSQL("CREATE TABLE metadata (name TEXT, value TEXT)");
        db.execSQL("CREATE TABLE tiles (zoom_level INTEGER, tile_column INTEGER, tile_row INTEGER, tile_data BLOB)");
        for (String[] pair : new String[][]{{"name", "Erdő"}, {"format", "png"}, {"minzoom", "1"}, {"maxzoom", "3"}}) {
            db.execSQL("INSERT INTO metadata VALUES (?, ?)", pair);
        }
        Bitmap tile = Bitmap.createBitmap(256, 256, Bitmap.Config.ARGB_8888);
        tile.eraseColor(0xFF228B22);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        tile.compress(Bitmap.CompressFormat.PNG, 100, png);
        ContentValues values = new ContentValues();
        values.put("zoom_level", 1);
        values.put("tile_column", 1);
        values.put("tile_row", 0); // TMS row of the south-east tile
        values.put("tile_data", png.toByteArray());
        db.insert("tiles", null, values);
        db.close();

        IMBTileProvider provider = Factory.getMBTileProvider(new SimpleRegisterReceiver(context), file);
        assertEquals("Erdő", provider.getTileSource().name());
        assertEquals(3, provider.getTileSource().getMaximumZoomLevel());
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
        writeShapeFile(dir, "pont", 1, "Vadles", new double[][][]{{{19.0, 47.5}}});
        writeShapeFile(dir, "vonal", 3, "Erdei ut", new double[][][]{{{19.0, 47.5}, {19.1, 47.6}}});
        writeShapeFile(dir, "tolgyes", 5, "Tolgyes", new double[][][]{outer, hole});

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

    /** One record of the given type (1 point, 3 line, 5 polygon) with its parts, and a NEV field. */
    private static void writeShapeFile(File dir, String name, int type, String nev, double[][][] parts) throws IOException {
        int points = 0;
        double[] box = {180, 90, -180, -90};
        for (double[][] part : parts) {
            for (double[] p : part) {
                box = new double[]{Math.min(box[0], p[0]), Math.min(box[1], p[1]), Math.max(box[2], p[0]), Math.max(box[3], p[1])};
                points++;
            }
        }
        int content = type == 1 ? 20 : 44 + 4 * parts.length + 16 * points;
        ByteBuffer record = ByteBuffer.allocate(8 + content).order(ByteOrder.LITTLE_ENDIAN);
        record.order(ByteOrder.BIG_ENDIAN).putInt(1).putInt(content / 2).order(ByteOrder.LITTLE_ENDIAN).putInt(type);
        if (type != 1) {
            record.putDouble(box[0]).putDouble(box[1]).putDouble(box[2]).putDouble(box[3]).putInt(parts.length).putInt(points);
            for (int i = 0, start = 0; i < parts.length; start += parts[i++].length) {
                record.putInt(start);
            }
        }
        for (double[][] part : parts) {
            for (double[] p : part) {
                record.putDouble(p[0]).putDouble(p[1]);
            }
        }
        write(new File(dir, name + ".shp"), shapeHeader(100 + record.capacity(), type, box).put(record.array()));
        write(new File(dir, name + ".shx"), shapeHeader(108, type, box).order(ByteOrder.BIG_ENDIAN).putInt(50).putInt(content / 2));
        ByteBuffer dbf = ByteBuffer.allocate(32 + 32 + 1 + 1 + 20).order(ByteOrder.LITTLE_ENDIAN);
        dbf.put((byte) 3).put(new byte[3]).putInt(1).putShort((short) 65).putShort((short) 21).position(32);
        dbf.put("NEV".getBytes(StandardCharsets.US_ASCII)).position(32 + 11);
        dbf.put((byte) 'C').position(32 + 16);
        dbf.put((byte) 20).position(64);
        dbf.put((byte) 0x0D).put((byte) ' ').put(String.format("%-20s", nev).getBytes(StandardCharsets.US_ASCII));
        write(new File(dir, name + ".dbf"), dbf);
    }

    private static ByteBuffer shapeHeader(int length, int type, double[] box) {
        ByteBuffer header = ByteBuffer.allocate(length).putInt(9994).position(24);
        header.putInt(length / 2).order(ByteOrder.LITTLE_ENDIAN).putInt(1000).putInt(type);
        return header.putDouble(box[0]).putDouble(box[1]).putDouble(box[2]).putDouble(box[3]).position(100);
    }

    private static void write(File file, ByteBuffer content) throws IOException {
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(content.array());
        }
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
        File map = writeMapFile(x, y);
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

    /** A mapsforge map file (version 3) of one zoom-12 tile holding a closed natural=water way larger than the tile. */
    private File writeMapFile(int x, int y) throws IOException {
        double north = MercatorProjection.tileYToLatitude(y, (byte) 12), west = MercatorProjection.tileXToLongitude(x, (byte) 12);
        double south = MercatorProjection.tileYToLatitude(y + 1, (byte) 12), east = MercatorProjection.tileXToLongitude(x + 1, (byte) 12);
        int height = (int) ((north - south) * 1e6) + 2000, width = (int) ((east - west) * 1e6) + 2000;

        ByteArrayOutputStream way = new ByteArrayOutputStream();
        way.write(new byte[]{(byte) 0xFF, (byte) 0xFF, 0x51, 0, 0, 1, 5}); // all sub-tiles, layer 0 with 1 tag, tag 0, no flags, 1 block of 5 nodes
        int[] nodes = {1000, -1000, -height, 0, 0, width, height, 0, 0, -width}; // first node from the tile's corner, then deltas
        for (int n : nodes) {
            writeSigned(way, n);
        }
        ByteArrayOutputStream subFile = new ByteArrayOutputStream();
        subFile.write(new byte[]{0, 0, 0, 0, 5, 0, 1, 0}); // index entry of the tile; zoom table: 0 POIs, 1 way; first way at 0
        subFile.write(way.size());
        way.writeTo(subFile);

        ByteArrayOutputStream header = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(header);
        out.writeInt(3);
        out.writeLong(0); // file size, set below
        out.writeLong(System.currentTimeMillis());
        for (double degrees : new double[]{south + 0.001, west + 0.001, north - 0.001, east - 0.001}) {
            out.writeInt((int) (degrees * 1e6));
        }
        out.writeShort(256);
        out.writeByte(8);
        out.writeBytes("Mercator");
        out.writeByte(0);
        out.writeShort(0);
        out.writeShort(1);
        out.writeByte(13);
        out.writeBytes("natural=water");
        out.writeByte(1);
        out.write(new byte[]{12, 12, 12});
        int start = 24 + header.size() + 16;
        out.writeLong(start);
        out.writeLong(subFile.size());

        ByteBuffer file = ByteBuffer.allocate(start + subFile.size());
        file.put("mapsforge binary OSM".getBytes(StandardCharsets.US_ASCII)).putInt(header.size()).put(header.toByteArray()).put(subFile.toByteArray());
        file.putLong(28, file.capacity());
        File map = new File(context.getCacheDir(), "teszt.n4g");
        write(map, file);
        return map;
    }

    private static void writeSigned(ByteArrayOutputStream out, int value) {
        int rest = Math.abs(value);
        while (rest > 0x3F) {
            out.write(rest & 0x7F | 0x80);
            rest >>>= 7;
        }
        out.write(rest | (value < 0 ? 0x40 : 0));
    }
}

/*
 * Builds map components such as overlays, tile sources and layers, shape handlers and a POI
 * lookup, and returns each one through the interface callers use. Every method creates a new
 * object on each call with `new` and passes its arguments straight through in the same order, so
 * the class keeps no state beyond one constant. Most results are typed as interfaces from this
 * package, but getWMSTileSource returns an osmdroid ITileSource and getShapeType returns a plain
 * String.
 */
package hu.melrevel.map.interfaces;

import android.app.Activity;
import android.content.Context;
import android.view.MotionEvent;
import android.widget.ImageView;

import app.compass.CompassOverlayImpl;
import app.compass.DirectionOverlay;
import app.compass.NorthOverlay;
import app.map.impl.mapsforge.MFTileModuleProvider;
import app.map.impl.mapsforge.MFTileSource;
import app.map.impl.overlay.MyLocationOverlay;
import app.map.impl.rotation.RotationOverlay;
import app.map.impl.wms.WMSTileLayer;
import app.map.impl.wms.WMSTileSource;
import app.mbtiles.MbTilesLayer;
import app.mbtiles.MbTilesProvider;
import app.mbtiles.MbTilesReader;
import app.poi.PoiDatabase;
import app.shape.ShapeController;
import app.shape.ShapeProperty;
import app.shape.ShapeRenderer;
import app.shape.ShapeTypeResolver;
import app.vector.overlay.MarkerOverlay;
import app.vector.overlay.MultiLineOverlay;
import app.vector.overlay.MultiPolygonOverlay;
import app.vector.overlay.MultiPolygonParser;
import app.vector.overlay.PolygonOverlay;
import app.vector.overlay.PolylineOverlay;
import app.vector.overlay.VectorInfoWindow;

import hu.melrevel.map.interfaces.mapsforge.IMFTileModuleProvider;
import hu.melrevel.map.interfaces.mapsforge.IMFTileSource;
import hu.melrevel.map.interfaces.mbtiles.IMBTileLayer;
import hu.melrevel.map.interfaces.mbtiles.IMBTileProvider;
import hu.melrevel.map.interfaces.mbtiles.IMBTileUtil;
import hu.melrevel.map.interfaces.overlay.ICompassOverlay;
import hu.melrevel.map.interfaces.overlay.IDirectionOverlay;
import hu.melrevel.map.interfaces.overlay.IMyLocationOverlay;
import hu.melrevel.map.interfaces.overlay.INorthOverlay;
import hu.melrevel.map.interfaces.poi.IPoiUtil;
import hu.melrevel.map.interfaces.rotation.IRotationOverlay;
import hu.melrevel.map.interfaces.shape.IShapeController;
import hu.melrevel.map.interfaces.shape.IShapeProcessor;
import hu.melrevel.map.interfaces.shape.IShapeProperty;
import hu.melrevel.map.interfaces.vector.IInfoWindow;
import hu.melrevel.map.interfaces.vector.ILine;
import hu.melrevel.map.interfaces.vector.IMultiLine;
import hu.melrevel.map.interfaces.vector.IMultiPolygon;
import hu.melrevel.map.interfaces.vector.IMultiPolygonConverter;
import hu.melrevel.map.interfaces.vector.IPoint;
import hu.melrevel.map.interfaces.vector.IPolygon;
import hu.melrevel.map.interfaces.wms.IWMSTileLayer;

import java.io.File;
import java.util.List;

import org.osmdroid.tileprovider.IRegisterReceiver;
import org.osmdroid.tileprovider.tilesource.ITileSource;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;

// Factory to create objects by their interfaces
public class Factory {

    /**
     * Public compile-time constant for callers to use as a key; code that references it gets the
     * literal copied in, so changing the value means recompiling those callers.
     */
    public static final String EDITOR_OVERLAY_CACHE_KEY = "editorOverlayCacheKey";

    /**
     * Creates a new compass overlay on each call, so keep the returned instance to reach the same
     * overlay later.
     */
    public static ICompassOverlay getCompassOverlay(Context context, MapView mapView){
        return new CompassOverlayImpl(context, mapView);
    }

    /**
     * The arrow view, target coordinate and map are handed to DirectionOverlay unchanged and in
     * this order.
     */
    public static IDirectionOverlay getDirectionOverlay(ImageView directionArrow, GeoPoint coordinate, MapView mapView){
        return new DirectionOverlay(directionArrow, coordinate, mapView);
    }

    /**
     * layoutResId is a layout resource id, not a view, and VectorInfoWindow receives it as given.
     */
    public static IInfoWindow getInfoWindow(int layoutResId, MapView mapView) {
        return new VectorInfoWindow(layoutResId, mapView);

    }

    public static ILine getLine(Context context) {
        return new PolylineOverlay(context);
    }

    /**
     * Still works but is deprecated, so callers get compiler warnings, and the IMBTileLayer type
     * it returns is deprecated as well.
     */
    @Deprecated
    public static IMBTileLayer getMBTileLayer(IRegisterReceiver receiver, Activity activity, MapView map, String fileName) {
        return new MbTilesLayer(receiver, activity, map, fileName);
    }

    /**
     * Deprecated like IMBTileProvider itself; the File is passed on unchanged with the receiver.
     */
    @Deprecated
    public static IMBTileProvider getMBTileProvider(IRegisterReceiver receiver, File mbTilesFile) {
        return new MbTilesProvider(receiver, mbTilesFile);
    }

    /**
     * Each call opens a new MbTilesReader on the path, and IMBTileUtil declares close for when it
     * is no longer needed.
     */
    public static IMBTileUtil getMBTileUtil(String path) {
        return new MbTilesReader(path);
    }

    /**
     * tileSource must be an MFTileSource, such as one from getMFTileSource, because it is cast
     * before use; any other IMFTileSource causes a ClassCastException.
     */
    public static IMFTileModuleProvider getMFTileModuleProvider(IRegisterReceiver receiver, IMFTileSource tileSource) {
        return new MFTileModuleProvider(receiver, (MFTileSource) tileSource);
    }

    /**
     * minZoom, maxZoom and tileSize are all ints in this order, so swapping them still compiles.
     */
    public static IMFTileSource getMFTileSource(int minZoom, int maxZoom, int tileSize, String mapPath, String renderFile, Context context){
        return new MFTileSource(minZoom, maxZoom, tileSize, mapPath, renderFile, context);
    }

    public static IMultiLine getMultiLine(Context context) {
        return new MultiLineOverlay(context);
    }

    /**
     * Same pattern as getMultiLine, but it returns a polygon overlay.
     */
    public static IMultiPolygon getMultiPolygon(Context context) { return new MultiPolygonOverlay(context); }

    /**
     * The JSON text is handed to MultiPolygonParser as is; the factory does not read or check it.
     */
    public static IMultiPolygonConverter getMultiPolygonConverter(String json) { return new MultiPolygonParser(json); }

    /**
     * crossDrawable is an int passed through unchanged to MyLocationOverlay.
     */
    public static IMyLocationOverlay getMyLocationOverlay(MapView mapView, int crossDrawable) {
        return new MyLocationOverlay(mapView, crossDrawable);
    }

    public static INorthOverlay getNorthOverlay(ImageView arrowIcon, MapView mapView){
        return new NorthOverlay(arrowIcon, mapView);
    }

    /**
     * The overwrite flag is only forwarded to the PoiDatabase constructor.
     */
    public static IPoiUtil getPoiUtil(Context context, boolean overwrite){
        return new PoiDatabase(context, overwrite);
    }

    /**
     * Plain marker with no long-press hook; see the overload below for one.
     */
    public static IPoint getPoint(MapView mapView) {
        return new MarkerOverlay(mapView);
    }

    /**
     * Returns an anonymous MarkerOverlay subclass that runs op when a long press lands on this
     * marker; op must not be null, or a hit throws NullPointerException.
     */
    public static IPoint getPoint(MapView mapView, Action op) {
        return new MarkerOverlay(mapView){
            @Override
            public boolean onLongPress(MotionEvent event, MapView mapView) {
                // The hit test keeps long presses elsewhere on the map from running op.
                if (contains(event, mapView)) {
                    op.doAction();
                }
                // Calls super whether or not the marker was hit, so normal long-press handling
                // still runs after op and its result is returned unchanged.
                return super.onLongPress(event, mapView);
            }
        };
    }

    public static IPolygon getPolygon(Context context) {
        return new PolygonOverlay(context);
    }

    /**
     * Deprecated together with the IRotationOverlay interface it returns.
     */
    @Deprecated
    public static IRotationOverlay getRotationOverlay(Context context, MapView mapView){
        return new RotationOverlay(context, mapView);
    }

    /**
     * The properties list is passed through as given, and IShapeController.refreshShapeProperty
     * accepts a new list later.
     */
    public static IShapeController getShapeController(MapView mapView, Context context, int infoLayout, String dataDir, List<IShapeProperty> properties) {
        return new ShapeController(mapView, context, infoLayout, dataDir, properties);
    }

    /**
     * fillColor comes before strokeColor and both are ints, as are infoLayout and fillAlpha, so
     * mixing them up still compiles.
     */
    public static IShapeProcessor getShapeProcessor(MapView mapView, Context context, String dataDir, String filename, int fillColor, int strokeColor, int infoLayout, int fillAlpha) {
        return new ShapeRenderer(mapView, context, dataDir, filename, fillColor, strokeColor, infoLayout, fillAlpha);
    }

    /**
     * Same color order as getShapeProcessor: fill first, then stroke, with fillAlpha last.
     */
    public static IShapeProperty getShapeProperty(String name, int fillColor, int strokeColor, boolean visible, int fillAlpha) {
        return new ShapeProperty(name, fillColor, strokeColor, visible, fillAlpha);
    }

    /**
     * Creates a short-lived resolver only to read its result, so no resolver object reaches the
     * caller.
     */
    public static String getShapeType(String fileName, String extension) {
        return new ShapeTypeResolver(fileName, extension).getShapeType();
    }

    /**
     * Eight arguments passed through in order; format comes before layers, and url comes after the
     * activity and map.
     */
    public static IWMSTileLayer getWMSTileLayer(String format, String layers, Activity activity, MapView map, String url, String asyncTilePath, String tracker, boolean inFront) {
        return new WMSTileLayer(format, layers, activity, map, url, asyncTilePath, tracker, inFront);
    }

    /**
     * tileZoomMax comes before tileZoomMin here; with no background URLs the varargs array is
     * empty, not null.
     */
    public static ITileSource getWMSTileSource(String layer, String tileUrl, int tileZoomMax, int tileZoomMin, int tileSize, String format,String... backgroundUrl) {
        return new WMSTileSource(layer, tileUrl, tileZoomMax, tileZoomMin, tileSize, format, backgroundUrl);
    }


}

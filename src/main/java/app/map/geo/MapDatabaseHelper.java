/*
 * Provides one shared SQLite helper whose database name and version come from string resources,
 * and forwards layer, route-point and polygon calls to LayerDao, PointDao and PolygonDao. Each
 * forwarding method gets a readable or writable database from SQLiteOpenHelper, which keeps one
 * open database object and returns it on later calls. The stored Context is passed to the DAO
 * calls that take one. Creating and upgrading the schema do nothing here.
 */
package app.map.geo;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import app.map.StringIds;
import app.map.model.LayerConfig;
import app.map.model.RouteData;
import app.map.store.LayerDao;
import app.map.store.PointDao;
import app.map.store.PolygonDao;

import java.util.List;

import org.osmdroid.util.GeoPoint;

public class MapDatabaseHelper extends SQLiteOpenHelper {

    /**
     * Set once under the class lock in getInstance and never cleared.
     */
    private static MapDatabaseHelper instance;
    /**
     * These are static so the super call in the constructor can read them. They stay null and 0
     * until getInstance has run, and SQLiteOpenHelper rejects a version below 1, so instances must
     * come through getInstance.
     */
    private static String dbName;

    private static int dbVersion;
    /**
     * This is the context passed by the first getInstance call. Later calls to getInstance ignore
     * their own context.
     */
    private Context context;

    public MapDatabaseHelper(Context context) {
        super(context, dbName, null, dbVersion);
        this.context = context;
    }

    public static synchronized MapDatabaseHelper getInstance(Context context) {
        if (instance == null) {
            // parseInt throws if the resource is not a plain integer. In that case instance stays
            // null and the next call tries again.
            dbVersion = Integer.parseInt(context.getResources().getString(StringIds.databaseVersion));
            dbName = context.getResources().getString(StringIds.databaseName);

            instance = new MapDatabaseHelper(context);
        }
        return instance;
    }

    public void createSchema(SQLiteDatabase db) {
        // no tables are created by this helper
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        createSchema(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // createSchema is empty, so a version change alters nothing in the schema.
        // LayerSchemaMigration.migrate is not called from here.
        onCreate(db);
    }

    /// layers management
    public LayerConfig getLayerById(String id) {
        // Each layer method delegates to LayerDao with a database from the helper, adding the
        // stored context where the DAO takes one.
        return LayerDao.getById(getReadableDatabase(), id);
    }

    public LayerConfig getAvailableLayer(String id) {
        return LayerDao.getAvailableLayer(getReadableDatabase(), id, getContext());
    }

    public List<LayerConfig> getBaseLayers() {
        return LayerDao.getBaseLayers(getReadableDatabase(), getContext());
    }

    public List<LayerConfig> getOverlayLayers(boolean reverse) {
        return LayerDao.getOverlayLayers(getReadableDatabase(), reverse, getContext());
    }

    public List<LayerConfig> getLayersOfAllTypes() {
        return LayerDao.getLayersOfAllTypes(getReadableDatabase());
    }

    public void insertLayer(LayerConfig layerConfig) {
        LayerDao.insertLayer(getWritableDatabase(), layerConfig);
    }

    public void updateSequence(LayerConfig layerConfig) {
        LayerDao.updateSequence(getWritableDatabase(), layerConfig);
    }

    public void updateLayer(LayerConfig layerConfig) {
        LayerDao.updateLayer(getWritableDatabase(), layerConfig);
    }

    public void setLayerVisibility(Long layerId, Integer visibility) {
        LayerDao.setEnabled(getWritableDatabase(), layerId, visibility);
    }

    /// routes management
    public void addPoint(long current_route_id, GeoPoint point) {
        PointDao.insertPoint(getWritableDatabase(), current_route_id, point);
    }

    public RouteData getWaypoint(long id) {
        // In these route methods, "waypoint" names a PolygonDao polygon. getWaypoint reads a
        // closed polygon by id, and getCurrentWaypoint reads the current one.
        return PolygonDao.getClosedPolygon(getReadableDatabase(), id);
    }

    public RouteData getCurrentWaypoint() {
        return PolygonDao.getCurrentPolygon(getReadableDatabase());
    }

    public List<RouteData> getAllWaypoints() {
        return PolygonDao.getClosedPolygons(getReadableDatabase());
    }

    public void updateWaypointDetails(Long id, String name, String details) {
        PolygonDao.updatePolygonDetails(getWritableDatabase(), id, name, details);
    }

    public long createWaypoint() {
        return PolygonDao.createPolygon(getWritableDatabase());
    }

    public void deleteLastPoint(long polygonId) {
        PointDao.deleteLastPoint(getWritableDatabase(), polygonId);
    }

    public void deleteWaypoint(Long id) {
        PolygonDao.deletePolygon(getWritableDatabase(), id);
    }

    public void deleteCurrentWaypoint() {
        PolygonDao.deleteCurrentPolygon(getWritableDatabase());
    }

    public void setWaypointClosed(Long id, int closed) {
        PolygonDao.setPolygonClosed(getWritableDatabase(), id, closed);
    }

    public int countByType(String type) {
        return LayerDao.countByType(getReadableDatabase(), type);
    }

    public void resetWaypoints() {
        // Only deleteClosedPolygons runs here. deleteCurrentWaypoint handles the current polygon
        // separately.
        PolygonDao.deleteClosedPolygons(getWritableDatabase());
    }

    public void finishCurrentWaypoint() {
        PolygonDao.finishCurrentPolygon(getWritableDatabase());
    }

    public Context getContext() {
        return context;
    }

    public List<LayerConfig> getShapeLayers(boolean reverse) {
        return LayerDao.getShapeLayers(getReadableDatabase(), reverse, getContext());
    }

    public void deleteLayerById(Long layerId) {
        LayerDao.deleteLayer(getWritableDatabase(), layerId, getContext());
    }
}

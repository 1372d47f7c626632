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

    private static MapDatabaseHelper instance;
    private static String dbName;

    private static int dbVersion;
    private Context context;

    public MapDatabaseHelper(Context context) {
        super(context, dbName, null, dbVersion);
        this.context = context;
    }

    public static synchronized MapDatabaseHelper getInstance(Context context) {
        if (instance == null) {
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
        onCreate(db);
    }

    /// layers management
    public LayerConfig getLayerByName(String title) {
        return LayerDao.getById(getReadableDatabase(), title);
    }

    public LayerConfig getLayerByTitle(String title) {
        return LayerDao.getAvailableLayer(getReadableDatabase(), title, getContext());
    }

    public List<LayerConfig> getLayers() {
        return LayerDao.getAllLayers(getReadableDatabase(), getContext());
    }

    public List<LayerConfig> getFilteredLayers(boolean set) {
        return LayerDao.getOverlayLayers(getReadableDatabase(), set, getContext());
    }

    public List<LayerConfig> getLayerNames() {
        return LayerDao.getLayersOfAllTypes(getReadableDatabase());
    }

    public void insertLayer(LayerConfig layerConfig) {
        LayerDao.insertLayer(getWritableDatabase(), layerConfig);
    }

    public void deleteLayer(LayerConfig layerConfig) {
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
        return PolygonDao.getClosedPolygon(getReadableDatabase(), id);
    }

    public RouteData getLatestWaypoint() {
        return PolygonDao.getCurrentPolygon(getReadableDatabase());
    }

    public List<RouteData> getAllWaypoints() {
        return PolygonDao.getClosedPolygons(getReadableDatabase());
    }

    public void insertWaypoint(Long id, String start, String poly_name) {
        PolygonDao.updatePolygonDetails(getWritableDatabase(), id, start, poly_name);
    }

    public long countWaypoints() {
        return PolygonDao.createPolygon(getWritableDatabase());
    }

    public void deletePoints(long route_id) {
        PointDao.deleteLastPoint(getWritableDatabase(), route_id);
    }

    public void deleteWaypoint(Long id) {
        PolygonDao.deletePolygon(getWritableDatabase(), id);
    }

    public void deleteAllWaypoints() {
        PolygonDao.deleteCurrentPolygon(getWritableDatabase());
    }

    public void updateWaypoint(Long routeId, int length) {
        PolygonDao.setPolygonClosed(getWritableDatabase(), routeId, length);
    }

    public int getLayerId(String layerTitle) {
        return LayerDao.countByType(getReadableDatabase(), layerTitle);
    }

    public void resetWaypoints() {
        PolygonDao.deleteClosedPolygons(getWritableDatabase());
    }

    public void clearWaypoints() {
        PolygonDao.finishCurrentPolygon(getWritableDatabase());
    }

    public Context getContext() {
        return context;
    }

    public List<LayerConfig> getVisibleLayers(boolean visible) {
        return LayerDao.getShapeLayers(getReadableDatabase(), visible, getContext());
    }

    public void deleteLayerById(Long layerId) {
        LayerDao.deleteLayer(getWritableDatabase(), layerId, getContext());
    }
}

package app.poi;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.geo.CoordinateScaler;
import app.geo.FileUtils;

import hu.melrevel.map.interfaces.poi.IPoiUtil;
import hu.melrevel.map.interfaces.poi.Poi;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.osmdroid.util.GeoPoint;

public class PoiDatabase implements IPoiUtil {
    public static String dbFolder = "sqlite";
    public static String dbFileName = "poi.db";
    public static String tableName = "place";
    public static String columnName = "NAME";
    public static String columnLat = "LAT";
    public static String columnLon = "LON";
    private String dbPath;

    public PoiDatabase(Context context, boolean overwrite) {
        File dbFile = FileUtils.copyAssetToFiles(context, dbFileName, dbFolder, overwrite);
        this.dbPath = dbFile.getPath();
    }

    private List<Poi> queryPois(String where, String[] args) {
        List<Poi> result = new LinkedList<>();
        Poi poi;

        SQLiteDatabase db = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS|SQLiteDatabase.OPEN_READONLY);
        Cursor cursor = db.query(
                tableName,      // The table to query
                new String[]{columnName, columnLat, columnLon},  // The columns to return
                where,                      // The columns for the WHERE clause
                args,               // The values for the WHERE clause
                null,        // don't group the rows
                null,         // don't filter by row groups
                null          // The sort order
        );

        while (cursor.moveToNext()){
            poi = new Poi();
            poi.name = cursor.getString(0);
            poi.lat = cursor.getDouble(1);
            poi.lon = cursor.getDouble(2);
            result.add(poi);
        }
        cursor.close();

        db.close();

        return result;
    }

    @Override
    public GeoPoint getCoordinate(String name){
        // Filter results WHERE "name" = ?
        String selection = columnName + " = ?";
        String[] selectionArgs = { name };

        SQLiteDatabase db = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS|SQLiteDatabase.OPEN_READONLY);
        Cursor cursor = db.query(
                tableName,      // The table to query
                new String[]{columnLat, columnLon},  // The columns to return
                selection,                      // The columns for the WHERE clause
                selectionArgs,               // The values for the WHERE clause
                null,        // don't group the rows
                null,         // don't filter by row groups
                null          // The sort order
        );

        GeoPoint res = null;
        if (cursor.moveToNext()){
            res = new GeoPoint(cursor.getDouble(0), cursor.getDouble(1));
        }
        cursor.close();
        db.close();
        return res;
    }

    @Override
    public List<String> getNames(String name) {
        List<String> result = new LinkedList<>();
        String selection = columnName + " LIKE ?";
        String[] selectionArgs = { "%" + name + "%" };

        SQLiteDatabase db = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS|SQLiteDatabase.OPEN_READONLY);
        Cursor cursor = db.query(
                tableName,      // The table to query
                new String[]{columnName},  // The columns to return
                selection,                      // The columns for the WHERE clause
                selectionArgs,               // The values for the WHERE clause
                null,        // don't group the rows
                null,         // don't filter by row groups
                null          // The sort order
        );

        while (cursor.moveToNext()){
            result.add(cursor.getString(0));
        }

        cursor.close();

        db.close();

        return result;
    }

    @Override
    public List<Poi> getPois(Double lat, Double lon) {

        Double latBound = 0.1045;
        Double lonBound = 0.106;

        List<Poi> pois = queryPois(columnLat+" > ? AND "+columnLat+" < ? AND "+columnLon+" > ? AND "+columnLon+" < ? ",
                new String[]{(lat-latBound)+"", (lat+latBound)+"", (lon-lonBound)+"", (lon+lonBound)+""});

        List<Poi> result = new LinkedList<>();
        List<Double> distances = new LinkedList<>();
        Map<Double, List<Poi>> poiMap = new HashMap<>();

        for (Poi p: pois){
            Double d = CoordinateScaler.distanceMeters(new GeoPoint(lat, lon), new GeoPoint(p.lat, p.lon));

            if (poiMap.containsKey(d)){
                poiMap.get(d).add(p);
            } else {
                distances.add(d);
                List<Poi> l = new ArrayList<>();
                l.add(p);
                poiMap.put(d, l);
            }
        }

        Collections.sort(distances);

        for (Double d: distances){
            result.addAll(poiMap.get(d));
        }

        return result;
    }

    @Override
    public List<Poi> getPois(String name) {
        List<Poi> result = new LinkedList<>();
        Poi poi;
        String selection = columnName + " LIKE ?";
        String[] selectionArgs = { "%" + name + "%" };

        SQLiteDatabase db = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS|SQLiteDatabase.OPEN_READONLY);
        Cursor cursor = db.query(
                tableName,      // The table to query
                new String[]{columnName, columnLat, columnLon},  // The columns to return
                selection,                      // The columns for the WHERE clause
                selectionArgs,               // The values for the WHERE clause
                null,        // don't group the rows
                null,         // don't filter by row groups
                null          // The sort order
        );

        while (cursor.moveToNext()){
            poi = new Poi();
            poi.name = cursor.getString(0);
            poi.lat = cursor.getDouble(1);
            poi.lon = cursor.getDouble(2);
            result.add(poi);
        }
        cursor.close();

        db.close();

        return result;
    }
}

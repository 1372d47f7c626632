package app.mbtiles;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import hu.melrevel.map.interfaces.mbtiles.IMBTileUtil;

/**
 * Reader for extracting metadata from MBTiles files.
 * Provides access to map bounds, zoom levels, and other metadata.
 */
public class MbTilesReader implements IMBTileUtil {
    /** Maximum X coordinate of the map bounds */
    private double east;
    /** Minimum X coordinate of the map bounds */
    private double west;
    /** Minimum Y coordinate of the map bounds */
    private double south;
    /** Maximum Y coordinate of the map bounds */
    private double north;
    /** Calculated center X coordinate */
    private double centerX;
    /** Calculated center Y coordinate */
    private double centerY;
    /** SQLite database containing the MBTiles data */
    private SQLiteDatabase db;

    /**
     * Creates a new MBTiles reader and loads metadata.
     *
     * @param path Path to the MBTiles file
     */
    public MbTilesReader(String path) {
        db = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READONLY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
        loadBounds();
    }

    /**
     * Loads and parses map bounds from the metadata table.
     * Calculates the center point of the map.
     */
    private void loadBounds() {
        Cursor cursor = db.query("metadata", new String[]{"value"}, "name = 'bounds'", null, null, null, null);
        // bounds is optional in the metadata: without it the bounds and centre stay 0
        if (cursor.moveToFirst()) {
            String value = cursor.getString(0);
            String[] values = value.split(",");
            west = Double.parseDouble(values[0]);
            east = Double.parseDouble(values[2]);
            south = Double.parseDouble(values[1]);
            north = Double.parseDouble(values[3]);

            //Calculate center point
            centerX = east - ((east - west) / 2);
            centerY = north - ((north - south) / 2);
        }
        cursor.close();
    }

    /**
     * Closes the database connection.
     */
    @Override
    public void close() {
        db.close();
    }

    @Override
    public int getAdvancedMaxZoom() {
        Cursor cursor = db.query("tiles", new String[]{"count(*)", "zoom_level"}, null, null, "zoom_level", null, "zoom_level desc", "1");

        // an empty tiles table falls back to the default zoom
        if (cursor.moveToFirst()) {
            final int result = cursor.getInt(1);
            cursor.close();
            return result;
        } else {
            cursor.close();
            return 18;
        }
    }

    @Override
    public int getAdvancedMinZoom() {
        int result = 0;
        Cursor cursor = db.query("tiles", new String[]{"count(*)", "zoom_level"}, null, null, "zoom_level", null, "zoom_level", null);

        int lastLevel = 0;
        int lastCount = 0;

        while (cursor.moveToNext()) {
            final int currentCount = cursor.getInt(0);
            if ((lastCount * 4) == currentCount) {
                if (result == 0) {
                    result = lastLevel;
                }
            } else {
                result = 0;
            }

            lastLevel = cursor.getInt(1);
            lastCount = currentCount;
        }

        cursor.close();

        return result;
    }

    /**
     * Gets the calculated center X coordinate.
     *
     * @return Center X coordinate
     */
    @Override
    public double getX() {
        return centerX;
    }

    /**
     * Gets the calculated center Y coordinate.
     *
     * @return Center Y coordinate
     */
    @Override
    public double getY() {
        return centerY;
    }

}

package app.mbtiles;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import hu.melrevel.map.interfaces.mbtiles.IMBTileSource;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.osmdroid.tileprovider.tilesource.BitmapTileSourceBase;

/**
 * Tile source of an MBTiles file: its name, tile format and zoom levels from the metadata table.
 */
@Deprecated
public class MbTilesSource extends BitmapTileSourceBase implements IMBTileSource {
    /** SQLite database of the MBTiles file */
    private final SQLiteDatabase db;

    private MbTilesSource(SQLiteDatabase db, Map<String, String> metadata) {
        super(metadata.get("name"), Integer.parseInt(metadata.get("minzoom")), Integer.parseInt(metadata.get("maxzoom")), 256, "." + metadata.get("format"));
        this.db = db;
    }

    /**
     * Opens an MBTiles file and reads its metadata.
     *
     * @param file MBTiles file
     * @return Tile source of the file
     */
    public static MbTilesSource fromFile(File file) {
        SQLiteDatabase db = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READONLY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
        Map<String, String> metadata = new HashMap<>();
        Cursor cursor = db.query("metadata", new String[]{"name", "value"}, null, null, null, null, null);
        while (cursor.moveToNext()) {
            metadata.put(cursor.getString(0), cursor.getString(1));
        }
        cursor.close();
        return new MbTilesSource(db, metadata);
    }

    /**
     * Closes the database connection.
     */
    @Override
    public void close() {
        db.close();
    }
}

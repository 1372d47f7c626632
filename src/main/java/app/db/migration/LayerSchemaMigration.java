/*
 * Upgrades the mobilLayer table and seeds its layer rows. migrate adds three columns, renames the
 * existing WMS layer whose title is exactly the bare label to "label 1", then inserts "label 2"
 * and "label 3". insertDefaultLayers is the separate seeding path for an empty table: it writes
 * OpenStreetMap, the WMS layer already titled "label 1", and MELREVEL, all with the default
 * origin.
 */
package app.db.migration;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import app.map.LayerType;
import app.map.MapSource;

public class LayerSchemaMigration {
    /**
     * The new columns get no default, so existing rows hold NULL in each. SQLite rejects ADD for a
     * column name that already exists, so this can run only once per table.
     */
    private static void addColumns(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE " + "mobilLayer" + " ADD " + "MIN_ZOOM" + " INTEGER;");
        db.execSQL("ALTER TABLE " + "mobilLayer" + " ADD " + "MAX_ZOOM" + " INTEGER;");
        db.execSQL("ALTER TABLE " + "mobilLayer" + " ADD " + "MARKER" + " TEXT;");
    }

    /**
     * Each row fills only TIPUS, TITLE and ORIGIN, so every other column takes its SQLite default.
     */
    public static void insertDefaultLayers(SQLiteDatabase db) {
        ContentValues values = new ContentValues();
        values.put("TIPUS", LayerType.OPENSTREETMAP.toString());
        values.put("TITLE", LayerType.OPENSTREETMAP.getLabel());
        values.put("ORIGIN", MapSource.DEFAULT.toString());
        db.insert("mobilLayer", null, values);
        ContentValues values1 = new ContentValues();
        values1.put("TIPUS", LayerType.MELREVEL_WMS.toString());
        values1.put("TITLE", LayerType.MELREVEL_WMS.getLabel() + " 1");
        values1.put("ORIGIN", MapSource.DEFAULT.toString());
        db.insert("mobilLayer", null, values1);
        ContentValues values2 = new ContentValues();
        values2.put("TIPUS", LayerType.MELREVEL.toString());
        values2.put("TITLE", LayerType.MELREVEL.getLabel());
        values2.put("ORIGIN", MapSource.DEFAULT.toString());
        db.insert("mobilLayer", null, values2);
    }

    private static void insertExtraLayers(SQLiteDatabase db) {
        ContentValues values = new ContentValues();
        values.put("TIPUS", LayerType.MELREVEL_WMS.toString());
        values.put("TITLE", LayerType.MELREVEL_WMS.getLabel() + " 2");
        values.put("ORIGIN", MapSource.DEFAULT.toString());
        db.insert("mobilLayer", null, values);
        ContentValues values1 = new ContentValues();
        values1.put("TIPUS", LayerType.MELREVEL_WMS.toString());
        values1.put("TITLE", LayerType.MELREVEL_WMS.getLabel() + " 3");
        values1.put("ORIGIN", MapSource.DEFAULT.toString());
        db.insert("mobilLayer", null, values1);
    }

    private static void renameLayerTitle(SQLiteDatabase db) {
        // Only a title equal to the bare label matches, so rows already ending in " 1", " 2" or "
        // 3" keep their titles.
        db.execSQL("UPDATE " + "mobilLayer" + " SET " + "TITLE" + " = '" + LayerType.MELREVEL_WMS.getLabel() + " 1" + "' WHERE " + "TITLE" + " = '" + LayerType.MELREVEL_WMS.getLabel() + "';");
    }

    public static void migrate(SQLiteDatabase db) {
        // The columns come first, then the rename, then the inserts. With one bare-labelled row
        // before the upgrade, the table ends with three WMS rows numbered 1 to 3.
        addColumns(db);
        renameLayerTitle(db);
        insertExtraLayers(db);
    }
}

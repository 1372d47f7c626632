/*
 * Reads and writes the sample and stand area of one RET_ID in the ERDORESZLET table, using
 * update-then-insert on save.
 */
package hu.melrevel.android.app.organisation;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import hu.melrevel.android.app.model.ForestArea;

public class ForestAreaDao {

    public static ForestArea find(final SQLiteDatabase database,
            final String retId) {

        final String[] columns = new String[] { "M_TERULET", "E_TERULET" };
        final String selection = "RET_ID = ?";
        final String[] selArgs = new String[] { retId };

        final Cursor cursor = database.query("ERDORESZLET", columns, selection,
                selArgs, null, null, null);
        ForestArea forestArea = null;
        // Only the first matching row is used; with no match the result is null.
        if (cursor.moveToNext()) {
            forestArea = new ForestArea();
            forestArea.sampleArea = cursor.getDouble(0);
            forestArea.standArea = cursor.getDouble(1);
        }
        cursor.close();
        return forestArea;
    }

    public static void save(final SQLiteDatabase database, final String retId,
            final Double sampleArea, final Double standArea) {

        final String whereClause = "RET_ID = ?";
        final String[] whereArgs = new String[] { retId };

        final ContentValues cv = new ContentValues();
        cv.put("M_TERULET", sampleArea);
        cv.put("E_TERULET", standArea);

        final int rowsAffected = database.update("ERDORESZLET", cv,
                whereClause, whereArgs);

        // No row exists for this RET_ID yet, so the same values plus the RET_ID are inserted; an
        // existing row is updated in place instead, and its key is never changed.
        if (rowsAffected == 0) {
            cv.put("RET_ID", retId);
            database.insert("ERDORESZLET", null, cv);
        }
    }
}

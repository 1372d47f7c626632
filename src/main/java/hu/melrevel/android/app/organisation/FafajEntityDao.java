/*
 * Static helpers over the FATOMEG_SZAMITAS SQLite table. createTable drops and recreates it,
 * insert writes one FafajEntity as a row, and find returns the first row whose fafaj column equals
 * the argument, or null when none does. Every method takes the caller's open SQLiteDatabase and
 * never opens or closes it; find closes only its own cursor.
 */
package hu.melrevel.android.app.organisation;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import hu.melrevel.android.app.model.FafajEntity;

public class FafajEntityDao {

  public static void createTable(final SQLiteDatabase database) {

    // Dropping first means each call starts from an empty table, so rows already stored are lost.
    database.execSQL("DROP TABLE IF EXISTS FATOMEG_SZAMITAS");
    final String sqlCreateTable = "CREATE TABLE FATOMEG_SZAMITAS ( "
        + "ID INTEGER PRIMARY KEY AUTOINCREMENT, "
        + "fafaj TEXT, p1 REAL, p2 REAL, p3 REAL, p4 REAL, dmax INTEGER, k INTEGER "
        + ")";

    database.execSQL(sqlCreateTable);
  }

  public static FafajEntity find(final SQLiteDatabase database, final String fafaj) {

    // The cursor indexes below follow this list, so k is read at 5 and dmax at 6, the reverse of
    // their order in the CREATE statement.
    final String[] columns = new String[] { "fafaj", "p1", "p2", "p3", "p4", "k", "dmax" };
    final String selection = "fafaj = ?";
    final String[] selArgs = new String[] { fafaj };

    final Cursor cursor = database.query("FATOMEG_SZAMITAS", columns, selection, selArgs, null, null, null);
    FafajEntity fafajEntity = null;
    if (cursor.moveToNext()) {
      fafajEntity = new FafajEntity(cursor.getString(0), cursor.getDouble(1),
          cursor.getDouble(2),
          cursor.getDouble(3),
          cursor.getDouble(4),
          cursor.getInt(5),
          cursor.getInt(6));
    }

    cursor.close();

    return fafajEntity;
  }

  public static Long insert(final SQLiteDatabase database, final FafajEntity fafajEntity) {

    final ContentValues cv = new ContentValues();

    cv.put("fafaj", fafajEntity.fafaj);
    cv.put("p1", fafajEntity.p1);
    cv.put("p2", fafajEntity.p2);
    cv.put("p3", fafajEntity.p3);
    cv.put("p4", fafajEntity.p4);
    cv.put("k", fafajEntity.k);
    cv.put("dmax", fafajEntity.dmax);

    // SQLiteDatabase.insert returns the new row id, or -1 when the insert fails.
    return database.insert("FATOMEG_SZAMITAS", null, cv);

  }
}

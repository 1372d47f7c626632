/*
 * Stores and reads the vertices of a route polygon as rows in the POINT table linked by POL_ID.
 * Points come back in ascending ID order, and deleteLastPoint removes the point with the highest
 * ID.
 */
package app.map.store;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.LinkedList;
import java.util.List;

import org.osmdroid.util.GeoPoint;

/**
 * Data Access Object for the route point table.
 * All SQL operations on the point table live here.
 */
public class PointDao {

	public static List<GeoPoint> getPoints(SQLiteDatabase db, Long polygonId) {
		List<GeoPoint> points = new LinkedList<GeoPoint>();
		String[] columns = new String[] { "ID", "LONGITUDE", "LATITUDE" };
		String where = "POL_ID = ?";
		String[] whereArgs = new String[] { polygonId.toString() };
		String orderBy = "ID";
		Cursor cursor = db.query("POINT", columns, where, whereArgs, null, null, orderBy);
		while (cursor.moveToNext()) {
			// GeoPoint takes latitude first, so column 2 (LATITUDE) is passed before column 1
			// (LONGITUDE).
			GeoPoint gp = new GeoPoint(cursor.getDouble(2), cursor.getDouble(1));
			points.add(gp);
		}
		cursor.close();
		return points;
	}

	public static void insertPoint(SQLiteDatabase db, long polygonId, GeoPoint p) {
		ContentValues cv = new ContentValues();
		cv.put("POL_ID", polygonId);
		cv.put("LONGITUDE", p.getLongitude());
		cv.put("LATITUDE", p.getLatitude());
		db.insert("POINT", null, cv);
	}

	public static void deleteLastPoint(SQLiteDatabase db, long polygonId) {
		// Removes the point with the highest ID for this polygon, which undoes the latest insert.
		// When the polygon has no points, nothing is deleted.
		String sql = "DELETE FROM POINT WHERE POL_ID = " + polygonId
				+ " AND ID = ( SELECT ID FROM POINT WHERE POL_ID = ? ORDER BY ID DESC LIMIT 1 )";
		db.execSQL(sql, new Object[] { polygonId });
	}
}

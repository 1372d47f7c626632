/*
 * Manages route polygons in the POLYGON table, with their vertices loaded and deleted through
 * PointDao. STATE 0 marks the route being recorded and STATE 1 a finished one. createPolygon opens
 * a route, and finishCurrentPolygon stamps it with a date and moves it to STATE 1. The "closed"
 * getters select by STATE = 1, not by the separate CLOSED column, which setPolygonClosed changes
 * on its own.
 */
package app.map.store;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import app.map.model.RouteData;

/**
 * Data Access Object for the route polygon table.
 * All SQL operations on the polygon table live here.
 */
public class PolygonDao {

	// --- Delete operations ---

	public static void deleteCurrentPolygon(SQLiteDatabase db) {
		RouteData route = getCurrentPolygon(db);
		if (route != null) {
			deletePolygon(db, route.getId());
		}
	}

	/**
	 * Removes the polygon row and then all of its points, so no POINT rows are left pointing to a
	 * missing POL_ID.
	 */
	public static void deletePolygon(SQLiteDatabase db, Long id) {
		StringBuilder sql = new StringBuilder();
		sql.append("DELETE FROM ").append("POLYGON");
		sql.append(" WHERE ").append("ID").append(" = '").append(id).append("'");
		db.execSQL(sql.toString());
		sql = new StringBuilder();
		sql.append("DELETE FROM ").append("POINT");
		sql.append(" WHERE ").append("POL_ID").append(" = '").append(id).append("'");
		db.execSQL(sql.toString());
	}

	public static void deleteClosedPolygons(SQLiteDatabase db) {
		for (RouteData closed : getClosedPolygons(db)) {
			deletePolygon(db, closed.getId());
		}
	}

	// --- Retrieval operations ---

	public static RouteData getCurrentPolygon(SQLiteDatabase db) {
		String[] columns = new String[] { "ID", "NAME",
				"DATE", "STATE", "CLOSED", "DETAILS" };
		String where = "STATE = ?";
		String[] whereArgs = new String[] { "0" };
		String orderBy = "ID";
		Cursor cursor = db.query("POLYGON", columns, where, whereArgs, null, null, orderBy);
		// When no STATE 0 row exists, the cursor has no current row, so the read below throws. The
		// catch then leaves route as null. If several rows are open, only the lowest ID is
		// returned.
		cursor.moveToNext();
		RouteData route = null;
		try {
			route = new RouteData(cursor.getLong(0), cursor.getString(1),
					cursor.getString(2), cursor.getInt(3),
					PointDao.getPoints(db, cursor.getLong(0)),
					cursor.getInt(4), cursor.getString(5));
		} catch (Exception e) {
			// no current polygon found
		}
		cursor.close();
		return route;
	}

	public static RouteData getClosedPolygon(SQLiteDatabase db, long id) {
		String[] columns = new String[] { "ID", "NAME",
				"DATE", "STATE", "CLOSED", "DETAILS" };
		String where = "STATE = ? AND ID = ?";
		String[] whereArgs = new String[] { "1", Long.toString(id) };
		RouteData route = null;
		Cursor cursor = db.query("POLYGON", columns, where, whereArgs, null, null, null);
		// The id is the key, so at most one row is expected. If none matches, including a row that
		// is still STATE 0, the result is null.
		while (cursor.moveToNext()) {
			route = new RouteData(cursor.getLong(0), cursor.getString(1),
					cursor.getString(2), cursor.getInt(3),
					PointDao.getPoints(db, cursor.getLong(0)),
					cursor.getInt(4), cursor.getString(5));
		}
		cursor.close();
		return route;
	}

	public static List<RouteData> getClosedPolygons(SQLiteDatabase db) {
		List<RouteData> closedRoutes = new ArrayList<RouteData>();
		String[] columns = new String[] { "ID", "NAME",
				"DATE", "STATE", "CLOSED", "DETAILS" };
		String where = "STATE = ?";
		String[] whereArgs = new String[] { "1" };
		String orderBy = "ID";
		Cursor cursor = db.query("POLYGON", columns, where, whereArgs, null, null, orderBy);
		while (cursor.moveToNext()) {
			RouteData route = new RouteData(cursor.getLong(0), cursor.getString(1),
					cursor.getString(2), cursor.getInt(3),
					PointDao.getPoints(db, cursor.getLong(0)),
					cursor.getInt(4), cursor.getString(5));
			closedRoutes.add(route);
		}
		cursor.close();
		return closedRoutes;
	}

	// --- Write operations ---

	public static long createPolygon(SQLiteDatabase db) {
		// Only STATE and CLOSED are set, so NAME, DATE and DETAILS start empty. The result is the
		// new row ID, or -1 if the insert fails.
		ContentValues cv = new ContentValues();
		cv.put("STATE", 0);
		cv.put("CLOSED", 0);
		long result = db.insert("POLYGON", null, cv);
		return result;
	}

	public static void finishCurrentPolygon(SQLiteDatabase db) {
		// Every STATE 0 row is finished at once and stamped with today's date as eight digits in
		// year, month, day order.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
		ContentValues cv = new ContentValues();
		cv.put("DATE", sdf.format(new Date()));
		cv.put("STATE", 1);
		db.update("POLYGON", cv, "STATE = ?",
				new String[] { "0" });
	}

	// --- Update operations ---

	public static void setPolygonClosed(SQLiteDatabase db, Long id, int closed) {
		// Changes only the CLOSED flag and leaves STATE as it is, so this does not affect which
		// polygons the "closed" getters return.
		ContentValues cv = new ContentValues();
		cv.put("CLOSED", closed);
		db.update("POLYGON", cv, "ID = ?",
				new String[] { id.toString() });
	}

	public static void updatePolygonDetails(SQLiteDatabase db, Long id, String name, String details) {
		ContentValues cv = new ContentValues();
		cv.put("NAME", name);
		cv.put("DETAILS", details);
		db.update("POLYGON", cv, "ID = ?",
				new String[] { id.toString() });
	}
}

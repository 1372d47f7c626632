/*
 * Reads and writes map layer rows in the mobilLayer table and keeps each type's SEQUENCE values a
 * gapless run starting at 1. Listing methods turn each row into a LayerConfig, and several of them
 * leave out layers whose FILENEV no longer resolves under the layers directory. New layers are
 * appended at count+1. Moving or deleting a layer renumbers its neighbours by rewriting them one
 * at a time through getByTypeAndSequence and updateLayer. Deleting a shape layer also removes its
 * .shp, .shx and .dbf files once no other row refers to them.
 */
package app.map.store;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import app.map.LayerType;
import app.map.MapSource;
import app.map.model.LayerConfig;
import app.util.AppStorage;
import app.util.FileHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Data Access Object for the map layer table.
 * All SQL operations on the layer table live here.
 */
public class LayerDao {

	// --- Bulk queries ---

	public static List<LayerConfig> getBaseLayers(SQLiteDatabase db, Context context) {
		// Collects the five base-map types sorted by TITLE. A row with no FILENEV is always kept.
		// A row whose file cannot be resolved in storage is skipped, so the list holds only layers
		// that can be drawn now.
		List<LayerConfig> layers = new ArrayList<LayerConfig>();
		Cursor cursor = db.query("mobilLayer", new String[] {
				"ID", "TITLE", "TIPUS",
				"FILENEV", "MAPSFORGESTILUS" },
				"TIPUS = ? OR TIPUS = ? OR TIPUS = ? OR TIPUS = ? OR TIPUS = ?", new String[] {
						LayerType.MELREVEL_WMS.toString(),
						LayerType.OPENSTREETMAP.toString(),
						LayerType.MELREVEL.toString(),
						LayerType.BASE_MBTILES.toString(),
						LayerType.MAPSFORGE.toString() },
				null, null, "TITLE");
		while (cursor.moveToNext()) {
			LayerConfig layer = new LayerConfig();
			layer.id = cursor.getLong(0);
			layer.name = cursor.getString(1);
			layer.type = cursor.getString(2);
			layer.shapeName = cursor.getString(3);
			layer.theme = cursor.getString(4);
			if (layer.shapeName == null
					|| FileHelper.resolveStoragePath(AppStorage.getLayersDirectory(context), layer.shapeName) != null) {
				layers.add(layer);
			}
		}
		cursor.close();
		return layers;
	}

	/**
	 * Joins four per-type lists in a fixed order: SHAPE, OVERLAY_MBTILES, BASE_MBTILES, MAPSFORGE.
	 * Each part keeps its own SEQUENCE-descending order. Types not named here are left out, and no
	 * file check is made.
	 */
	public static List<LayerConfig> getLayersOfAllTypes(SQLiteDatabase db) {
		List<LayerConfig> layers = new ArrayList<LayerConfig>();
		layers.addAll(getLayersByType(db, LayerType.SHAPE));
		layers.addAll(getLayersByType(db, LayerType.OVERLAY_MBTILES));
		layers.addAll(getLayersByType(db, LayerType.BASE_MBTILES));
		layers.addAll(getLayersByType(db, LayerType.MAPSFORGE));
		return layers;
	}

	/**
	 * Reads the full column set with the same column indices as queryLayer, highest SEQUENCE
	 * first.
	 */
	public static List<LayerConfig> getLayersByType(SQLiteDatabase db, LayerType type) {
		List<LayerConfig> layers = new ArrayList<LayerConfig>();
		String where = "TIPUS = ?";
		String[] whereArgs = new String[] { type.toString() };
		String[] columns = new String[] {
				"ID", "TITLE", "TIPUS",
				"FILENEV", "ATLATSZOSAG", "KITOLTES",
				"KORVONALSZIN", "MAPSFORGESTILUS",
				"ENABLED", "SEQUENCE" };
		String orderBy = "SEQUENCE desc";
		Cursor cursor = db.query("mobilLayer", columns, where, whereArgs,
				null, null, orderBy);
		while (cursor.moveToNext()) {
			LayerConfig layer = new LayerConfig();
			layer.id = cursor.getLong(0);
			layer.name = cursor.getString(1);
			layer.type = cursor.getString(2);
			layer.shapeName = cursor.getString(3);
			layer.precision = cursor.getInt(4);
			layer.labelField = cursor.getString(5);
			layer.valueField = cursor.getString(6);
			layer.theme = cursor.getString(7);
			layer.setEnabled(cursor.getInt(8));
			layer.sequence = cursor.getInt(9);
			layers.add(layer);
		}
		cursor.close();
		return layers;
	}

	/**
	 * Shape layers are stored by base name, so the existence check adds ".shp". The other two
	 * component files are not checked.
	 */
	public static List<LayerConfig> getShapeLayers(SQLiteDatabase db, boolean reverse, Context context) {
		List<LayerConfig> layers = new ArrayList<LayerConfig>();
		String where = "TIPUS = ?";
		String[] whereArgs = new String[] { LayerType.SHAPE.toString() };
		String[] columns = new String[] {
				"ID", "TITLE", "TIPUS",
				"FILENEV", "ATLATSZOSAG", "KITOLTES",
				"KORVONALSZIN", "ENABLED" };
		// reverse=false gives ascending SEQUENCE (1, 2, 3…), and reverse=true gives the opposite
		// order.
		String orderBy = "SEQUENCE";
		if (reverse) {
			orderBy += " desc";
		}
		Cursor cursor = db.query("mobilLayer", columns, where, whereArgs,
				null, null, orderBy);
		while (cursor.moveToNext()) {
			LayerConfig layer = new LayerConfig();
			layer.id = cursor.getLong(0);
			layer.name = cursor.getString(1);
			layer.type = cursor.getString(2);
			layer.shapeName = cursor.getString(3);
			layer.precision = cursor.getInt(4);
			layer.labelField = cursor.getString(5);
			layer.valueField = cursor.getString(6);
			layer.setEnabled(cursor.getInt(7));
			if (layer.shapeName == null
					|| FileHelper.resolveStoragePath(AppStorage.getLayersDirectory(context), layer.shapeName + ".shp") != null) {
				layers.add(layer);
			}
		}
		cursor.close();
		return layers;
	}

	public static List<LayerConfig> getOverlayLayers(SQLiteDatabase db, boolean reverse, Context context) {
		List<LayerConfig> layers = new ArrayList<LayerConfig>();
		String where = "TIPUS = ?";
		String[] whereArgs = new String[] { LayerType.OVERLAY_MBTILES.toString() };
		String[] columns = new String[] {
				"ID", "TITLE", "TIPUS",
				"FILENEV" };
		String orderBy = "SEQUENCE";
		if (reverse) {
			orderBy += " desc";
		}
		Cursor cursor = db.query("mobilLayer", columns, where, whereArgs,
				null, null, orderBy);
		while (cursor.moveToNext()) {
			LayerConfig layer = new LayerConfig();
			layer.id = cursor.getLong(0);
			layer.name = cursor.getString(1);
			layer.type = cursor.getString(2);
			layer.shapeName = cursor.getString(3);
			// Overlay FILENEV is checked as stored, with no extension added, unlike shape layers.
			if (layer.shapeName == null
					|| FileHelper.resolveStoragePath(AppStorage.getLayersDirectory(context), layer.shapeName) != null) {
				layers.add(layer);
			}
		}
		cursor.close();
		return layers;
	}

	// --- Single-layer queries ---

	public static LayerConfig getAvailableLayer(SQLiteDatabase db, String id, Context context) {
		// Returns null both for an unknown id and for a row whose file is gone, so callers cannot
		// tell the two cases apart.
		Cursor cursor = db.query("mobilLayer", new String[] {
				"ID", "TITLE", "TIPUS",
				"FILENEV", "MAPSFORGESTILUS" },
				"ID = ?", new String[] { id }, null, null, null);
		if (cursor.moveToNext()) {
			LayerConfig layer = new LayerConfig();
			layer.id = cursor.getLong(0);
			layer.name = cursor.getString(1);
			layer.type = cursor.getString(2);
			layer.shapeName = cursor.getString(3);
			layer.theme = cursor.getString(4);
			cursor.close();
			// a layer whose file is missing from storage counts as absent
			if (layer.shapeName != null
					&& FileHelper.resolveStoragePath(AppStorage.getLayersDirectory(context), layer.shapeName) == null) {
				return null;
			}
			return layer;
		}
		cursor.close();
		return null;
	}

	public static LayerConfig getById(SQLiteDatabase db, String id) {
		return queryLayer(db, "ID = ?", new String[] { id });
	}

	public static LayerConfig getByTypeAndSequence(SQLiteDatabase db, String type, Integer sequence) {
		return queryLayer(db, "TIPUS = ? AND SEQUENCE = ?", new String[] { type,
				Integer.toString(sequence) });
	}

	/**
	 * Only the first matching row is turned into a LayerConfig; any further matches are ignored.
	 * The cursor is closed before either return.
	 */
	public static LayerConfig queryLayer(SQLiteDatabase db, String where,
			String[] whereArgs) {
		String[] columns = new String[] {
				"ID", "TITLE", "TIPUS",
				"FILENEV", "ATLATSZOSAG", "KITOLTES",
				"KORVONALSZIN", "MAPSFORGESTILUS",
				"ENABLED", "SEQUENCE" };
		Cursor cursor = db.query("mobilLayer", columns, where, whereArgs,
				null, null, null);
		while (cursor.moveToNext()) {
			LayerConfig layer = new LayerConfig();
			layer.id = cursor.getLong(0);
			layer.name = cursor.getString(1);
			layer.type = cursor.getString(2);
			layer.shapeName = cursor.getString(3);
			layer.precision = cursor.getInt(4);
			layer.labelField = cursor.getString(5);
			layer.valueField = cursor.getString(6);
			layer.theme = cursor.getString(7);
			layer.setEnabled(cursor.getInt(8));
			layer.sequence = cursor.getInt(9);
			cursor.close();
			return layer;
		}
		cursor.close();
		return null;
	}

	// --- Count ---

	public static int countByType(SQLiteDatabase db, String type) {
		String sql = "select count(*) from mobilLayer where TIPUS = ?";
		Cursor cursor = db.rawQuery(sql, new String[] { type });
		int count = 0;
		// count(*) yields exactly one row, so the loop runs once. The 0 default applies only if no
		// row comes back.
		while (cursor.moveToNext()) {
			count = cursor.getInt(0);
		}
		cursor.close();
		return count;
	}

	// --- Mutations ---

	public static void setEnabled(SQLiteDatabase db, Long layerId, Integer enabled) {
		ContentValues cv = new ContentValues();
		cv.put("ENABLED", enabled);
		db.update("mobilLayer", cv, "ID = ?",
				new String[] { layerId.toString() });
	}

	/**
	 * Shifts only the layers between the old and new positions. The moved layer's own row is not
	 * written here. The old position is read from the database, so this must run before the
	 * layer's new SEQUENCE is saved; otherwise old equals new and nothing shifts. Example: moving
	 * from 5 to 2 turns the layers at 4, 3, 2 into 5, 4, 3, which frees slot 2.
	 */
	public static void updateSequence(SQLiteDatabase db, LayerConfig layer) {
		LayerConfig old = getById(db, Long.toString(layer.id));
		if (old.sequence > layer.sequence) {
			for (int i = old.sequence - 1; i >= layer.sequence; i--) {
				LayerConfig shifted = getByTypeAndSequence(db, layer.type, i);
				if (shifted != null) {
					shifted.sequence++;
					updateLayer(db, shifted);
				}
			}
		} else if (old.sequence < layer.sequence) {
			// Moving down, e.g. from 2 to 5, turns the layers at 3, 4, 5 into 2, 3, 4.
			for (int i = old.sequence + 1; i <= layer.sequence; i++) {
				LayerConfig shifted = getByTypeAndSequence(db, layer.type, i);
				if (shifted != null) {
					shifted.sequence--;
					updateLayer(db, shifted);
				}
			}
		}
	}

	/**
	 * True when no row refers to the file name, including when the count is zero.
	 */
	public static boolean isFileUnused(SQLiteDatabase db, String shapeName) {
		String sql = "select count(*) from mobilLayer where FILENEV = ?";
		Cursor cursor = db.rawQuery(sql, new String[] { shapeName });
		int count = 0;
		while (cursor.moveToNext()) {
			count = cursor.getInt(0);
		}
		cursor.close();
		return count <= 0;
	}

	public static void deleteLayer(SQLiteDatabase db, Long id, Context context) {
		// The gap is closed before the DELETE because closeSequenceGap's upper bound comes from a
		// count that must still include this row.
		LayerConfig toDelete = getById(db, Long.toString(id));
		closeSequenceGap(db, toDelete);
		String deleteSql = "DELETE FROM mobilLayer WHERE ID = '" + id + "'";
		db.execSQL(deleteSql);
		// The file check runs after the DELETE so that the removed row no longer counts as a user
		// of the file.
		if (LayerType.SHAPE.toString().equals(toDelete.type)
				&& isFileUnused(db, toDelete.shapeName)) {
			// A shapefile is removed as its three component files. Each is deleted only if
			// present, so a missing one is skipped silently.
			String directory = AppStorage.getLayersDirectory(context);
			String shpPath = Environment.getExternalStorageDirectory()
					+ File.separator + directory + File.separator
					+ toDelete.shapeName + ".shp";
			File shpFile = new File(shpPath);
			if (shpFile.exists()) {
				shpFile.delete();
			}
			String shxPath = Environment.getExternalStorageDirectory()
					+ File.separator + directory + File.separator
					+ toDelete.shapeName + ".shx";
			File shxFile = new File(shxPath);
			if (shxFile.exists()) {
				shxFile.delete();
			}
			String dbfPath = Environment.getExternalStorageDirectory()
					+ File.separator + directory + File.separator
					+ toDelete.shapeName + ".dbf";
			File dbfFile = new File(dbfPath);
			if (dbfFile.exists()) {
				dbfFile.delete();
			}
		}
	}

	/**
	 * Every layer of the same type ranked above the removed one moves down by one. Example: with 5
	 * layers, removing sequence 2 turns 3, 4, 5 into 2, 3, 4.
	 */
	public static void closeSequenceGap(SQLiteDatabase db, LayerConfig toDelete) {
		int upper = countByType(db, toDelete.type);
		if (upper > toDelete.sequence) {
			for (int i = toDelete.sequence + 1; i <= upper; i++) {
				LayerConfig shifted = getByTypeAndSequence(db, toDelete.type, i);
				if (shifted != null) {
					shifted.sequence--;
					updateLayer(db, shifted);
				}
			}
		}
	}

	public static void insertLayer(SQLiteDatabase db, LayerConfig layer) {
		ContentValues cv = new ContentValues();
		cv.put("TITLE", layer.name);
		cv.put("TIPUS", layer.type);
		cv.put("FILENEV", layer.shapeName);
		cv.put("MAPSFORGESTILUS", layer.theme);
		cv.put("KORVONALSZIN", layer.valueField);
		cv.put("KITOLTES", layer.labelField);
		cv.put("ATLATSZOSAG", layer.precision);
		cv.put("ENABLED", layer.getEnabledFlag());
		cv.put("ORIGIN", MapSource.LOCAL.toString());
		// Appends at the end of its type. With 3 existing layers of that type, the new one gets
		// SEQUENCE 4.
		cv.put("SEQUENCE", countByType(db, layer.type) + 1);
		db.insert("mobilLayer", null, cv);
	}

	/**
	 * Rewrites every editable column, including SEQUENCE, keyed by ID. ORIGIN is not touched, so
	 * it keeps the value set at insert.
	 */
	public static void updateLayer(SQLiteDatabase db, LayerConfig layer) {
		ContentValues cv = new ContentValues();
		cv.put("TITLE", layer.name);
		cv.put("TIPUS", layer.type);
		cv.put("FILENEV", layer.shapeName);
		cv.put("MAPSFORGESTILUS", layer.theme);
		cv.put("KORVONALSZIN", layer.valueField);
		cv.put("KITOLTES", layer.labelField);
		cv.put("ATLATSZOSAG", layer.precision);
		cv.put("ENABLED", layer.getEnabledFlag());
		cv.put("SEQUENCE", layer.sequence);
		db.update("mobilLayer", cv, "ID = ?",
				new String[] { Long.toString(layer.id) });
	}
}

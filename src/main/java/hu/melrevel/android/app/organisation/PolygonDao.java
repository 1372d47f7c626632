/*
 * Data access for the FOLDTERULET table of land areas: bulk delete, insert, lookups by ID or
 * RET_ID, filtered and nearby searches, and a point-in-polygon search. The filtered and nearby
 * searches both restrict results to the area type stored under the selected_foldterulet
 * preference, falling back to App.getAreaTypeName. They also cap results at 100 rows unless the
 * defaultAllForestDetailsKey preference is set, so they need App.onCreate to have run.
 * findContaining builds on findNearby, which builds on queryAreas, so a point is tested only
 * against areas whose centroid lies near it.
 */
package hu.melrevel.android.app.organisation;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import hu.melrevel.android.app.App;
import hu.melrevel.android.app.database.AppUtils;
import hu.melrevel.android.app.model.AreaInfo;
import hu.melrevel.map.interfaces.Factory;
import hu.melrevel.map.interfaces.vector.IMultiPolygonConverter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.osmdroid.util.GeoPoint;

import app.map.geo.GeoUtils;

public class PolygonDao {

	public static void deleteAll(final SQLiteDatabase database) {
		database.execSQL("DELETE FROM FOLDTERULET");
	}
	
	/**
	 * Returns the nearest nearby area whose geometry contains the point, or null. Candidates come
	 * from findNearby already sorted by centroid distance, so when areas overlap the one with the
	 * closer centroid wins. Any polygon of a multipolygon may match, and a geometry the converter
	 * reports as an error is skipped rather than ending the search.
	 */
	public static AreaInfo findContaining(final SQLiteDatabase database,
    final Double curLat, final Double curLon) {
    final List<AreaInfo> nearbyAreaList = findNearby(database, curLat, curLon);
    for (int i = 0; i < nearbyAreaList.size(); i++) {
      final String geomText = nearbyAreaList.get(i).geomText;
      final IMultiPolygonConverter polyCon = Factory.getMultiPolygonConverter(geomText);
      if (!polyCon.isError()) {
        final List<List<GeoPoint>> multiPolyList = polyCon.getAllPolygonMultiList();
        for (int j = 0; j < multiPolyList.size(); j++) {
          if (GeoUtils.isPointInPolygon(curLat, curLon, multiPolyList.get(j))) {
            return nearbyAreaList.get(i);
          }
        }
      }
    }
    return null;
	}

	/**
	 * Collects distinct RET_IDs in the order the query returns them; the contains check on the
	 * list drops any later duplicates.
	 */
	public static List<String> getAllRetIds(final SQLiteDatabase database) {
		final List<String> retIdList = new LinkedList<String>();
    final String[] columns = new String[] { "RET_ID" };
    final Cursor cursor =
        database.query("FOLDTERULET", columns, null, null, null, null, null);
    while (cursor.moveToNext()) {
      final String retId = cursor.getString(0);
      if (!retIdList.contains(retId)) {
        retIdList.add(retId);
      }
    }
    cursor.close();
    return retIdList;
	}
	
	/**
	 * Loads only the ID, name, RET_ID and data sheet for the given ID, leaving other fields at
	 * their defaults. The result is null when no row matches, and a null id throws on toString.
	 */
	public static AreaInfo findById(final SQLiteDatabase database,
      final Long id) {

      String[] columns = new String[] { "ID", "NEV", "RET_ID", "DATA_SHEET" };
      String selection = "ID = ?";
      String[] selArgs = new String[] { id.toString() };

      Cursor cursor = database.query("FOLDTERULET", columns, selection, selArgs, null, null, null);
      AreaInfo areaInfo = null;
      if (cursor.moveToNext()) {

          areaInfo = new AreaInfo();
          areaInfo.id = cursor.getInt(0);
          areaInfo.name = cursor.getString(1);
          areaInfo.retId = cursor.getString(2);
          areaInfo.dataSheet = cursor.getString(3);
      }
      cursor.close();
      return areaInfo;
  }
	
	
	/**
	 * Loads the map-related columns of the first row with this RET_ID, or returns null; unlike
	 * findById, DATA_SHEET is not read here.
	 */
	public static AreaInfo findByRetId(final SQLiteDatabase database,
			final String retId) {

		String[] columns = new String[] { "ID", "NEV", "RET_ID", "AZOK", "TERULET",
				"CENTLAT", "CENTLON", "GEOM_TEXT", "FOLDTERULET_TIPUS"};
		String selection = "RET_ID = ?";
		String[] selArgs = new String[] { retId };

		Cursor cursor = database.query("FOLDTERULET", columns, selection, selArgs, null, null, null);
		AreaInfo areaInfo = null;
		if (cursor.moveToNext()) {

			areaInfo = new AreaInfo();
			areaInfo.id = cursor.getInt(0);
			areaInfo.name = cursor.getString(1);
			areaInfo.retId = cursor.getString(2);
			areaInfo.azok = cursor.getString(3);
			areaInfo.area = cursor.getString(4);
			areaInfo.centLat = cursor.getDouble(5);
			areaInfo.centLon = cursor.getDouble(6);
			areaInfo.geomText = cursor.getString(7);
			areaInfo.foldteruletTipus = cursor.getString(8);
		}
		cursor.close();
		return areaInfo;
	}
	
    /**
     * Full-column query shared by findNearby. SQLite applies the row limit before any sorting done
     * by callers, so with no orderByField the 100 rows kept are whichever ones the database
     * returns first.
     */
    private static List<AreaInfo> queryAreas(final SQLiteDatabase database,
      final String selection, final String[] selectionArgs, final String orderByField) {

	  final boolean showAll = App.getInstance().prefs.getBoolean("defaultAllForestDetailsKey", false);
	  final String limit = !showAll ? "100" : null;

      String[] columns = new String[] { "ID", "NEV", "RET_ID", "AZOK", "TERULET",
        "CENTLAT", "CENTLON", "GEOM_TEXT", "FOLDTERULET_TIPUS" };
      List<AreaInfo> areaInfoList = new LinkedList<AreaInfo>();

      Cursor cursor = database.query("FOLDTERULET", columns, selection, selectionArgs, null, null, orderByField, limit);

      while (cursor.moveToNext()) {
        AreaInfo areaInfo = new AreaInfo();
        areaInfo.id = cursor.getInt(0);
        areaInfo.name = cursor.getString(1);
        areaInfo.retId = cursor.getString(2);
        areaInfo.azok = cursor.getString(3);
        areaInfo.area = cursor.getString(4);
        areaInfo.centLat = cursor.getDouble(5);
        areaInfo.centLon = cursor.getDouble(6);
        areaInfo.geomText = cursor.getString(7);
        areaInfo.foldteruletTipus = cursor.getString(8);
        areaInfoList.add(areaInfo);
      }
      cursor.close();

      return areaInfoList;
  }

  public static List<AreaInfo> findNearby(final SQLiteDatabase database,
      final Double centLat, final Double centLon) {

      // Bounding box around the point: 0.0045 degrees of latitude and 0.0060 of longitude on
      // either side. For 47.5, 19.0 the centroid must fall strictly between 47.4955 and 47.5045
      // and between 18.994 and 19.006.
      final Double centLatMin = centLat - 0.0045;
      final Double centLatMax = centLat + 0.0045;
      final Double centLonMin = centLon - 0.0060;
      final Double centLonMax = centLon + 0.0060;

      final String foldteruletTipus = App.getInstance().prefs.getString("selected_foldterulet", App.getAreaTypeName());
      final String selection = 
    		     "FOLDTERULET_TIPUS = ? AND CENTLAT > ? AND CENTLAT < ? AND CENTLON > ? AND CENTLON < ? ";
      final String[] selectionArgs = 
    		     new String[] {foldteruletTipus, centLatMin.toString(), centLatMax.toString(), centLonMin.toString(), centLonMax.toString()};
      final List<AreaInfo> list = 
        queryAreas(database, selection, selectionArgs, null);

      // Orders the list by the distances
      List<Double> distances = new LinkedList<Double>();
      // Areas are grouped by exact distance so that ties keep their query order. distances holds
      // each distinct value once, and after sorting the groups are joined nearest first.
      Map<Double, List<AreaInfo>> distanceWithAreas = new HashMap<Double, List<AreaInfo>>();
      for (AreaInfo areaInfo : list) {
          // Distance from the query point to each area's centroid, not to its boundary.
          final Double distance =
              GeoUtils.haversineDistance(
                  new GeoPoint(centLat, centLon), new GeoPoint(areaInfo.centLat, areaInfo.centLon));
          List<AreaInfo> tmp = distanceWithAreas.get(distance);
          if (tmp != null) {
              tmp.add(areaInfo);
          } else {
              distances.add(distance);
              tmp = new ArrayList<AreaInfo>();
              tmp.add(areaInfo);
              distanceWithAreas.put(distance, tmp);
          }
      }
      Collections.sort(distances);

      // Builds the sorted/ordered area list
      List<AreaInfo> orderedList = new LinkedList<AreaInfo>();
      for (Double distance : distances) {
          orderedList.addAll(distanceWithAreas.get(distance));
      }
      return orderedList;
  }

  /**
   * Finds the elements by the filtering parameters
   *
   * @param database     the database
   * @param filter       the filter name string
   * @param organisation the organisation type
   * @return Finds the elements by the filtering parameters
   */
  public static List<AreaInfo> findByFilters(final SQLiteDatabase database,
      final String filter, final String organisation) {
	  
    final String foldteruletTipus = App.getInstance().prefs.getString("selected_foldterulet", App.getAreaTypeName());
    String selection;
    String[] selectionArgs;
    // filter matches AZOK by prefix or NEV anywhere. organisation must appear between semicolons
    // in szervegys, so ";12;34;" matches organisation 34 but not 3. A null argument drops that
    // condition.
    if (filter != null && organisation != null) {
        selection = "FOLDTERULET_TIPUS = ? AND (AZOK LIKE ? OR NEV LIKE ? ) AND szervegys LIKE ?";
        selectionArgs = new String[]{foldteruletTipus, filter + "%", "%" + filter + "%", "%;" + organisation + ";%"};
    } else if (filter != null) {
        selection = "FOLDTERULET_TIPUS = ? AND (AZOK LIKE ? OR NEV LIKE ? )";
        selectionArgs = new String[]{foldteruletTipus, filter + "%", "%" + filter + "%"};
    } else if (organisation != null) {
        selection = "FOLDTERULET_TIPUS = ? AND szervegys LIKE ?";
        selectionArgs = new String[]{foldteruletTipus, "%;" + organisation + ";%"};
    } else {
        selection = "FOLDTERULET_TIPUS = ?";
        selectionArgs = new String[]{foldteruletTipus};
    }

    // Ordered by AZOK and limited like queryAreas, but goes through queryList, which fills only
    // five fields.
    return queryList(database, selection, selectionArgs, "AZOK");
  }

	/**
	 * Lighter list query for findByFilters that reads only ID, NEV, RET_ID, AZOK and TERULET, so
	 * centroid, geometry and type stay unset on the returned objects.
	 */
	private static List<AreaInfo> queryList(final SQLiteDatabase database,
			final String selection, final String[] selectionArgs, final String orderByField) {

        final boolean showAll = App.getInstance().prefs.getBoolean("defaultAllForestDetailsKey", false);
        final String limit = !showAll ? "100" : null;

		final String[] columns = new String[] { "ID", "NEV", "RET_ID", "AZOK", "TERULET" };
		final List<AreaInfo> areaInfoList = new LinkedList<AreaInfo>();

		final Cursor cursor =
			database.query("FOLDTERULET", columns, selection, selectionArgs, null, null, orderByField, limit);

		while (cursor.moveToNext()) {
			final AreaInfo areaInfo = new AreaInfo();
			areaInfo.id = cursor.getInt(0);
			areaInfo.name = cursor.getString(1);
			areaInfo.retId = cursor.getString(2);
			areaInfo.azok = cursor.getString(3);
			areaInfo.area = cursor.getString(4);
			areaInfoList.add(areaInfo);
		}
		cursor.close();
		return areaInfoList;
	}
	
	public static String getName(final SQLiteDatabase database,
			final String retId) {

			final String[] columns = new String[] { "NEV" };
			final String selection = "RET_ID = ?";
			final String[] selArgs = new String[] { retId };

			final Cursor cursor = database.query("FOLDTERULET", columns, selection, selArgs, null, null, null);
			// Returns an empty string, not null, when no row has this RET_ID.
			String name = "";
			if (cursor.moveToNext()) {
				name = cursor.getString(0);
			}
			cursor.close();
			return name;
	}
	
	/**
	 * Unlike findByFilters, this ignores the area type and the row limit, and keeps duplicate
	 * RET_IDs.
	 */
	public static List<String> findRetIdsByOrganisation(final SQLiteDatabase database,
			final String organisation) {
			List<String> retIds = new LinkedList<String>();
			final String[] selectionArgs = new String[]{"%;" + organisation + ";%"};
			final String selection = "szervegys LIKE ?";

			Cursor cursor = database.query("FOLDTERULET", new String[]{"RET_ID"}, selection, selectionArgs, null, null, null);
			while (cursor.moveToNext()) {
				final String retId = cursor.getString(0);
				retIds.add(retId);
				}
			cursor.close();
			return retIds;
	}
	
	public static void save(final SQLiteDatabase database,
		final AreaInfo areaInfo) {
	
		final ContentValues cv = new ContentValues();
		cv.put("AZOK", areaInfo.azok);
		cv.put("NEV", areaInfo.name);
		// TERULET is stored as text: the area formatted by AppUtils.formatTwoDecimals, followed by
		// " ha".
		cv.put("TERULET", AppUtils.formatTwoDecimals(areaInfo.area) + " ha");
		cv.put("KERULET", areaInfo.kerulet);
		cv.put("MINLAT", areaInfo.minLat);
		cv.put("MINLON", areaInfo.minLon);
		cv.put("MAXLAT", areaInfo.maxLat);
		cv.put("MAXLON", areaInfo.maxLon);
		cv.put("CENTLAT", areaInfo.centLat);
		cv.put("CENTLON", areaInfo.centLon);
		cv.put("CREATED_AT", areaInfo.createdAt);
		cv.put("RET_ID", areaInfo.retId);
		cv.put("GEOM_TEXT", areaInfo.geomText);
		cv.put("szervegys", areaInfo.szervegys);
		cv.put("DATA_SHEET", areaInfo.dataSheet);
		cv.put("FOLDTERULET_TIPUS", areaInfo.foldteruletTipus);
	
		// Always inserts a new row without checking for an existing RET_ID, so saving the same
		// area twice gives two rows, which getAllRetIds later collapses into one.
		database.insert("FOLDTERULET", null, cv);
	
	}
	

}

/*
 * Finds Poi records by coordinates or name, lists names from partial text, and gives a name's
 * GeoPoint.
 */
package hu.melrevel.map.interfaces.poi;

import java.util.List;

import org.osmdroid.util.GeoPoint;

public interface IPoiUtil {

    List<Poi> getPois(Double lat, Double lon);

    List<Poi> getPois(String name);

    List<String> getNames(String partNameToComplete);

    GeoPoint getCoordinate(String name);
}

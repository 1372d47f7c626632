/*
 * Contract for a converter that yields polygon rings and hole rings as point lists, plus an error
 * flag.
 */
package hu.melrevel.map.interfaces.vector;

import java.util.List;

import org.osmdroid.util.GeoPoint;

public interface IMultiPolygonConverter {
    List<List<GeoPoint>> getAllPolygonMultiList();

    List<List<GeoPoint>> getAllHoleMultiList();

    boolean isError();
}

/*
 * Extends the polygon contract with several outer rings and separate hole rings, set from point
 * lists or a data string; getters return ArrayList rings.
 */
package hu.melrevel.map.interfaces.vector;

import java.util.ArrayList;
import java.util.List;

import org.osmdroid.util.GeoPoint;

public interface IMultiPolygon extends IPolygon {
    List<ArrayList<GeoPoint>> getPolygons();

    void setPolygons(List<? extends List<GeoPoint>> polygons);

    List<ArrayList<GeoPoint>> getHoles();

    void setHoles(List<? extends List<GeoPoint>> holes);

    void setMultiPolygonData(String data);
}

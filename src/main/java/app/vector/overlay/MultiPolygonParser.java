/*
 * Parses multipolygon text once, at construction, into outer rings and hole rings of GeoPoints.
 * Holes from every polygon are pooled in one list, so the polygon each hole belongs to is not
 * recorded.
 */
package app.vector.overlay;

import hu.melrevel.map.interfaces.vector.IMultiPolygonConverter;

import java.util.LinkedList;
import java.util.List;

import org.osmdroid.util.GeoPoint;

public class MultiPolygonParser implements IMultiPolygonConverter {

    private boolean error = false;
    private List<List<GeoPoint>> holeRings;
    private List<List<GeoPoint>> polygonRings;

    public MultiPolygonParser(String data){
        parse(data);
    }

    private void parse(String data) {
        try {
            List<String> polys = new LinkedList<String>();
            List<String> holes = new LinkedList<String>();

            // strip the leading type prefix and the trailing brackets
            String body = data.substring(15, data.length()-3);

            // Polygons are separated by ')),((' and rings within a polygon by '),('. The first
            // ring is the outer one and the rest are holes. Example: the body '1 2,3 4),(5 6,7
            // 8)),((9 10,11 12' gives the polygons '1 2,3 4' and '9 10,11 12' and the single hole
            // '5 6,7 8'.
            String[] mpolys = body.split("\\)\\),\\(\\(");
            for (int i = 0; i < mpolys.length; i++){
                String[] prings = mpolys[i].split("\\),\\(");

                polys.add(prings[0]);
                for (int j = 1; j <prings.length; j++){
                    holes.add(prings[j]);
                }
            }


            holeRings = new LinkedList<List<GeoPoint>>();
            for (String hole : holes) {
                List<GeoPoint> geoPoints = new LinkedList<GeoPoint>();
                String[] coords = hole.split(",");
                for (int i = 0; i < coords.length; i++) {
                    String[] coord = coords[i].split(" ");
                    // Each coordinate is 'x y' separated by one space, with y as the latitude. A
                    // space after a comma leaves an empty first token, and the parse fails.
                    GeoPoint gp = new GeoPoint(new Double(coord[1]).doubleValue(), new Double(coord[0]).doubleValue());
                    geoPoints.add(gp);
                }
                holeRings.add(geoPoints);
            }

            polygonRings = new LinkedList<List<GeoPoint>>();
            for (String poly : polys) {
                List<GeoPoint> geoPoints = new LinkedList<GeoPoint>();
                String[] coords = poly.split(",");
                for (int i = 0; i < coords.length; i++) {
                    String[] coord = coords[i].split(" ");
                    GeoPoint gp = new GeoPoint(new Double(coord[1]).doubleValue(), new Double(coord[0]).doubleValue());
                    geoPoints.add(gp);
                }
                polygonRings.add(geoPoints);
            }

        }catch (Exception e){
            error = true;
        }
    }

    @Override
    public List<List<GeoPoint>> getAllHoleMultiList() {
        return holeRings;
    }


    @Override
    public List<List<GeoPoint>> getAllPolygonMultiList() {

        return polygonRings;
    }

    @Override
    public boolean isError() {
        return error;
    }
}

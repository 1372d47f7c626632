/*
 * Geometry helpers for osmdroid GeoPoints: proj4j conversion between EPSG:4326 degrees and
 * EPSG:23700 metres, compass labels, haversine lengths, a planar polygon area and a ray-crossing
 * point-in-polygon test. Before converting, each point passes through normalizePoint, which swaps
 * latitude and longitude when the values fall in a window that points to swapped axes. The polygon
 * test rejects points outside boundingBox through isInBounds, so both share the [minLat, maxLat,
 * minLon, maxLon] layout. Every method is static and works only on its arguments.
 */
package app.map.geo;

import org.locationtech.proj4j.CRSFactory;
import org.locationtech.proj4j.CoordinateTransform;
import org.locationtech.proj4j.CoordinateTransformFactory;
import org.locationtech.proj4j.ProjCoordinate;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.osmdroid.util.GeoPoint;

public class GeoUtils {

    /**
     * Both ends are inclusive, so a point on an edge of the box counts as inside.
     */
    public static boolean isInBounds(double[] bounds, double lat, double lon) {
        return bounds[0] <= lat && lat <= bounds[1] && bounds[2] <= lon && lon <= bounds[3];
    }

    public static double[] boundingBox(List<GeoPoint> points) {
        // With these seeds, an empty list yields min greater than max, so isInBounds then rejects
        // every point.
        double minLat = Integer.MAX_VALUE;
        double maxLat = Integer.MIN_VALUE;
        double minLon = Integer.MAX_VALUE;
        double maxLon = Integer.MIN_VALUE;

        for(int i = 0; i< points.size(); i++) {
            minLat = Math.min(minLat, points.get(i).getLatitude());
            minLon= Math.min(minLon, points.get(i).getLongitude());
            maxLat = Math.max(maxLat, points.get(i).getLatitude());
            maxLon = Math.max(maxLon, points.get(i).getLongitude());
        }

        return new double[] {minLat, maxLat, minLon, maxLon};
    }

    /**
     * Ensures that coordinates use the correct EPSG axis order
     * Only swaps coordinates when they are clearly in the wrong order
     *
     * @param crs the coordinate reference system
     * @param point the point to normalize
     * @return normalized point
     */
    public static GeoPoint normalizePoint(String crs, GeoPoint point) {

        Double lat = point.getLatitude();
        Double lon = point.getLongitude();

        // falls through: an unswapped EPSG:4326 point is also checked like an EPSG:23700 one
        switch (crs) {
            case "EPSG:4326":
            // For example, lat 19, lon 47 is swapped to lat 47, lon 19. An unswapped degree point
            // falls through to the 400000 test, which degrees never meet, so it is returned
            // unchanged.
            if (lon > 45 && lon < 49 && lat > 16 && lat < 23) {
                return swapCoordinates(point);
            }

            case "EPSG:23700":
                // For example, lat 650000, lon 240000 becomes lat 240000, lon 650000. Any other
                // pair is returned as given.
                if (lon < 400000 &&
                        lat > 400000) {
                    return swapCoordinates(point);
                }

            default:
                return point;
        }
    }
    /**
     *
     * Converts EPSG:23700 meters to EPSG:4326 degrees
     * + only swaps coordinates if they are clearly in the wrong order
     */
    public static GeoPoint toWgs84(GeoPoint p) {
        return transform("EPSG:23700", "EPSG:4326", normalizePoint("EPSG:23700", p));
    }

    public static GeoPoint transform(String sourceCrsString, String targetCrsString, GeoPoint sourceGeoPoint) {

        CoordinateTransformFactory ctf = new CoordinateTransformFactory();

        CRSFactory registry = new CRSFactory();

        var sourceCrs = registry.createFromName(sourceCrsString);
        var targetCrs = registry.createFromName(targetCrsString);

        CoordinateTransform trans = ctf.createTransform(sourceCrs, targetCrs);

        ProjCoordinate result = new ProjCoordinate();

        ProjCoordinate p = new ProjCoordinate();

        // proj4j holds longitude or easting in x and latitude or northing in y, so result.y
        // becomes the returned latitude.
        p.y = sourceGeoPoint.getLatitude();
        p.x = sourceGeoPoint.getLongitude();

        trans.transform(p, result);

        GeoPoint finalPoint = new GeoPoint(result.y, result.x);

        return finalPoint;
    }

    /**
     * Converts EPSG:4326 degrees to EPSG:23700 meters
     */
    public static GeoPoint fromWgs84(GeoPoint p) {
        return transform("EPSG:4326", "EPSG:23700", normalizePoint("EPSG:4326", p));
    }

    public static String bearingToCompass(double direction) {

        // Eight 45-degree sectors centred on 0, 45 … 315, each owning its upper boundary: 67.5
        // gives "ÉK" and 100 gives "K". Negative values and values over 337.5 give "É", so only
        // NaN reaches the empty string.
        if (direction <= 22.5 || direction > 337.5) {
            return "É";
        }
        if (direction <= 337.5 && direction > 292.5) {
            return  "ÉNY";
        }
        if (direction <= 292.5 && direction > 247.5) {
            return "NY";
        }
        if (direction <= 247.5 && direction > 202.5) {
            return  "DNY";
        }
        if (direction <= 202.5 && direction > 157.5) {
            return "D";
        }
        if (direction <= 157.5 && direction > 112.5) {
            return "DK";
        }
        if (direction <= 112.5 && direction > 67.5) {
            return "K" ;
        }
        if (direction <= 67.5 && direction > 22.5) {
            return  "ÉK";
        }

        return "";
    }

    public static double pathLength(List<GeoPoint> inputPoints) {
        double length = 0.0D;
        if (inputPoints.size()> 1) {
            GeoPoint lastPoint = inputPoints.get(0);
            for (int i = 1; i< inputPoints.size(); i++) {
                length = length + haversineDistance(lastPoint, inputPoints.get(i));
                lastPoint = inputPoints.get(i);
            }
        }
        return length;
    }

    public static double haversineDistance(GeoPoint p1, GeoPoint p2) {
        double dLat = Math.toRadians(p2.getLatitude() - p1.getLatitude());
        double dLon = Math.toRadians(p2.getLongitude() - p1.getLongitude());
        // a is the haversine of the central angle and c that angle in radians. For points one
        // degree of latitude apart, c ≈ 0.017453, giving about 111319.5 m.
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(p1.getLatitude())) * Math.cos(Math.toRadians(p2.getLatitude())) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        double c = 2 * Math.asin(Math.sqrt(a));
        return 6378137 * c; // use  earth radius in meter
    }

    /**
     * Calculates the area of a simple polygon defined by a list of geographic coordinates.
     *
     * @param vertices the list of {@link GeoPoint} objects representing the polygon vertices
     * @return the approximate area of the polygon in square meters (shoelace formula around the centroid)
     */
    public static double polygonArea(List<GeoPoint> vertices) {
        double area = 0d;
        List<GeoPoint> polyPoint = new LinkedList<>();
        polyPoint.addAll(vertices);
        if (polyPoint.size() > 0) {
            polyPoint.add(polyPoint.get(0));
        } else {
            // Returning here keeps centroid from dividing by zero.
            return area;
        }
        GeoPoint previousPoint = polyPoint.get(0);
        // The mean includes the repeated first vertex. Shifting by it leaves the shoelace sum
        // unchanged, but its latitude sets the cos scale for longitude.
        double[] center = centroid(polyPoint);
        double xCenter = center[0];
        double yCenter = center[1];


        for(int i=0; i< polyPoint.size(); i++)
        {
            var p1 = polyPoint.get(i);

            // Both axes become local metres. A degree of longitude is 111319.49 m times the cosine
            // of the centre latitude, and Math.toRadians(6378137) is the same 111319.49 m per
            // degree of latitude. At the equator, a square 0.001 degrees on a side has sides of
            // about 111.3 m and an area of about 12392 m².
            area +=
                    (previousPoint.getLongitude() - xCenter) * 111319.49079327358 * Math.cos(Math.PI * yCenter / 180)
                            * ((p1.getLatitude() - yCenter) * Math.toRadians(6378137))
                            - (previousPoint.getLatitude() - yCenter) * Math.toRadians(6378137)
                                * ((p1.getLongitude() - xCenter) * 111319.49079327358 * Math.cos(Math.PI * yCenter / 180));

            previousPoint = p1;
        }
        return Math.abs(area) * 0.5;
    }

    public static double closedPathLength(List<GeoPoint> vertices) {
        List<GeoPoint> polyPoint = new LinkedList<>();
        polyPoint.addAll(vertices);

        // A single point stays unclosed and gives 0. Two points A and B give A to B and back,
        // twice their distance.
        if (polyPoint.size() > 1) {
            polyPoint.add(polyPoint.get(0));
        }

        return pathLength(polyPoint);
    }

    public static GeoPoint createPoint(double lat, double lon) {
        // Only when both values exceed 200 is the pair read as EPSG:23700 metres and converted.
        if (lat > 200 && lon > 200) {
            return GeoUtils.toWgs84(new GeoPoint(lat, lon));
        } else {
            return new GeoPoint(lat, lon);
        }
    }

    public static boolean isProjectedCoordinate(Double lat, Double lon) {
        return lat > 200 && lon > 200;
    }

    private static GeoPoint swapCoordinates(GeoPoint p) {
        return new GeoPoint(p.getLongitude(), p.getLatitude());
    }

    public static boolean isInAnyRing(double xa, double ya, List<ArrayList<GeoPoint>> rings) {
        for (List<GeoPoint> ring : rings) {
            if (isPointInPolygon(xa, ya, ring)) {
                return true;
            }
        }
        return false;
    }

    public static double[] centroid(List<GeoPoint> points) {
        double averageX = 0d;
        double averageY = 0d;

        for(var p : points) {
            averageX += p.getLongitude();
            averageY += p.getLatitude();
        }

        // Returns the plain vertex mean, longitude first, which is the opposite of the lat-first
        // bounds. An empty list gives NaN.
        return new double[] {averageX/points.size(), averageY/points.size()};
    }

    public static boolean isPointInPolygon(double x, double y, List<GeoPoint> polygon) {

        boolean result = false;

        if (polygon.size() <=2) {
            return false;
        }
        // bounding box checking
        if (!isInBounds(boundingBox(polygon), x, y)) {
            return false;
        }

        // x is compared with latitudes and y with longitudes. Starting from the last vertex makes
        // the closing edge count without repeating the first vertex.
        double x1 = polygon.get(polygon.size()-1).getLatitude();
        double y1 = polygon.get(polygon.size()-1).getLongitude();

        for(int i = 0; i < polygon.size(); i++ ) {
            double x2 = polygon.get(i).getLatitude();
            double y2 = polygon.get(i).getLongitude();

            // Edges with equal y cannot cross a ray along x, and they would divide by zero below.
            if (y2 != y1) {
                double minX = x2 < x1 ? x2 : x1;
                double maxX = x2 < x1 ? x1 : x2;
                // edge end with the smaller y
                double yLow = y2 < y1 ? y2 : y1;
                double yHigh = y2 < y1 ? y1 : y2;
                double xLow = y2 < y1 ? x2 : x1;

                if (x < maxX && y >= yLow && y < yHigh) {
                    // The right side is the x offset of the edge at height y, measured from its
                    // lower end. The half-open y range counts a shared vertex once. For the square
                    // with lat and lon from 0 to 1 and the point (0.5, 0.5), only the edge at lat
                    // 1 toggles, giving true.
                    if (x < minX || x - xLow < (y - yLow) / (y1 - y2) * (x1 - x2)) {
                        result = !result;
                    }
                }
            }

            x1 = x2;
            y1 = y2;
        }
        return result;
    }
}

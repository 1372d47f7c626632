/*
 * Static geometry helpers for map code: a spherical great-circle distance in meters, scaling
 * degrees to integers by one million, polygon winding direction, and a latitude/longitude box
 * test. The box test reads its array in the same layout that getBoundsArray builds from a map
 * projection.
 */
package app.geo;

import java.util.Iterator;
import java.util.List;

import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.Projection;

public class CoordinateScaler {

    /**
     * Haversine formula on a sphere of radius R meters: dLat and dLng are differences in radians,
     * a is the squared half-chord, and 2·asin(√a) is the central angle.
     */
    public static double distanceMeters(GeoPoint p1, GeoPoint p2) {
        final double R = 6378137;
        final double dLat = Math.toRadians(p2.getLatitude() - p1.getLatitude());
        final double dLng = Math.toRadians(p2.getLongitude() - p1.getLongitude());
        final double a = Math.sin(dLat / 2.0) * Math.sin(dLat / 2.0) +
            Math.cos(Math.toRadians(p1.getLatitude())) * Math.cos(Math.toRadians(p2.getLatitude())) *
                Math.sin(dLng / 2.0) * Math.sin(dLng / 2.0);
        return 2.0 * Math.asin(Math.sqrt(a)) * R;
    }


     /**
      * The cast truncates toward zero, e.g. 1.5 gives 1500000 and -1.5 gives -1500000.
      */
     public static int toE6(double value) {
         return (int) (value * 1E6);
     }


    /**
     * Sums (x2−x1)(y2+y1)/2 over each edge, closing edge included, with longitude as x and
     * latitude as y; a positive sum means clockwise. E.g. lat/lon (0,0),(1,0),(1,1),(0,1) go
     * north, east, then south and sum to 1. Needs two or more points: an empty list throws from
     * next(), and one point leaves p2 null.
     */
    public static boolean isClockwise(List<GeoPoint> polygon) {
        final Iterator<GeoPoint> it = polygon.iterator();
        final GeoPoint first = it.next();
        GeoPoint p1 = first;
        GeoPoint p2 = null;
        double edgeSum = 0.0D;
        while (it.hasNext()) {
            p2 = it.next();
            edgeSum += (p2.getLongitude() - p1.getLongitude()) * (p2.getLatitude() + p1.getLatitude()) / 2.0D;
            p1 = p2;
        }
        // closing edge from the last point back to the first one
        edgeSum += (first.getLongitude() - p2.getLongitude()) * (first.getLatitude() + p2.getLatitude()) / 2.0D;
        return (edgeSum > 0);
    }


    /**
     * Inclusive on every edge; the array is [south, north, west, east], the order getBoundsArray
     * returns.
     */
    public static boolean containsPoint(double[] boundsLatLon, double latitude, double longitude) {
        return boundsLatLon[0] <= latitude && latitude <= boundsLatLon[1] && boundsLatLon[2] <= longitude && longitude <= boundsLatLon[3];
    }

    public static double[] getBoundsArray(Projection projection) {
        // Min and max keep each side right even if the two corners come with swapped values.
        final double south = Math.min(projection.getSouthWest().getLatitude(), projection.getNorthEast().getLatitude());
        final double west = Math.min(projection.getSouthWest().getLongitude(), projection.getNorthEast().getLongitude());
        final double north = Math.max(projection.getSouthWest().getLatitude(), projection.getNorthEast().getLatitude());
        final double east = Math.max(projection.getSouthWest().getLongitude(), projection.getNorthEast().getLongitude());
        return new double[]{south, north, west, east};
    }
}

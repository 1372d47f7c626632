/*
 * Splits a semicolon-separated message and builds a GeoPoint from its second and third fields.
 */
package app.util;

import org.osmdroid.util.GeoPoint;

public class GeoParser {
    public static GeoPoint parseGeoPoint(String message) {
        String[] elements = message.split(";");
        return new GeoPoint(
                Double.parseDouble(elements[1]),
                Double.parseDouble(elements[2])
        );
    }
}

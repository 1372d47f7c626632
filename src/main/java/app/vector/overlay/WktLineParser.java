/*
 * Turns a text of point lists into lists of GeoPoints; the constructor parses once, failures set a
 * flag, and callers check hasError before getLines.
 */
package app.vector.overlay;

import java.util.LinkedList;
import java.util.List;

import org.osmdroid.util.GeoPoint;

public class WktLineParser {
    private boolean parseFailed;
    private List<List<GeoPoint>> lines;

    public WktLineParser (String wkt) {
        parseFailed = false;
        parse(wkt);
    }

    private void parse(String wkt) {
        try {
            List<String> lineStrings;
            lineStrings = new LinkedList<>();
            // Drops the first 17 and last 2 characters, splits lines on the exact text "),(" and
            // points on commas; "10 20,30 40" gives (lat 20, lon 10) and (lat 40, lon 30), while
            // "10 20, 30 40" fails on the empty first field.
            String trimmed = wkt.substring(17, wkt.length() - 2);
            String[] lineParts = trimmed.split("\\),\\(");
            for (int i = 0; i < lineParts.length; i++) {
                lineStrings.add(lineParts[i]);
            }

            lines = new LinkedList<>();
            for (String lineString : lineStrings) {
                List<GeoPoint> line = new LinkedList<>();
                String[] pointStrings = lineString.split(",");

                for (int j = 0; j < pointStrings.length; j++) {
                    String[] xy = pointStrings[j].split(" ");
                    line.add(new GeoPoint(new Double(xy[1]), new Double(xy[0])));
                }
                lines.add(line);
            }
        } catch (Exception e) {
            parseFailed = true;
            return;
        }
    }
    public List<List<GeoPoint>> getLines() {
        return lines;
    }
    public boolean hasError() { return parseFailed; }
}

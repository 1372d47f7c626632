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
            String trimmed = wkt.substring(17, wkt.length() - 2);
            String[] split = trimmed.split("\\),\\(");
            for (int i = 0; i < split.length; i++) {
                lineStrings.add(split[i]);
            }

            lines = new LinkedList<>();
            for (String lineString : lineStrings) {
                List<GeoPoint> line = new LinkedList<>();
                String[] split2 = lineString.split(",");

                for (int j = 0; j < split2.length; j++) {
                    String[] split3 = split2[j].split(" ");
                    line.add(new GeoPoint(new Double(split3[1]), new Double(split3[0])));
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

/*
 * Parses point text into an osmdroid GeoPoint once, at construction, by dropping the first six
 * characters and the last one, then splitting the rest on spaces.
 */
package app.vector.overlay;

import org.osmdroid.util.GeoPoint;

public class GeoPointParser{

    private boolean error = false;
    private GeoPoint position;
    public GeoPointParser(String data){
        parse(data);
    }

    private void parse(String data) {
        try {
            // strip the leading type prefix and the trailing bracket
            String dataSub = data.substring(6,data.length()-1);
            String[] strings = dataSub.split(" ");

            // The second token is the latitude and the first is the longitude. Any failure sets
            // error and leaves position null.
            position = new GeoPoint(new Double(strings[1]).doubleValue(), new Double(strings[0]).doubleValue());

        }catch (Exception e){
            error = true;
        }
    }

    public GeoPoint getPosition(){
        return  position;
    }

    public boolean isError(){
        return  error;
    }

}

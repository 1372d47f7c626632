/*
 * Carries one route: id, name, date text, point list, details and a closed flag. The constructor
 * takes closed as an Integer and treats only 1 as closed, and getClosedValue converts the flag
 * back to 1 or 0.
 */
package app.map.model;

import java.util.List;

import org.osmdroid.util.GeoPoint;

public class RouteData {

    long id;
    boolean closed;
    String name;
    String details;
    List<GeoPoint> points;
    String date;

    public RouteData (long id, String name, String date, int state, List<GeoPoint> points, Integer closed, String details) {
        this.id = id;
        this.name = name;
        this.date = date;
        this.points = points;
        // Unboxing means a null closed value throws NullPointerException.
        this.closed = closed == 1;
        this.details = details;
    }

    public String getDate() {
        return date;
    }
    public String getDetails() {
        return details;
    }
    public long getId() {
        return id;
    }
    public String getName() {
        return name;
    }
    /**
     * Returns the list passed to the constructor itself, so changes made through it reach this
     * object.
     */
    public List<GeoPoint> getPoints() {
        return points;
    }

    public boolean isClosed() {
        return closed;
    }

    public int getClosedValue() {
        return closed ? 1 : 0;
    }

    public void setClosed(boolean closed) {
        this.closed = closed;
    }

    public void setDetails(String details) {
        this.details = details;
    }

    public void setName(String name) {
        this.name = name;
    }
}

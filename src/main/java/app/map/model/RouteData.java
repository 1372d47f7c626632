package app.map.model;

import java.util.List;

import org.osmdroid.util.GeoPoint;

public class RouteData {

    long id;
    boolean visited;
    String name;
    String kind;
    List<GeoPoint> points;
    String description;

    public RouteData (long id, String name, String description, int uploaded, List<GeoPoint> points, Integer visited, String kind) {
        this.id = id;
        this.name = name;
        this.description = description;
        this.points = points;
        this.visited = visited == 1;
        this.kind = kind;
    }

    public String getDescription() {
        return description;
    }
    public String getKind() {
        return kind;
    }
    public long getId() {
        return id;
    }
    public String getName() {
        return name;
    }
    public List<GeoPoint> getPoints() {
        return points;
    }

    public boolean isVisited() {
        return visited;
    }

    public int getVisitedValue() {
        return visited ? 1 : 0;
    }

    public void setVisited(boolean visited) {
        this.visited = visited;
    }

    public void setKind(String kind) {
        this.kind = kind;
    }

    public void setName(String name) {
        this.name = name;
    }
}

/*
 * Adds extra outer rings and hole rings to the single-ring polygon overlay, and traces all of them
 * into the one inherited path so that a single fill and a single stroke paint them together. The
 * inherited even-odd fill type leaves a region unfilled where it is covered an even number of
 * times, such as a hole inside a polygon. Rings are replaced as a whole through setPolygons,
 * setHoles or parsed text. The getters rebuild fresh GeoPoint lists from the stored coordinates.
 */
package app.vector.overlay;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

import hu.melrevel.map.interfaces.vector.IMultiPolygon;

import java.util.ArrayList;
import java.util.List;

import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.Projection;

/**
 * A polygon overlay that additionally draws a set of polygons and holes into the same path.
 */
public class MultiPolygonOverlay extends PolygonOverlay implements IMultiPolygon{


    private ArrayList<PolygonRing> holes;
    private ArrayList<PolygonRing> polygons;

    public MultiPolygonOverlay(Context ctx) {
        super(ctx);
        polygons = new ArrayList<PolygonRing>(0);
        holes = new ArrayList<PolygonRing>(0);
    }

    @Override

    public void draw(Canvas canvas, MapView mapView, boolean shadow) {

        if (shadow) {
            return;
        }

        // Uses the same zoom rule as PolygonOverlay: width 1, 2 and 3 at zoom 14, 15 and 16, then
        // 4 up to zoom 25. Any other zoom draws nothing and leaves the path untouched.
        switch (mapView.getZoomLevel())
        {
            case 14:
                strokePaint.setStrokeWidth(1);
                break;
            case 15:
                strokePaint.setStrokeWidth(2);
                break;
            case 16:
                strokePaint.setStrokeWidth(3);
                break;
            case 17:
                strokePaint.setStrokeWidth(4);
                break;
            case 18:
                strokePaint.setStrokeWidth(4);
                break;
            case 19:
                strokePaint.setStrokeWidth(4);
                break;
            case 20:
                strokePaint.setStrokeWidth(4);
                break;
            case 21:
                strokePaint.setStrokeWidth(4);
                break;
            case 22:
                strokePaint.setStrokeWidth(4);
                break;
            case 23:
                strokePaint.setStrokeWidth(4);
                break;
            case 24:
                strokePaint.setStrokeWidth(4);
                break;
            case 25:
                strokePaint.setStrokeWidth(4);
                break;
            default:
                return;
        }

        Projection pj = mapView.getProjection();
        // The path must be cleared before the rings append to it, or shapes from earlier frames
        // would pile up.
        path.rewind();

        // Each ring is a PolygonRing of this overlay, so buildPath appends into this overlay's
        // path. The inherited ring goes in first, then the holes, then the polygons.
        ring.buildPath(pj);

        for (PolygonRing h : holes){
            h.buildPath(pj);
        }
        for (PolygonRing p : polygons){
            p.buildPath(pj);
        }

        canvas.drawPath(path, fillPaint);
        canvas.drawPath(path, strokePaint);
    }

    @Override
    public List<ArrayList<GeoPoint>> getHoles() {
        // Each entry is a new list built from the stored coordinates, so editing it does not
        // change the overlay.
        ArrayList<ArrayList<GeoPoint>> pl = new ArrayList<ArrayList<GeoPoint>>(holes.size());
        for (PolygonRing h : holes){
            pl.add(h.getGeoPoints());
        }
        return pl;
    }

    @Override
    public List<ArrayList<GeoPoint>> getPolygons() {
        ArrayList<ArrayList<GeoPoint>> pl = new ArrayList<ArrayList<GeoPoint>>(polygons.size());
        for (PolygonRing h : polygons){
            pl.add(h.getGeoPoints());
        }
        return pl;
    }

    @Override
    public void setHoles(List<? extends List<GeoPoint>> holeList) {
        // Replaces every hole. Each new ring starts unprojected, so it is projected on its next
        // draw.
        holes = new ArrayList<PolygonRing>(holeList.size());
        for(List<GeoPoint> ph : holeList) {
            PolygonRing pr = new PolygonRing();
            pr.setGeoPoints(ph);
            holes.add(pr);
        }
    }

    @Override
    public void setMultiPolygonData(String data) {
        MultiPolygonParser mpp = new MultiPolygonParser(data);
        // On a parse error both lists keep their previous rings. The inherited single ring is not
        // touched in either case.
        if (mpp.isError() == false) {
            setHoles(mpp.getAllHoleMultiList());
            setPolygons(mpp.getAllPolygonMultiList());
        }
    }



    @Override
    public void setPolygons(List<? extends List<GeoPoint>> polygonList) {
        polygons = new ArrayList<PolygonRing>(polygonList.size());
        for(List<GeoPoint> ph : polygonList) {
            PolygonRing pr = new PolygonRing();
            pr.setGeoPoints(ph);
            polygons.add(pr);
        }
    }
}

/*
 * Draws one polyline on an osmdroid map, clipped to the visible area, and reacts to taps near it.
 * setPoints keeps the input in coords for getPoints and fills points with integer E6 values,
 * adding great-circle intermediate points when geodesic is set. projectNewPoints overwrites the
 * not yet projected tail of points in place with projected pixel values and advances
 * projectedCount; draw and hitTest call it first, then convert to screen pixels through the shared
 * tmpPoint objects. A tap that hits goes to tapListener if set, otherwise to handleTap.
 */
package app.vector.overlay;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.view.MotionEvent;

import app.geo.CoordinateScaler;

import hu.melrevel.map.interfaces.vector.ILine;

import java.util.ArrayList;
import java.util.List;

import org.osmdroid.util.BoundingBox;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.util.PointL;
import org.osmdroid.util.RectL;
import org.osmdroid.views.MapView;
import org.osmdroid.views.Projection;

public class PolylineOverlay extends VectorOverlayBase implements ILine {

    /**
     * When true, setPoints inserts great-circle points between input points 100 km or more apart.
     */
    protected boolean geodesic;
    /**
     * Input points as [latitude, longitude], without intermediate points; only getPoints reads it.
     */
    private double[][]coords;
    protected Paint paint;
    private final Path path = new Path();
    //number of points already projected:
    private int projectedCount;

    /** projected points. Managed in projectNewPoints() */
    private ArrayList<PointL> points;

    protected TapListener tapListener;

    /**
     * Projected-pixel bounds of the points walked since the last drawn vertex in draw.
     */
    private final RectL segmentBounds = new RectL();
    private final Point tmpPoint1 = new Point();
    private final Point tmpPoint2 = new Point();

    public PolylineOverlay (Context ctx){
        super(ctx);
        paint = new Paint();
        paint.setColor(Color.BLACK);
        paint.setStrokeWidth(2.0f);
        paint.setStyle(Paint.Style.STROKE);
        paint.setAntiAlias(true);

        resetPoints();
        this.coords = new double[0][2];
        this.geodesic = false;
    }

    private double pixelDistance(Point p1, Point p2) {
        final double dx = p1.x - p2.x;
        final double dy = p1.y - p2.y;
        return Math.sqrt(dx * dx + dy * dy);
    }

    /**
     * Dot product of (B−A) and (test−B); positive when test lies beyond B seen from A.
     */
    private double projectionDot(Point lineA, Point lineB, Point test) {
        return ((double) (lineB.x - lineA.x) * (test.x - lineB.x)
                + (double) (lineB.y - lineA.y) * (test.y - lineB.y));
    }

    /**
     * Calculates the (absolute) distance in pixels between a point and a line segment.
     * If it is near an extremeity, return the distance to this end-point.
     *
     * @param lineA  line segment starting point
     * @param lineB  line segment ending point
     * @param test   the point to test distance from
     * @param segment true for considering the line as a segment, false for a full line
     * @return the distance in pixels between 'test' and the line going from 'lineA' to 'lineB'.
     */
    private double pointToSegmentDistance(Point lineA, Point lineB, Point test, boolean segment) {
        final double segmentLength = pixelDistance(lineA, lineB);
        if (segmentLength == 0) { //if lineA == lineB
            return pixelDistance(lineA, test);
        }
        // Signed cross over length is the perpendicular distance to the infinite line; e.g.
        // A(0,0), B(10,0), test(4,-3) gives -30/10, and Math.abs makes it 3.
        double distanceToLine = cross(lineA, lineB, test) / segmentLength;
        if(segment) {
            final double dotA = projectionDot(lineA, lineB, test);
            final double dotB = projectionDot(lineB, lineA, test);
            // Beyond an end, the distance to that end is used instead: for test(15,3) dotA = 50 >
            // 0, giving √(25+9) ≈ 5.83 to B.
            if (dotA > 0) { distanceToLine = pixelDistance(lineB, test); }
            else if (dotB > 0) { distanceToLine = pixelDistance(lineA, test); }
        }
        return Math.abs(distanceToLine);
    }

    /**
     * z-component of (B−A)×(test−A), taken in double so the products cannot overflow int.
     */
    private double cross(Point lineA, Point lineB, Point test) {
        return (double) (lineB.x - lineA.x) * (test.y - lineA.y) - (lineB.y - lineA.y) * (double) (test.x - lineA.x);
    }


    @Override
    public void draw(Canvas canvas, MapView mapView, boolean shadow) {

        float calcwidth = 2;
        if (shadow) return;

        // Width by zoom: 14→1, 15→2, 16→3, 17 to 25→4; other zooms return without drawing. This
        // replaces any width from setStrokeWidth and also sets the tap tolerance used by
        // onSingleTapConfirmed.
        switch (mapView.getZoomLevel()) {
            case 14: {
                calcwidth = 1;
                break;
            }
            case 15: {
                calcwidth = 2;
                break;
            }
            case 16: {
                calcwidth = 3;
                break;
            }
            case 17: {
                calcwidth = 4;
                break;
            }
            case 18: {
                calcwidth = 4;
                break;
            }
            case 19: {
                calcwidth = 4;
                break;
            }
            case 20: {
                calcwidth = 4;
                break;
            }
            case 21: {
                calcwidth = 4;
                break;
            }
            case 22: {
                calcwidth = 4;
                break;
            }
            case 23: {
                calcwidth = 4;
                break;
            }
            case 24: {
                calcwidth = 4;
                break;
            }
            case 25: {
                calcwidth = 4;
                break;
            }
            default: return;
        }
        paint.setStrokeWidth(calcwidth);

        final int size = points.size();
        if (size < 2) return;

        final Projection pj = mapView.getProjection();

        // Projects any points added since the last pass before they are read as projected pixels.
        projectNewPoints(pj);

        //clip the rectangle:
        final BoundingBox bb = pj.getBoundingBox();
        // The visible box is turned into projected pixels, the same space the stored points are
        // in, so segments can be tested without converting every point to screen pixels.
        final PointL topleft = pj.toProjectedPixels(bb.getLatNorth(), bb.getLonWest(), null);
        final PointL bottomright = pj.toProjectedPixels(bb.getLatSouth(), bb.getLonEast(), null);
        final RectL clipRect = new RectL(topleft.x, topleft.y, bottomright.x, bottomright.y);
        //enlarge the clip rectangle for a rotated map:
        if (mapView.getMapOrientation() != 0) {
            // On a rotated map the rectangle becomes the bounds of itself turned by the map
            // orientation around its centre, so corners rotated into view are kept.
            RectL.getBounds(new RectL(clipRect), clipRect.centerX(), clipRect.centerY(), mapView.getMapOrientation(), clipRect);
        }

        //1. compute projected Path and draw it:
        path.rewind();
        Point lastPoint = null;
        PointL currentPoint = points.get(size - 1);

        //set bounding box of first (=last) point:
        segmentBounds.set(currentPoint.x, currentPoint.y, currentPoint.x, currentPoint.y);

        for (int i = size - 2; i >= 0; i--) {
            final PointL nextPoint = points.get(i);
            // The bounds cover every point since the last drawn vertex, so a run of skipped tiny
            // steps is still tested as one box.
            segmentBounds.union(nextPoint.x, nextPoint.y);
            if (RectL.intersects(clipRect, segmentBounds)) { //current segment is in the bounding rect
                // A null lastPoint means no contour is open, so this visible segment starts a new
                // one with moveTo.
                if (lastPoint == null) {
                    lastPoint = pj.toPixelsFromProjected(currentPoint, tmpPoint1);
                    path.moveTo(lastPoint.x, lastPoint.y);
                }
                //project(nextPoint):
                final Point projectedPoint = pj.toPixelsFromProjected(nextPoint, tmpPoint2);
                if (Math.abs(projectedPoint.x - lastPoint.x) + Math.abs(projectedPoint.y - lastPoint.y) > 1) { //skip points too close to the last drawn one
                    path.lineTo(projectedPoint.x, projectedPoint.y);
                    lastPoint.x = projectedPoint.x;
                    lastPoint.y = projectedPoint.y;
                    //2. reset bounding box:
                    segmentBounds.set(nextPoint.x, nextPoint.y, nextPoint.x, nextPoint.y);
                }
            } else { //no path drawing
                // Leaving the view breaks the path, so the next visible segment starts a new
                // contour instead of a line across the hidden part.
                lastPoint = null;
            }
            currentPoint = nextPoint;
        }
        canvas.drawPath(path, paint);
    }

    /**
     * projectedCount returns to 0 with the new list, or projectNewPoints would skip its first
     * points.
     */
    protected void resetPoints() {
        points = new ArrayList<>();
        projectedCount = 0;
    }

    protected void addPoint(final int latitudeE6, final int longitudeE6) {
        points.add(new PointL(latitudeE6, longitudeE6));
    }

    protected void addGeoPoint(final GeoPoint point) {
        addPoint(CoordinateScaler.toE6(point.getLatitude()), CoordinateScaler.toE6(point.getLongitude()));
    }

    @Override
    public List<GeoPoint> getPoints() {
        // Built from coords, so it returns the points given to setPoints, without geodesic
        // intermediate points, as new GeoPoint objects.
        final List<GeoPoint> points = new ArrayList<>(coords.length);
        for (int i = 0; i < coords.length; i++) {
            points.add(new GeoPoint(coords[i][0], coords[i][1]));
        }
        return points;
    }

    /**
     * Appends maxSplit points at fractions f = k/(maxSplit+1) along the great circle from p1 to
     * p2, e.g. f = 0.25, 0.5, 0.75 for maxSplit 3; maxSplit 0 adds none. p2 itself is not added
     * here.
     */
    protected void addIntermediatePoints(GeoPoint p1, GeoPoint p2, int maxSplit) {

        double lat1 = p1.getLatitude() * 0.01745329238474369;
        double lon1 = p1.getLongitude() * 0.01745329238474369;

        double lat2 = p2.getLatitude() * 0.01745329238474369;
        double lon2 = p2.getLongitude() * 0.01745329238474369;

        double d = Math.pow(Math.sin((lat1 - lat2) / 2), 2) + Math.cos(lat1) * Math.cos(lat2) * Math.pow(Math.sin((lon1 - lon2) / 2), 2);
        d = 2 * Math.asin(Math.sqrt(d));
        double finalBearing = Math.atan2(Math.sin(lon1 - lon2) * Math.cos(lat2), Math.cos(lat1) * Math.sin(lat2) - Math.sin(lat1) * Math.cos(lat2) * Math.cos(lon1 - lon2));
        finalBearing = finalBearing / -0.01745329238474369;
        int finalBearingSign = (finalBearing < 0) ? -1 : (finalBearing == 0) ? 0 : 1;
        for (int k = 1; k <= maxSplit; k++) {
            double f = 1.0 * k / (maxSplit + 1);
            // A and B weight the two end points' unit vectors; the weighted sum x, y and its z
            // part are turned back into latitude and longitude by atan2.
            double A = Math.sin((1 - f) * d) / Math.sin(d);
            double B = Math.sin(f * d) / Math.sin(d);
            double x = A * Math.cos(lat1) * Math.cos(lon1) + B * Math.cos(lat2) * Math.cos(lon2);
            double y = A * Math.cos(lat1) * Math.sin(lon1) + B * Math.cos(lat2) * Math.sin(lon2);
            double latN = Math.atan2(A * Math.sin(lat1) + B * Math.sin(lat2), Math.sqrt(Math.pow(x, 2) + Math.pow(y, 2)));
            double lonN = Math.atan2(y, x);
            latN = latN * 57.29577951f;
            lonN = lonN * 57.29577951f;
            addPoint((int) (latN * 1E6), (int) (lonN * 1E6));
        }
    }

    protected void projectNewPoints(Projection pj) {
        // Projection writes over the E6 values in the same PointL, so each index is projected
        // once; starting at projectedCount keeps earlier points from being converted again.
        for (int i = projectedCount, count = points.size(); i < count; i++) {
            final PointL projectedPoint = points.get(i);
            pj.toProjectedPixels(projectedPoint.x, projectedPoint.y, projectedPoint);
            projectedCount++;
        }
    }

    /**
     * Default tap action when no tapListener is set: opens the info window at the tap and consumes
     * the event.
     */
    protected boolean handleTap(PolylineOverlay overlay, MapView mapView, GeoPoint eventPos) {
        overlay.openInfoWindow(eventPos);
        return true;
    }

    /**
     * Tests consecutive point pairs in screen pixels and stops at the first whose distance to
     * tapPos is at most strokeWidth.
     */
    public boolean hitTest(final GeoPoint tapPos, final double strokeWidth, final MapView mapView) {
        final Projection pj = mapView.getProjection();

        boolean hit = false;
        projectNewPoints(pj);

        //Convert hit point
        Point h = pj.toPixels(tapPos, null);

        //check hit in each sement of the polyline until we found one that hitted the point
        for (int i = 0; i < projectedCount - 1 && !hit; i++) {
            if (i==0) {
                pj.toPixelsFromProjected(points.get(i), tmpPoint1);
            } else {
                tmpPoint1.set(tmpPoint2.x, tmpPoint2.y);
            }
            pj.toPixelsFromProjected(points.get(i+1), tmpPoint2);
            final double d = pointToSegmentDistance(tmpPoint1, tmpPoint2, h, true);
            hit = (d <= strokeWidth);
        }
        return hit;
    }

    /**
     * Set in tapListener to replace handleTap; called only for taps that hit the line while the
     * info window is enabled.
     */
    public interface TapListener  {
        /**
         * @return true if the tap is handled false otherwise (the event will propagate to other overlays)
         */
        boolean handleTap(PolylineOverlay overlay, MapView mapView, GeoPoint point);
    }

    /**
     * @return true if we found a polyline/polygon under the event point
     */
    @Override
    public boolean onSingleTapConfirmed(final MotionEvent event, final MapView mapView){
        final Projection pj = mapView.getProjection();
        final GeoPoint eventPos = (GeoPoint)pj.fromPixels((int)event.getX(), (int)event.getY());
        // Tolerance is the current paint width, which each draw resets by zoom.
        boolean touched = hitTest(eventPos, paint.getStrokeWidth(), mapView);
        // A hit with the info window disabled still returns true, so the tap is consumed without
        // action.
        if (touched && isEnabledInfoWindow()){
            if (tapListener == null) {
                return handleTap(this, mapView, eventPos);
            } else {
                return tapListener.handleTap(this, mapView, eventPos);
            }
        }
        return touched;
    }


    @Override
    public void openInfoWindow(GeoPoint geoPoint) {
        if (mInfoWindow == null) {
            return;
        }
        mInfoWindow.open(this, geoPoint, 0, 0);
    }

    @Override
    public void setColor(int color) {
        paint.setColor(color);
    }

    @Override
    public void setPoints(List<GeoPoint> gp) {
        resetPoints();

        final int pointsNum = gp.size();
        coords = new double[pointsNum][2];
        for (int i = 0; i < pointsNum; i++) {
            final GeoPoint point = gp.get(i);
            coords[i][0] = point.getLatitude();
            coords[i][1] = point.getLongitude();
            if (geodesic && i > 0) {
                GeoPoint previous = gp.get(i-1);
                // The cast applies to the distance before the integer division, so one
                // intermediate point is added per full 100000 m: 250 km gives 2, under 100 km
                // gives 0.
                int maxSplit = (int) previous.distanceToAsDouble(point) / 100000;
                addIntermediatePoints(previous, point, maxSplit);
            }
            // Added after the intermediate points, so the list runs previous, intermediates,
            // point.
            addGeoPoint(point);
        }
    }

    @Override
    public void setStrokeWidth(float value) {
        paint.setStrokeWidth(value);
    }
}

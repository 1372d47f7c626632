/*
 * Draws several independent polylines as one stroked Path on an osmdroid map and opens the info
 * window when a tap lands near any of them. setLines, or setMultiLineData through WktLineParser,
 * turns each point list into a LineSegment holding integer E6 points. On the first draw or hit
 * test each segment projects those points in place and marks itself projected, and later passes
 * only convert them to screen pixels. The inner segments write into the outer path and reuse the
 * outer tmpPoint1 and tmpPoint2, so draw and hitTest share that scratch state.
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

import hu.melrevel.map.interfaces.vector.IMultiLine;

import java.util.ArrayList;
import java.util.List;

import org.osmdroid.util.GeoPoint;
import org.osmdroid.util.PointL;
import org.osmdroid.views.MapView;
import org.osmdroid.views.Projection;

public class MultiLineOverlay extends VectorOverlayBase implements IMultiLine {

    protected List<LineSegment> segments;
    protected Paint paint;
    /**
     * Rebuilt from all segments on every draw and stroked with a single drawPath call.
     */
    protected final Path path = new Path();

    /**
     * Scratch points: in drawSegment tmpPoint1 holds the last drawn vertex; in hitTest the two
     * hold the ends of the pair being tested.
     */
    private final Point tmpPoint1 = new Point();
    private final Point tmpPoint2 = new Point();

    public MultiLineOverlay(final Context ctx) {
        super(ctx);
        paint = new Paint();
        paint.setColor(Color.BLACK);
        paint.setStrokeWidth(3.0f);
        paint.setStyle(Paint.Style.STROKE);
        paint.setAntiAlias(true);

        segments = new ArrayList<>();
        //see "Path.setFillType()", about the Alternate-Rule with use of backward path !
        path.setFillType(Path.FillType.EVEN_ODD);
    }

    private double pixelDistance(Point p1, Point p2) {
        final double dx = p1.x - p2.x;
        final double dy = p1.y - p2.y;
        return Math.sqrt(dx * dx + dy * dy);
    }

    /**
     * Dot product of (B−A) and (test−B); a positive value means test lies beyond B in the
     * direction from A to B.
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
        // Signed cross product over the segment length is the perpendicular distance to the
        // infinite line; e.g. A(0,0), B(10,0), test(15,3) gives 30/10 = 3.
        double distanceToLine = cross(lineA, lineB, test) / segmentLength;
        if(segment) {
            final double dotA = projectionDot(lineA, lineB, test);
            final double dotB = projectionDot(lineB, lineA, test);
            // Past an end, the distance to that end counts instead: in that example dotA = 10·5 =
            // 50 > 0, so the result becomes the distance to B, √(25+9) ≈ 5.83. dotB catches the
            // side beyond A.
            if (dotA > 0) { distanceToLine = pixelDistance(lineB, test); }
            else if (dotB > 0) { distanceToLine = pixelDistance(lineA, test); }
        }
        return Math.abs(distanceToLine);
    }

    /**
     * z-component of (B−A)×(test−A); the double casts keep the products from overflowing int.
     */
    private double cross(Point lineA, Point lineB, Point test) {
        return (double) (lineB.x - lineA.x) * (test.y - lineA.y) - (lineB.y - lineA.y) * (double) (test.x - lineA.x);
    }


    @Override
    public void draw(Canvas canvas, MapView mapView, boolean shadow) {

        float calcwidth = 2;
        if (shadow) return;

        // Zoom sets the width: 14→1, 15→2, 16→3, 17 to 25→4 pixels; any other zoom returns before
        // drawing, so nothing shows below 14 or above 25. The width set here replaces any value
        // given to setStrokeWidth.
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

        final Projection pj = mapView.getProjection();

        // rewind clears the previous frame's contours before each segment appends its own
        // moveTo/lineTo run.
        path.rewind();
        for (LineSegment segment : segments) {
            segment.drawSegment(pj);
        }

        canvas.drawPath(path, paint);
    }

    /**
     * Returns true as soon as any pair of consecutive points of any line lies within strokeWidth
     * screen pixels of tapPos, checking lines in list order.
     */
    public boolean hitTest(final GeoPoint tapPos, final double strokeWidth, final MapView mapView) {
        boolean hit = false;
        //Convert hit point
        final Projection pj = mapView.getProjection();
        final int size = segments.size();
        for (int j = 0; j < size && !hit; j++) {
            LineSegment segment = segments.get(j);
            // Projects the segment's points if not done yet and gives their count; lines with
            // fewer than two points skip the inner loop.
            int pointsCount = segment.projectPoints(pj);
            final Point h = pj.toPixels(tapPos, null);
            //check hit in each sement of the polyline until we found one that hitted the point
            for (int i = 0; i < pointsCount - 1 && !hit; i++) {
                if (i==0) {
                    pj.toPixelsFromProjected(segment.points.get(i), tmpPoint1);
                } else {
                    // The previous end point becomes the new start, so each point is converted to
                    // screen pixels once per line.
                    tmpPoint1.set(tmpPoint2.x, tmpPoint2.y);
                }
                pj.toPixelsFromProjected(segment.points.get(i+1), tmpPoint2);
                final double d = pointToSegmentDistance(tmpPoint1, tmpPoint2, h, true);
                hit = (d <= strokeWidth);
            }
        }
        return hit;
    }


    @Override
    public boolean onSingleTapConfirmed(final MotionEvent event, final MapView mapView) {
        // Without an info window the tap is not consumed and stays available to other overlays.
        if (mInfoWindow == null) {
            return false;
        }
        final Projection pj = mapView.getProjection();
        final GeoPoint eventPos = (GeoPoint)pj.fromPixels((int)event.getX(), (int)event.getY());
        // Tolerance is a fixed 8 pixels, not the current paint width.
        boolean touched = hitTest(eventPos, 8.0, mapView);
        if (touched) {
            mInfoWindow.open(this, eventPos, 0, 0);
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
    public void setStrokeWidth(float value) {
        paint.setStrokeWidth(value);
    }


    @Override
    public void setLines(List<? extends List<GeoPoint>> lines) {
        // Each inner list becomes one LineSegment; the new segments are unprojected, so the next
        // draw or hit test projects them.
        segments = new ArrayList<>(lines.size());
        for (List<GeoPoint> line : lines) {
            LineSegment segment = new LineSegment();
            segment.setCoordinates(line);
             segments.add(segment);
        }
    }

    @Override
    public void setMultiLineData(String data) {
        WktLineParser wktLineParser = new WktLineParser(data);
        // On a parse error the current lines stay as they were.
        if (!wktLineParser.hasError()) {
            setLines(wktLineParser.getLines());
        }
    }

    /**
     * One line of the overlay: coords keeps the input latitude and longitude, points holds the
     * same points as E6 integers (latitude in x, longitude in y) until projection overwrites them
     * with projected pixel values, and projected records that overwrite.
     */
    public class LineSegment {
        double[][] coords;
        ArrayList<PointL> points;
        boolean projected;

        LineSegment() {
            this.coords = new double[0][2];
            this.points = new ArrayList<>(0);
            this.projected = false;
        }

        /**
         * Replaces both arrays and clears projected, so the new E6 values get projected before
         * use.
         */
        void setCoordinates(List<GeoPoint> gp) {
            int i = 0;
            final int pointsNum = gp.size();
            coords = new double[pointsNum][2];
            points = new ArrayList<>(pointsNum);
            for (GeoPoint p : gp) {
                coords[i][0] = p.getLatitude();
                coords[i][1] = p.getLongitude();
                points.add(new PointL(CoordinateScaler.toE6(p.getLatitude()), CoordinateScaler.toE6(p.getLongitude())));
                i++;
            }
            projected = false;
        }

        /**
         * Projection reads and writes the same PointL, so the projected flag must keep it from
         * running twice: a second pass would read pixel values as E6 coordinates.
         */
        protected int projectPoints(Projection pj) {
            final int pointsCount = points.size();
            if (!projected) {
                for (int i = 0; i < pointsCount; i++) {
                    final PointL projectedPoint = points.get(i);
                    pj.toProjectedPixels(projectedPoint.x, projectedPoint.y, projectedPoint);
                }
                projected = true;
            }
            return pointsCount;
        }

        /**
         * Appends this line to the outer path; with fewer than two points nothing is added.
         */
        protected void drawSegment(Projection pj) {
            final int pointsCount = points.size();
            if (pointsCount < 2) {
                return;
            }

            int i;

            if (!projected) {
                for (i = 0; i < pointsCount; i++) {
                    final PointL projectedPoint = points.get(i);
                    pj.toProjectedPixels(projectedPoint.x, projectedPoint.y, projectedPoint);
                }
                projected = true;
            }

            for (i = 0; i < pointsCount; i++) {
                if (i == 0) { //set 1st point, but do not draw anything
                    Point firstPoint = pj.toPixelsFromProjected(points.get(i), tmpPoint1);
                    path.moveTo(firstPoint.x, firstPoint.y);
                }

                // On the first pass this converts the start point again, so the zero difference
                // adds no lineTo.
                final Point projectedPoint = pj.toPixelsFromProjected(points.get(i), tmpPoint2);
                // Manhattan distance: a step from (100,100) to (101,100) sums to 1 and is skipped,
                // one to (101,101) sums to 2 and is drawn; skipped steps still measure from the
                // last drawn vertex, so small steps add up.
                if (Math.abs(projectedPoint.x - tmpPoint1.x) + Math.abs(projectedPoint.y - tmpPoint1.y) > 1) { //skip points too close to the last drawn one
                    path.lineTo(projectedPoint.x, projectedPoint.y);
                    tmpPoint1.x = projectedPoint.x;
                    tmpPoint1.y = projectedPoint.y;
                }
            }
        }
    }
}

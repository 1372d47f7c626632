/*
 * Draws a closed ring of GeoPoints on an osmdroid map as one Android Path, filled with fillPaint
 * and outlined with strokePaint, and hit-tests taps against that same path. Each draw clears the
 * path and lets the inner PolygonRing append its screen points. The ring caches its projected
 * pixels until its points change. Subclasses append further rings into the shared path before it
 * is painted. The fill starts transparent, so only the outline shows until a fill colour is set.
 */
package app.vector.overlay;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.RectF;
import android.graphics.Region;
import android.view.MotionEvent;

import hu.melrevel.map.interfaces.vector.IPolygon;

import java.util.ArrayList;
import java.util.List;

import org.osmdroid.util.GeoPoint;
import org.osmdroid.util.PointL;
import org.osmdroid.views.MapView;
import org.osmdroid.views.Projection;

import app.geo.CoordinateScaler;

/**
 * A polygon overlay drawn with a fill paint and a zoom dependent stroke paint.
 */
public class PolygonOverlay extends VectorOverlayBase implements IPolygon{

    protected Paint fillPaint;
    protected Paint strokePaint;

    protected PolygonRing ring;


    public PolygonOverlay(Context ctx) {
        super(ctx);

        fillPaint = new Paint();
        fillPaint.setColor(Color.TRANSPARENT);
        fillPaint.setStyle(Paint.Style.FILL);

        strokePaint = new Paint();
        strokePaint.setColor(Color.BLACK);
        strokePaint.setStrokeWidth(3);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setAntiAlias(true);

        ring = new PolygonRing();

        // Field initializers run before this constructor body even though path is declared further
        // down, so path already exists here. Even-odd filling is what lets inner rings show as
        // holes.
        path.setFillType(Path.FillType.EVEN_ODD);


    }

    @Override
    public boolean contains(final MotionEvent event) {

        // path holds the screen shape from the most recent draw. A tap before any draw, or when no
        // ring was drawn, misses.
        if (path.isEmpty()) {
            return false;
        }
        RectF rectF = new RectF();
        path.computeBounds(rectF, true);

        Region region = new Region();
        // Region.setPath needs a clip region; here it is the path's bounds truncated to whole
        // pixels.
        region.setPath(path, new Region((int) rectF.left, (int)rectF.top, (int) rectF.right, (int)rectF.bottom));
        return region.contains((int) event.getX(), (int) event.getY());
    }

    /**
     * Scratch points shared by every ring of this overlay inside buildPath.
     */
    private final Point scratch = new Point();
    private final Point scratch2 = new Point();
    protected final Path path = new Path();

    @Override
    public void draw(Canvas canvas, MapView mapView, boolean shadow) {

        if (shadow) {
            return;
        }

        // The zoom level picks the outline width, for example 2 px at zoom 15. Below 14 or above
        // 25 nothing is drawn and the path keeps its previous shape.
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

        path.rewind();

        //draw to path
        ring.buildPath(pj);

        canvas.drawPath(path, fillPaint);
        canvas.drawPath(path, strokePaint);
    }

    @Override
    public List<GeoPoint> getPoints()
    {
        // Returns new GeoPoints built from the stored coordinates, not the list that was passed to
        // setPoints.
        return ring.getGeoPoints();
    }

    @Override
    public boolean isVisible() {
        return isEnabled();
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e, MapView mapView) {

        if (mInfoWindow == null) {
            return false;
        }

        if (contains(e)) {

            if (isEnabledInfoWindow()){

                GeoPoint gPt = (GeoPoint) mapView.getProjection().fromPixels((int) e.getX(), (int) e.getY());
                mInfoWindow.open(this, gPt, 0, 0);
            }

            return true;
        }

        return false;
    }

    @Override
    public void setFillColor(final int col){
        fillPaint.setColor(col);
        // Replaces the colour's own alpha with 80 out of 255.
        fillPaint.setAlpha(80);
    }
    @Override
    public void setFillColor(final int col, final int alpha){
        fillPaint.setColor(col);
        fillPaint.setAlpha(alpha);
    }

    @Override
    public void setPoints(List<GeoPoint> pointList){
        ring.setGeoPoints(pointList);
    }

    @Override
    public void setStrokeColor(final int col){
        strokePaint.setColor(col);
    }

    @Override
    public void setStrokeWidth(final float width){
        strokePaint.setStrokeWidth(width);
    }

    @Override
    public void setVisible(final boolean flag){
        setEnabled(flag);
    }

    public class PolygonRing {

        double[][] coordinates = new double[0][2]; //[idx][0->lat, 1->lon]
        /**
         * Holds scaled E6 values at first; the first buildPath overwrites them in place with
         * projected pixels.
         */
        ArrayList<PointL> projectedPoints = new ArrayList<PointL>(0);//projected pixel points
        /**
         * Set by buildPath once projectedPoints hold projected pixels, and cleared when the points
         * are replaced.
         */
        boolean projected = false;

        PolygonRing(){
        }

        ArrayList<GeoPoint> getGeoPoints(){
            int len = coordinates.length;
            ArrayList<GeoPoint> geoPoints = new ArrayList<GeoPoint>(len);
            for (int i = 0; i < len; i++){
                geoPoints.add(new GeoPoint(coordinates[i][0], coordinates[i][1]));
            }
            return geoPoints;
        }

        void setGeoPoints(List<GeoPoint> geoPoints){
            int len = geoPoints.size();
            coordinates = new double[len][2];

            projectedPoints = new ArrayList<PointL>(len);

            int i = 0;
            for (GeoPoint gp : geoPoints){
                coordinates[i][0] = gp.getLatitude();
                coordinates[i][1] = gp.getLongitude();

                // x holds the latitude and y the longitude, both from CoordinateScaler.toE6, which
                // is the order toProjectedPixels reads them in.
                PointL pt = new PointL(CoordinateScaler.toE6(gp.getLatitude()), CoordinateScaler.toE6(gp.getLongitude()));
                projectedPoints.add(pt);

                ++i;
            }

            projected = false;
        }

        protected void buildPath(Projection pj){
            int len = projectedPoints.size();

            // Fewer than two points add nothing to the path.
            if (len < 2){
                return;
            }

            // Projection happens once per point set. Later draws only convert the cached values to
            // screen pixels for the current view.
            if (projected == false){
                for (int i = 0; i < len; i++){
                    PointL pp = projectedPoints.get(i);
                    pj.toProjectedPixels(pp.x, pp.y, pp);
                }
                projected = true;
            }

            Point p1 = pj.toPixelsFromProjected(projectedPoints.get(0), scratch);
            path.moveTo(p1.x, p1.y);

            // Starting at index 0 is harmless: that point equals p1 and is skipped as too close.
            for (int i = 0; i < len; i++) {

                Point p2 = pj.toPixelsFromProjected(projectedPoints.get(i), scratch2);

                // skip this point, too close to previous point
                if (Math.abs(p2.x - p1.x) + Math.abs(p2.y - p1.y) > 1) {
                    // A point is kept only when its Manhattan distance to the last kept point
                    // exceeds 1 px. From (10,10), a point at (11,10) is skipped and one at (11,11)
                    // is drawn.
                    path.lineTo(p2.x, p2.y);
                    // p1 is the shared scratch point, so it is updated by value to track the last
                    // kept point.
                    p1.x = p2.x;
                    p1.y = p2.y;
                }
            }

            // close() joins the last kept point back to the first.
            path.close();
        }
    }
}

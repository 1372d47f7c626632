/*
 * Loads one shapefile by name and shows its geometries on an osmdroid map as line, marker or
 * polygon overlays. The constructor loads the file, then posts a first refresh to the map's
 * thread. Afterwards refresh is called again from outside, and each call adds overlays for
 * geometries that came into view and removes those that left, tracking them in the overlays map.
 * Nothing is drawn outside zoom levels 14 to 25. disable clears the overlays and blocks refreshes
 * until enable is called, and the colour setters reach only overlays created later.
 */
package app.shape;

import a.a.c.a.b_2;
import a.a.c.a.c_2;
import a.a.c.a.d_2;

import android.content.Context;

import androidx.core.content.res.ResourcesCompat;

import app.res.ResourceIds;
import app.geo.CoordinateScaler;
import app.geo.FileUtils;
import app.vector.overlay.VectorInfoWindow;
import app.vector.overlay.MarkerOverlay;
import app.vector.overlay.MultiLineOverlay;
import app.vector.overlay.MultiPolygonOverlay;
import app.vector.overlay.VectorOverlayBase;

import hu.melrevel.map.interfaces.shape.IShapeProcessor;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;

/**
 * ShapeRenderer takes and handles a single *.shp file that will be presented on the map
 */
public class ShapeRenderer implements IShapeProcessor {

    /**
     * Null when no file was found or loading threw.
     */
    private a.b.a_2 shapeFile;
    /**
     * Overlays currently on the map, keyed by each geometry's e() value. refresh therefore adds
     * each one at most once and can find it again to remove it.
     */
    private Map<Integer, VectorOverlayBase> overlays;
    /**
     * Line colour for polylines, tint for markers and fill for polygons. 0 skips the setColor and
     * setFillColor calls on markers and polygons.
     */
    private int fillColor;
    private int strokeColor;
    private int fillAlpha;

    /**
     * Layout id handed to every VectorInfoWindow this renderer creates.
     */
    private int infoLayout;
    private Context context;
    /**
     * True only when shapeFile loaded. refresh returns at once otherwise.
     */
    private boolean initialized = false;
    /**
     * Cleared by disable and set by enable. refresh does nothing while it is false.
     */
    private boolean enabled = true;

    public ShapeRenderer(MapView mapView, Context context, String dataDir, String filename, int fillColor, int strokeColor, int infoLayout, int fillAlpha){
        this.context = context;
        this.fillColor = fillColor;
        this.fillAlpha = fillAlpha;
        this.strokeColor = strokeColor;

        this.infoLayout = infoLayout;

        // Any load exception is swallowed rather than passed to the caller, so construction always
        // finishes.
        try{
            loadShapeFile(dataDir, filename);
        } catch (Exception e) {
            shapeFile = null;
            e.printStackTrace();
        }

        // Created before the posted refresh runs, since refresh reads and fills it.
        overlays = new LinkedHashMap<>();
        // a missing or unreadable file leaves the renderer uninitialized, so refresh draws nothing
        initialized = shapeFile != null;

        // built on a background task: the overlays are added on the map's own thread
        mapView.post(new Runnable() {
            @Override
            public void run() {
                refresh(mapView);
            }
        });
    }

    /**
     * Loads the shp file into memory
     * @throws Exception
     */
    private void loadShapeFile(String dataDir, String filename) throws Exception {
        // When findExternalStorage returns null, nothing is loaded and shapeFile keeps its null
        // default.
        String shapeDir = FileUtils.findExternalStorage(dataDir, filename + ".shp");

        if (shapeDir != null) {
            this.shapeFile = new a.b.a_2(shapeDir, filename);
            this.shapeFile.b();
            a.a.d.a_2.g = false;
            this.shapeFile.b();
            a.a.d.a_2.i = false;
            this.shapeFile.b();
            a.a.d.a_2.h = false;
            this.shapeFile.d();
            a.a.c.b_2.f = false;
            this.shapeFile.d();
            a.a.c.b_2.h = false;
            this.shapeFile.d();
            a.a.c.b_2.g = false;
            this.shapeFile.c();
            a.a.a.b_2.m = false;
            this.shapeFile.c();
            a.a.a.b_2.o = false;
            this.shapeFile.c();
            a.a.a.b_2.n = false;
            this.shapeFile.a();
        }
    }

    // clear all overlays
    private void clearOverlays(MapView mapView){
        // Removes every tracked overlay from the map's list, then starts an empty map. Later
        // refreshes in range therefore rebuild everything in view.
        for(int i : overlays.keySet()){
            mapView.getOverlays().remove(overlays.get(i));
        }
        overlays = new LinkedHashMap<>();
    }

    @Override
    public void disable(MapView mapView){
        // Overlays stay off the map until enable is called and a later refresh adds back those in
        // view.
        this.enabled = false;
        clearOverlays(mapView);
    }

    @Override
    public void enable(){
        // Only the flag changes. Overlays return on the next refresh, not here.
        this.enabled = true;
    }

    @Override
    public int getFillColor(){
        return fillColor;
    }

    @Override
    public int getStrokeColor(){
        return strokeColor;
    }

    /**
     * Refreshes (removes or adds) the overlays within the mapView based on shapeFile and styling properties
     */
    @Override
    public void refresh(MapView mapView) {

        // This check also keeps a null shapeFile from reaching the code below, which uses it on
        // every path.
        if (!initialized || !enabled){
            return;
        }

        // getZoomLevel gives a whole level. 14 through 25 draw, and any other level falls to
        // default, which clears everything. For example, at zoom 13 all overlays go, and zooming
        // back to 14 rebuilds those in view.
        switch (mapView.getZoomLevel()) {
            case 14:
            case 15:
            case 16:
            case 17:
            case 18:
            case 19:
            case 20:
            case 21:
            case 22:
            case 23:
            case 24:
            case 25:
                final double[] mapViewBB = CoordinateScaler.getBoundsArray(mapView.getProjection());
                // The file's f() entries are taken in this order so that indices 0/1 and 2/3 pair
                // with the same indices of mapViewBB in the overlap test. Example on one axis: a
                // view of 0..10 and a file of 5..20 pass, since 5 <= 10 and 0 <= 20.
                final double[] shapeBB = new double[]{shapeFile.f()[1][0], shapeFile.f()[1][1], shapeFile.f()[0][0], shapeFile.f()[0][1]};

                // Each case steps i over c().c() and takes the geometry at the same index from
                // d().d(). Index i thus also picks the title values for that geometry.
                switch (shapeFile.e()) {
                    case PolyLine:
                        c_2 line;
                        for (int i = 0; i < shapeFile.c().c().length; i++) {
                            line = (c_2) shapeFile.d().d().get(i);

                            // the file's box and the view overlap (either may hold the other whole)
                            boolean visible = shapeBB[0] <= mapViewBB[1] && mapViewBB[0] <= shapeBB[1] && shapeBB[2] <= mapViewBB[3] && mapViewBB[2] <= shapeBB[3];


                            if (visible) {
                                boolean allow = false;

                                // A line is shown when at least one of its g() pairs lies in the
                                // view. Pairs are read index 1 then index 0, the same order the
                                // GeoPoints below use for latitude and longitude.
                                for (int j = 0; j < line.g().length; j++) {
                                    if (CoordinateScaler.containsPoint(mapViewBB, line.g()[j][1], line.g()[j][0])) {
                                        allow = true;
                                        break;
                                    }
                                }

                                if (allow) {
                                    // Only untracked geometries are built, so a colour changed
                                    // later never reaches an overlay already on the map.
                                    if (!overlays.containsKey(line.e())) {
                                        List<List<GeoPoint>> lines = new ArrayList<>();
                                        double[][][] coords = line.h();


                                        // Each of the f() parts becomes its own point list.
                                        // Example: a pair {19.0, 47.5} becomes GeoPoint(47.5,
                                        // 19.0), with latitude 47.5.
                                        for (int j = 0; j < line.f(); j++) {
                                            List<GeoPoint> pl = new ArrayList<>();
                                            double[][] pointSet = coords[j];

                                            for (int k = 0; k < pointSet.length; k++) {
                                                double[] c = pointSet[k];
                                                pl.add(new GeoPoint(c[1], c[0]));
                                            }
                                            lines.add(pl);
                                        }
                                        MultiLineOverlay vol = new MultiLineOverlay(context);
                                        vol.setLines(lines);
                                        // Polylines take fillColor as their line colour.
                                        // strokeColor is not used for them.
                                        vol.setColor(fillColor);

                                        vol.setInfoWindow(new VectorInfoWindow(infoLayout, mapView));

                                        // Title text is one "label: value" line per j up to
                                        // g().length. Labels come from c().d()[j].b() and values
                                        // from entry i of c().c().
                                        StringBuffer data = new StringBuffer();
                                        for (int j = 0; j < shapeFile.g().length; j++) {
                                            data.append(shapeFile.c().d()[j].b() + ": ");
                                            data.append(shapeFile.c().c()[i][j]);
                                            data.append("\n");
                                        }

                                        vol.setTitle(data.toString());


                                        // Added to the map and to overlays together, so
                                        // clearOverlays and the removal branch can both find it.
                                        mapView.getOverlays().add(vol);
                                        overlays.put(line.e(), vol);
                                    }
                                } else {
                                    // A tracked line with no point left in view is taken off the
                                    // map and out of overlays, so it is rebuilt if it comes back
                                    // into view.
                                    if (overlays.containsKey(line.e())) {
                                        mapView.getOverlays().remove(overlays.get(line.e()));
                                        overlays.remove(line.e());
                                    }
                                }
                            } else {
                                return;
                            }
                        }

                        break;
                    case Point:
                        b_2 point;
                        for (int i = 0; i < shapeFile.c().c().length; i++) {
                            point = (b_2) shapeFile.d().d().get(i);

                            // A point has a single position, so there is no box test. It is shown
                            // exactly while that position lies inside the view.
                            boolean allow = CoordinateScaler.containsPoint(mapViewBB, point.f()[1], point.f()[0]);

                            if (allow) {
                                if (!overlays.containsKey(point.e())) {

                                    double[] coords = point.f();
                                    MarkerOverlay vp = new MarkerOverlay(mapView);
                                    vp.setPosition(new GeoPoint(coords[1], coords[0]));
                                    // Every marker uses the same SHAPE_POINT drawable, tinted
                                    // below when fillColor is non-zero.
                                    vp.setIcon(ResourcesCompat.getDrawable(context.getResources(), ResourceIds.SHAPE_POINT, null));

                                    if (fillColor != 0) {
                                        vp.setColor(fillColor);
                                    }

                                    vp.setInfoWindow(new VectorInfoWindow(infoLayout, mapView));

                                    StringBuffer data = new StringBuffer();
                                    for(int j = 0; j < shapeFile.g().length; j++){
                                        data.append(shapeFile.c().d()[j].b() + ": ");
                                        data.append(shapeFile.c().c()[i][j]);
                                        data.append("\n");
                                    }

                                    vp.setTitle(data.toString());

                                    mapView.getOverlays().add(vp);
                                    overlays.put(point.e(), vp);
                                }
                            } else {
                                if (overlays.containsKey(point.e())) {
                                    mapView.getOverlays().remove(overlays.get(point.e()));
                                    overlays.remove(point.e());
                                }
                            }
                        }

                        break;
                    case Polygon:
                        d_2 poly;
                        for (int i = 0; i < shapeFile.c().c().length; i++) {
                            poly = (d_2) shapeFile.d().d().get(i);

                            // the file's box and the view overlap (either may hold the other whole)
                            boolean visible = shapeBB[0] <= mapViewBB[1] && mapViewBB[0] <= shapeBB[1] && shapeBB[2] <= mapViewBB[3] && mapViewBB[2] <= shapeBB[3];

                            if (visible) {
                                boolean allow = false;

                                // Same rule as for lines: one vertex inside the view is enough to
                                // show the whole polygon.
                                for (int j = 0; j < poly.g().length; j++) {
                                    if (CoordinateScaler.containsPoint(mapViewBB, poly.g()[j][1], poly.g()[j][0])) {
                                        allow = true;
                                        break;
                                    }
                                }

                                if (allow) {
                                    if (!overlays.containsKey(poly.e())) {
                                        List<List<GeoPoint>> holes = new LinkedList<>();
                                        List<List<GeoPoint>> polys = new LinkedList<>();
                                        double[][][] coords = poly.h();

                                        for (int j = 0; j < poly.f(); j++) {
                                            List<GeoPoint> pl = new LinkedList<>();
                                            double[][] pointSet = coords[j];

                                            for (int k = 0; k < pointSet.length; k++) {
                                                double[] c = pointSet[k];
                                                pl.add(new GeoPoint(c[1], c[0]));
                                            }

                                            // Rings for which isClockwise is true become outer
                                            // polygons, and the rest become holes. All holes go to
                                            // the overlay together, not tied to any particular
                                            // outer ring.
                                            if (CoordinateScaler.isClockwise(pl)) {
                                                polys.add(pl);
                                            } else {
                                                holes.add(pl);
                                            }
                                        }

                                        MultiPolygonOverlay vpl = new MultiPolygonOverlay(context);
                                        vpl.setPolygons(polys);


                                        vpl.setHoles(holes);
                                        // The outline uses strokeColor, and the inside uses
                                        // fillColor with fillAlpha. A fillColor of 0 leaves the
                                        // fill call out.
                                        vpl.setStrokeColor(strokeColor);

                                        if (fillColor != 0) {
                                            vpl.setFillColor(fillColor, fillAlpha);
                                        }

                                        vpl.setInfoWindow(new VectorInfoWindow(infoLayout, mapView));

                                        StringBuffer data = new StringBuffer();
                                        for(int j = 0; j < shapeFile.g().length; j++){
                                            data.append(shapeFile.c().d()[j].b() + ": ");
                                            data.append(shapeFile.c().c()[i][j]);
                                            data.append("\n");
                                        }

                                        vpl.setTitle(data.toString());


                                        mapView.getOverlays().add(vpl);
                                        overlays.put(poly.e(), vpl);
                                    }
                                } else {
                                    if (overlays.containsKey(poly.e())) {
                                        mapView.getOverlays().remove(overlays.get(poly.e()));
                                        overlays.remove(poly.e());
                                    }
                                }
                            } else {
                                return;
                            }
                        }

                        break;
                }
                break;
            default:
                // Clearing also empties the tracking map, so a later refresh back in range
                // rebuilds every overlay in view.
                clearOverlays(mapView);
                break;
        }

    }

    @Override
    public  void setFillColor(int fillColor){
        // Only the field changes. Overlays already on the map keep the colour they were built
        // with.
        this.fillColor = fillColor;
    }

    @Override
    public void setStrokeColor(int strokeColor){
        // Only polygons built after this call use the new outline colour.
        this.strokeColor = strokeColor;
    }

}

/*
 * Shows a single stored area on the map. onCreate loads the record for placeId, titles the action
 * bar with its name, centers on the record's centroid and adds one red overlay built from its
 * geometry text. The overlay field is later reused by reloadOverlays to re-enable its info window.
 * The default-position button re-centers on the item rather than on the user.
 */
package hu.melrevel.android.app.map;

import android.location.Location;
import android.os.Bundle;
import android.view.View;

import androidx.core.content.res.ResourcesCompat;

import hu.melrevel.android.app.model.AreaInfo;
import hu.melrevel.android.app.database.DbHelper;
import hu.melrevel.map.interfaces.Factory;
import hu.melrevel.map.interfaces.vector.IMultiLine;
import hu.melrevel.map.interfaces.vector.IMultiPolygon;
import hu.melrevel.map.interfaces.vector.IPoint;
import hu.melrevel.map.interfaces.vector.IVectorOverlay;
import hu.melrevel.teri.R;

import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapController;
import org.osmdroid.views.overlay.Overlay;

public class ForestDetailsMapActivity extends MapBaseActivity {

    private AreaInfo item;
    private IVectorOverlay overlay;

    private void centerOnItem() {
        ((MapController) mapView.getController()).setCenter(new GeoPoint(item.centLat, item.centLon));
    }

    private void addItemOverlay() {
        boolean didAddOverlay = false;
        // The branch comes from the item's foldteruletTipus via AreaType, so an unknown type
        // string throws here; both current AreaType constants map to POLYGON.
        switch (AreaType.valueOf(item.foldteruletTipus).getGeometryType()) {
            case POINT:
                overlay = Factory.getPoint(mapView);
                ((IPoint) overlay).setIcon(ResourcesCompat.getDrawable(getResources(), R.drawable.breakpoint_marker, null));
                ((IPoint) overlay).setColor(0xffcc0000);
                ((IPoint) overlay).setPointData(item.geomText);
                didAddOverlay = true;
                break;
            case LINE:
                overlay = Factory.getMultiLine(this);
                ((IMultiLine) overlay).setColor(0xffcc0000);
                ((IMultiLine) overlay).setStrokeWidth(1);
                ((IMultiLine) overlay).setMultiLineData(item.geomText);
                didAddOverlay = true;
                break;
            case POLYGON:
                overlay = Factory.getMultiPolygon(this);
                ((IMultiPolygon) overlay).setStrokeColor(0xffcc0000);
                ((IMultiPolygon) overlay).setStrokeWidth(1);
                ((IMultiPolygon) overlay).setMultiPolygonData(item.geomText);
                didAddOverlay = true;
                break;
            default:
                break;
        }
        // The info window, title and details button are attached only when a shape was built,
        // because bindDetailsButton needs the info window set just before it.
        if (didAddOverlay) {
            overlay.setInfoWindow(Factory.getInfoWindow(R.layout.bubble, mapView));

            overlay.setTitle(buildBubbleText(item));

            bindDetailsButton(overlay, item);

            // The cast works only because the factory's overlays are also osmdroid Overlay
            // instances, which is what the map's overlay list holds.
            mapView.getOverlays().add((Overlay) overlay);
        }
    }

    @Override
    protected void onLocationUpdate(Location location) {
        super.onLocationUpdate(location);
    }

    @Override
    protected void reloadOverlays() {
        super.reloadOverlays();

        // overlay stays null until addItemOverlay builds a shape, so the re-enable is skipped
        // before then.
        if (overlay != null) {
            overlay.setEnabledInfoWindow(true);
        }
    }

    @Override
    protected void onCreate (Bundle icicle) {
        super.onCreate(icicle);

        // placeId comes from the base class, and the loaded item must be non-null because its
        // name, coordinates and geometry are read right after.
        item = DbHelper.getInstance(this).getPolygonByRetId(placeId);

        if(getActionBar() != null) {
            getActionBar().setTitle(item.name);
        }

        centerOnItem();

        addItemOverlay();
    }


    @Override
    public void onDefaultPositionClick(View view) {
        centerOnItem();
        resetOrientation();
    }
}

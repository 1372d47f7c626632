/*
 * Shared base for the area map screens, built on MeasureMapActivity with AreaInfo items. It adds
 * an options menu that opens the layer settings, layer list and search screens, and applies
 * "centerPoi" results those screens return. A map tap looks up the area under it and draws it as
 * an orange polygon with an open info window. Subclasses reuse bindDetailsButton and
 * buildBubbleText so their own overlays get the same bubble text and details button. The tapped
 * selection lives in selectedOverlay and selectedItem, separate from any overlay a subclass keeps.
 */
package hu.melrevel.android.app.map;

import android.content.Intent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import common.android.map.module.base.FeatureConfig.Feature;
import app.map.MeasureMapActivity;
import app.map.geo.GeoUtils;
import hu.melrevel.android.app.details.DetailsActivity;
import hu.melrevel.android.app.model.AreaInfo;
import hu.melrevel.android.app.database.DbHelper;
import hu.melrevel.android.module.map.mobillayer.MobilLayerActivity;
import hu.melrevel.android.module.map.search.MapSearchActivity;
import hu.melrevel.android.module.map.settings.LayerSettingsActivity;
import hu.melrevel.map.interfaces.Factory;
import hu.melrevel.map.interfaces.vector.IMultiPolygon;
import hu.melrevel.map.interfaces.vector.IVectorOverlay;
import hu.melrevel.teri.R;

import org.osmdroid.api.IGeoPoint;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.overlay.Overlay;

public abstract class MapBaseActivity extends MeasureMapActivity<AreaInfo> {
    /**
     * Holds at most one tap highlight, which is removed from mapView before it is replaced or
     * cleared.
     */
    private IVectorOverlay selectedOverlay;
    private AreaInfo selectedItem;

    @Override
    protected void reloadOverlays() {
        super.reloadOverlays();

        // Re-enables the tap highlight's info window after the parent reload; this is skipped when
        // nothing has been tapped.
        if (selectedOverlay != null) {
            selectedOverlay.setEnabledInfoWindow(true);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only RESULT_FIRST_USER results carry an action, and data is read without a null check,
        // so such results must include an Intent.
        if(resultCode == RESULT_FIRST_USER) {
            String action = data.getStringExtra("action");
            if(action != null) {
                switch (action) {
                    case "centerPoi":
                        // disable following
                        ImageView personButton = findViewById(R.id.buttonMyPosition);
                        setFollowButtonState(personButton, false);
                        // Following is turned off before re-centering, otherwise the next location
                        // fix would pull the map back to the user. Missing lat or lon extras
                        // default to 0.
                        myLocationOverlay.disableFollowLocation();

                        mapView.getController().setCenter(new GeoPoint(data.getDoubleExtra("lat", 0), data.getDoubleExtra("lon", 0)));

                        break;
                }
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu){
        getMenuInflater().inflate(R.menu.menu_teri_map, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        // clean up
        selectedItem = null;
        selectedOverlay = null;

        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case R.id.action_layer_info:
                if (isFeatureEnabled(Feature.MAP_LAYER_INFO)) {
                    Intent i = new Intent(this, LayerSettingsActivity.class);
                    i.putExtra("id", placeId);
                    i.putExtra("search", searchText);
                    // All three screens start with request code 1, so their results are told apart
                    // only by the "action" extra.
                    startActivityForResult(i, 1);
                }
                break;
            case R.id.action_layer_list:
                Intent layers = new Intent(this, MobilLayerActivity.class);
                layers.putExtra("search", searchText);
                startActivityForResult(layers, 1);
                break;
            case R.id.action_search:
                if (isFeatureEnabled(Feature.SEARCH)) {
                    Intent i = new Intent(this, MapSearchActivity.class);

                    i.putExtra("id", placeId);
                    i.putExtra("search", searchText);

                    startActivityForResult(i, 1);
                }
                break;
        }
        // Returns the parent's answer even for handled items, so the parent also sees every
        // selection.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void centerOnMyPosition() {
        String message;
        // With no fix yet, the GPS error string is shown. With a fix, the map centers there and
        // shows the area name, but no toast appears when no stored area covers the position.
        if (lastLocation != null) {
            mapView.getController().setCenter(new GeoPoint(lastLocation.getLatitude(), lastLocation.getLongitude()));

            AreaInfo item = DbHelper.getInstance(this).getPolygonAt(lastLocation.getLatitude(), lastLocation.getLongitude());
            if (item == null) {
                return;
            }
            message = item.name;
        } else {
            message = getResources().getString(R.string.gpsHibaUzenet);
        }

        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    @Override
    protected void onMapTapped(IGeoPoint pos) {
        // skip updating if overlay exists and we're still in it
        boolean checkPolygon = true;
        // A tap inside the current highlight keeps it and its info window as they are; a tap
        // elsewhere queries again.
        if (selectedOverlay != null && selectedOverlay instanceof IMultiPolygon) {
            checkPolygon = !GeoUtils.isInAnyRing(pos.getLatitude(), pos.getLongitude(), ((IMultiPolygon)selectedOverlay).getPolygons());
        }

        if (checkPolygon) {
            // In visitMode, taps never change the selection.
            if (!visitMode) {
                selectedItem = DbHelper.getInstance(this).getPolygonAt(pos.getLatitude(), pos.getLongitude());

                if (selectedOverlay != null) {
                    selectedOverlay.closeInfoWindow();
                    mapView.getOverlays().remove(selectedOverlay);
                    selectedOverlay = null;
                }

                if (selectedItem != null) {
                    boolean didAddOverlay = false;
                    // Only polygon areas get a highlight; other types leave selectedItem set with
                    // no overlay drawn.
                    switch (AreaType.valueOf(selectedItem.foldteruletTipus).getGeometryType()) {
                        case POLYGON:
                            selectedOverlay = Factory.getMultiPolygon(this);
                            ((IMultiPolygon) selectedOverlay).setStrokeColor(0xffffbb33);
                            ((IMultiPolygon) selectedOverlay).setStrokeWidth(1);
                            ((IMultiPolygon) selectedOverlay).setMultiPolygonData(selectedItem.geomText);
                            didAddOverlay = true;
                            break;
                        default:
                            break;
                    }

                    if (didAddOverlay) {
                        selectedOverlay.setInfoWindow(Factory.getInfoWindow(R.layout.bubble, mapView));

                        selectedOverlay.setTitle(buildBubbleText(selectedItem));

                        bindDetailsButton(selectedOverlay, selectedItem);

                        mapView.getOverlays().add((Overlay) selectedOverlay);

                        // The bubble is anchored at the stored centroid, not at the tapped point.
                        selectedOverlay.openInfoWindow(mapView, new GeoPoint(selectedItem.centLat, selectedItem.centLon));
                    }
                }
            }
        }
    }

    /**
     * The overlay must already have an info window, since the button is looked up in its view. A
     * click opens DetailsActivity with the item's id, retId and current search text, flagged as
     * opened from the map.
     */
    protected void bindDetailsButton(final IVectorOverlay overlay, final AreaInfo info) {
        final ImageView action = (ImageView) overlay.getInfoWindow().getView().findViewById(R.id.action_adatlap);
        action.setVisibility(View.VISIBLE);
        action.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent details = new Intent(MapBaseActivity.this, DetailsActivity.class);
                details.putExtra("id", info.id);
                details.putExtra("retId", info.retId);
                details.putExtra("search", MapBaseActivity.this.searchText);
                details.putExtra("openFromMap", true);
                startActivityForResult(details, 1);
            }
        });
    }

    /**
     * Builds lines such as "<bubbleNev>: name", then "<azok> value", and adds "<bubbleTerulet>:
     * area" only for polygon-typed areas. An unknown foldteruletTipus makes valueOf throw.
     */
    protected String buildBubbleText(AreaInfo item) {
        StringBuffer sb = new StringBuffer();
        sb.append(getString(R.string.bubbleNev));
        sb.append(": ");
        sb.append(item.name);
        sb.append("\n");
        sb.append(getString(R.string.azok));
        sb.append(" ");
        sb.append(item.azok);
        sb.append("\n");
        if (GeometryType.POLYGON.equals(AreaType.valueOf(item.foldteruletTipus).getGeometryType())) {
            sb.append(getString(R.string.bubbleTerulet));
            sb.append(": ");
            sb.append(item.area);
            sb.append("\n");
        }
        return sb.toString();
    }
}

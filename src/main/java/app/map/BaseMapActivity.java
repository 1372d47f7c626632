package app.map;

import android.app.Activity;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import common.android.map.module.base.FeatureConfig.Feature;

import hu.melrevel.map.interfaces.Factory;
import hu.melrevel.map.interfaces.IMapController;
import hu.melrevel.map.interfaces.overlay.ICompassOverlay;
import hu.melrevel.map.interfaces.overlay.IMyLocationOverlay;

import org.osmdroid.api.IGeoPoint;
import org.osmdroid.config.Configuration;
import org.osmdroid.events.MapEventsReceiver;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.MapEventsOverlay;
import org.osmdroid.views.overlay.Overlay;
import org.osmdroid.views.overlay.mylocation.IMyLocationProvider;
import org.osmdroid.views.overlay.compass.IOrientationProvider;

/**
 * A térképes képernyők alapja: a térkép, a saját pozíció, az iránytű, az északi nyíl és a forgatás.
 */
public abstract class BaseMapActivity<T> extends Activity implements IMapController {

    protected MapView mapView;
    protected Location lastLocation;
    protected IMyLocationOverlay myLocationOverlay;
    protected SharedPreferences preferences;
    protected String placeId;
    protected String searchText;
    protected boolean editMode;
    private ICompassOverlay compassOverlay;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        Configuration.getInstance().load(this, preferences);
        setContentView(LayoutIds.activity_map);
        placeId = getIntent().getStringExtra("id");
        searchText = getIntent().getStringExtra("search");

        mapView = (MapView) findViewById(ViewIds.mapview);
        mapView.setMultiTouchControls(true);
        mapView.getController().setZoom(Double.parseDouble(preferences.getString("defaultZoomKey", getString(StringIds.DEFAULT_ZOOM))));
        mapView.getOverlays().add(new MapEventsOverlay(new MapEventsReceiver() {
            @Override
            public boolean singleTapConfirmedHelper(GeoPoint p) {
                onMapTapped(p);
                return false;
            }

            @Override
            public boolean longPressHelper(GeoPoint p) {
                return false;
            }
        }));

        compassOverlay = Factory.getCompassOverlay(this, mapView);
        mapView.getOverlays().add((Overlay) compassOverlay);
        mapView.getOverlays().add((Overlay) Factory.getRotationOverlay(this, mapView));
        mapView.getOverlays().add((Overlay) Factory.getNorthOverlay((ImageView) findViewById(ViewIds.north_arrow), mapView));

        myLocationOverlay = Factory.getMyLocationOverlay(mapView, DrawableIds.my_position);
        mapView.getOverlays().add((Overlay) myLocationOverlay);

        findViewById(ViewIds.buttonMyPosition).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                boolean follow = !myLocationOverlay.isFollowLocationEnabled();
                if (follow) {
                    myLocationOverlay.enableFollowLocation();
                    centerOnMyPosition();
                } else {
                    myLocationOverlay.disableFollowLocation();
                }
                setFollowButtonState((ImageView) view, follow);
            }
        });

        if (getActionBar() != null) {
            getActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
        myLocationOverlay.enableMyLocation();
        compassOverlay.enableCompass();
    }

    @Override
    protected void onPause() {
        myLocationOverlay.disableMyLocation();
        mapView.onPause();
        super.onPause();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onLocationChanged(final Location location, IMyLocationProvider source) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                lastLocation = location;
                onLocationUpdate(location);
            }
        });
    }

    @Override
    public void onOrientationChanged(float pOrientation, IOrientationProvider source) {
    }

    protected void onLocationUpdate(Location location) {
    }

    protected void reloadOverlays() {
    }

    protected void onMapTapped(IGeoPoint pos) {
    }

    public void centerOnMyPosition() {
    }

    public abstract void onDefaultPositionClick(View view);

    protected void resetOrientation() {
        mapView.setMapOrientation(0);
    }

    protected void setFollowButtonState(ImageView button, boolean state) {
        button.setSelected(state);
        button.setBackgroundColor(state ? 0xFF384128 : 0);
    }

    protected boolean isFeatureEnabled(Feature feature) {
        return true;
    }
}

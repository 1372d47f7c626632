package app.map;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import app.map.geo.MapDatabaseHelper;
import app.map.model.LayerConfig;
import app.util.AppStorage;
import app.util.FileHelper;
import common.android.map.module.base.FeatureConfig.Feature;

import hu.melrevel.map.interfaces.Factory;
import hu.melrevel.map.interfaces.IMapController;
import hu.melrevel.map.interfaces.mapsforge.IMFTileSource;
import hu.melrevel.map.interfaces.overlay.ICompassOverlay;
import hu.melrevel.map.interfaces.overlay.IMyLocationOverlay;
import hu.melrevel.map.interfaces.shape.IShapeController;
import hu.melrevel.map.interfaces.shape.IShapeProperty;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.osmdroid.api.IGeoPoint;
import org.osmdroid.config.Configuration;
import org.osmdroid.events.MapEventsReceiver;
import org.osmdroid.tileprovider.IRegisterReceiver;
import org.osmdroid.tileprovider.MapTileProviderArray;
import org.osmdroid.tileprovider.MapTileProviderBase;
import org.osmdroid.tileprovider.MapTileProviderBasic;
import org.osmdroid.tileprovider.modules.MapTileModuleProviderBase;
import org.osmdroid.tileprovider.tilesource.ITileSource;
import org.osmdroid.tileprovider.tilesource.TileSourceFactory;
import org.osmdroid.tileprovider.util.SimpleRegisterReceiver;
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
    protected boolean visitMode;
    private ICompassOverlay compassOverlay;
    private IShapeController shapeController;
    private List<Overlay> layerOverlays = new ArrayList<>();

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
        loadLayers();
    }

    /**
     * Sets the base map chosen in the layer settings (baseMapKey), then adds the MBTiles overlays and the shape layers switched on.
     */
    protected void loadLayers() {
        mapView.getOverlays().removeAll(layerOverlays);
        List<Overlay> before = new ArrayList<>(mapView.getOverlays());
        IRegisterReceiver receiver = new SimpleRegisterReceiver(this);
        String layersDirectory = AppStorage.getLayersDirectory(this);
        MapDatabaseHelper db = MapDatabaseHelper.getInstance(this);

        LayerConfig base = db.getAvailableLayer(preferences.getString("baseMapKey", "1"));
        String wmsUrl = "http://" + preferences.getString("wmsHost", getString(StringIds.WMS_HOST)) + ":" + preferences.getString("wmsPort", getString(StringIds.WMS_PORT)) + "/wms";
        switch (base == null ? LayerType.OPENSTREETMAP : LayerType.valueOf(base.type)) {
            case MELREVEL:
                mapView.setTileProvider(new MapTileProviderBasic(this, Factory.getWMSTileSource(Long.toString(base.id), wmsUrl, 22, 0, 256, "image/png")));
                break;
            case BASE_MBTILES:
                mapView.setTileProvider((MapTileProviderBase) Factory.getMBTileProvider(receiver, new File(FileHelper.resolveStoragePath(layersDirectory, base.shapeName))));
                break;
            case MAPSFORGE:
                IMFTileSource source = Factory.getMFTileSource(6, 22, 256, FileHelper.resolveStoragePath(layersDirectory, base.shapeName), base.getThemeName(), getApplication());
                source.initialize();
                mapView.setTileProvider(new MapTileProviderArray((ITileSource) source, receiver, new MapTileModuleProviderBase[] { (MapTileModuleProviderBase) Factory.getMFTileModuleProvider(receiver, source) }));
                break;
            case MELREVEL_WMS:
                // the WMS layer lies over OpenStreetMap
                Factory.getWMSTileLayer("image/png", Long.toString(base.id), this, mapView, wmsUrl, null, null, false);
            default:
                mapView.setTileProvider(new MapTileProviderBasic(this, TileSourceFactory.MAPNIK));
        }

        for (LayerConfig layer : db.getOverlayLayers(false)) {
            if (preferences.getBoolean("layer_" + layer.id, false)) {
                Factory.getMBTileLayer(receiver, this, mapView, FileHelper.resolveStoragePath(layersDirectory, layer.shapeName));
            }
        }
        layerOverlays = new ArrayList<>(mapView.getOverlays());
        layerOverlays.removeAll(before);

        List<IShapeProperty> properties = new ArrayList<>();
        for (LayerConfig layer : db.getShapeLayers(false)) {
            properties.add(layer.getShapeProperty());
        }
        if (shapeController == null) {
            shapeController = Factory.getShapeController(mapView, this, LayoutIds.marker_info_window, layersDirectory, properties);
        } else {
            shapeController.refreshShapeProperty(properties);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_FIRST_USER && "reloadMap".equals(data.getStringExtra("action"))) {
            loadLayers();
            reloadOverlays();
        }
    }

    @Override
    protected void onDestroy() {
        shapeController.destroy();
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // osmdroid resumes following when it followed at the pause: a pick made meanwhile switched it off
        boolean follow = myLocationOverlay.isFollowLocationEnabled();
        mapView.onResume();
        if (!follow) {
            myLocationOverlay.disableFollowLocation();
        }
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
        button.setBackgroundColor(state ? 0xFF384128 : Color.TRANSPARENT);
    }

    protected boolean isFeatureEnabled(Feature feature) {
        return true;
    }
}

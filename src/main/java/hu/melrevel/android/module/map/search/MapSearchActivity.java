/*
 * Lists POIs, narrows them as the user types, and can instead show POIs near the device from a
 * single accurate GPS fix. Picking a row returns result code 1 with action "centerPoi", the
 * starting "search" extra and the POI's coordinates. Leaving by back or up returns the starting
 * "search" and "id" extras unchanged. The locate action toggles the searching flag: GPS updates
 * run until a fix under 50 accuracy arrives or a 15-second timer gives up, and locationFixed tells
 * that timer which of the two happened.
 */
package hu.melrevel.android.module.map.search;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import app.map.LayoutIds;
import app.map.MenuIds;
import app.map.StringIds;
import app.map.ViewIds;
import app.util.AppStorage;

import hu.melrevel.map.interfaces.poi.Poi;

public class MapSearchActivity extends Activity {
    /**
     * Never changed here: read from the starting intent and returned by finishWithResult.
     */
    private String placeId;
    private String searchQuery;
    private PoiAdapter poiAdapter;

    private LocationManager locationManager;
    private LocationListener locationListener;
    private EditText searchEditText;
    /**
     * Set by the listener when a fix is accepted, and cleared again by the timeout runnable or a new search.
     */
    private boolean locationFixed = false;
    /**
     * Fixes are ignored unless this is set; it is cleared by a timeout or by tapping locate again.
     */
    private boolean searching = false;
    private final Handler handler = new Handler();

    private boolean finishWithResult() {
        Intent intent = new Intent();
        intent.putExtra("search", searchQuery);
        intent.putExtra("id", placeId);
        setResult(RESULT_FIRST_USER, intent);
        super.finish();
        return true;
    }

    private void startLocationSearch() {
        try {
            // Requests GPS updates every 1000 ms with no minimum distance; a SecurityException is
            // only logged, and the timer below is still armed.
            this.locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0.0f, this.locationListener);
        }
        catch (SecurityException ex) {
            Log.e(AppStorage.permLocationKey, "requestLocationUpdates");
        }
        // A new search drops the timer and the fix of an earlier one.
        handler.removeCallbacksAndMessages(null);
        this.locationFixed = false;
        // After 15000 ms, if a fix arrived the flag is just reset for the next search; otherwise
        // updates are stopped, searching is cleared and a timeout toast is shown. Example: a fix
        // at 6 s sets locationFixed, and the runnable at 15 s only clears it.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if(MapSearchActivity.this.locationFixed) {
                    MapSearchActivity.this.locationFixed = false;
                } else {
                    try {
                        MapSearchActivity.this.locationManager.removeUpdates(MapSearchActivity.this.locationListener);
                    }
                    catch (SecurityException ex) {
                        Log.e(AppStorage.permLocationKey, "removeUpdates");
                    }
                    MapSearchActivity.this.searching = false;
                    Toast.makeText(MapSearchActivity.this, StringIds.location_timeout, Toast.LENGTH_LONG).show();
                }
            }
        }, 15000);
    }

    @Override
    public void onBackPressed() {
        this.finishWithResult();
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        placeId = this.getIntent().getStringExtra("id");
        searchQuery = this.getIntent().getStringExtra("search");

        setContentView(LayoutIds.activity_map_search);

        this.locationManager = (LocationManager)this.getSystemService(Context.LOCATION_SERVICE);
        this.locationListener = new LocationListener() {
            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
            }

            @Override
            public void onProviderEnabled(String provider) {
            }

            @Override
            public void onProviderDisabled(String provider) {
            }

            @Override
            public void onLocationChanged(Location location) {
                // getAccuracy is in meters, so fixes with an uncertainty of 50 m or more are
                // skipped and updates keep coming.
                if(location.getAccuracy() < 50 && MapSearchActivity.this.searching) {
                    // load pois near the location and refresh the adapter
                    MapSearchActivity.this.searchEditText.setText("");
                    // This runs after the clear above on purpose: setText fires the TextWatcher at
                    // once, and its filterPois call would otherwise replace these nearby results.
                    MapSearchActivity.this.poiAdapter.loadPoisNear(location.getLatitude(), location.getLongitude());
                    try {
                        // Updates stop after the first accepted fix, so the list reflects a single
                        // position.
                        MapSearchActivity.this.locationManager.removeUpdates(MapSearchActivity.this.locationListener);
                    }
                    catch (SecurityException ex) {
                        Log.e(AppStorage.permLocationKey, "removeUpdates");
                    }
                    MapSearchActivity.this.locationFixed = true;
                }
            }
        };

        // set up the list with its PoiAdapter, then the search field
        ListView listView = (ListView)findViewById(ViewIds.poi_list);
        poiAdapter = new PoiAdapter(this);
        listView.setAdapter(poiAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Positions index the adapter's current list, so i is the row the user sees.
                Poi p = (Poi)MapSearchActivity.this.poiAdapter.getItem(i);

                Intent intent = new Intent();
                intent.putExtra("action", "centerPoi");
                intent.putExtra("search", MapSearchActivity.this.searchQuery);
                intent.putExtra("id", Long.toString(l));
                intent.putExtra("lat", p.lat);
                intent.putExtra("lon", p.lon);
                setResult(RESULT_FIRST_USER, intent);
                MapSearchActivity.super.finish();
            }
        });

        searchEditText = (EditText)this.findViewById(ViewIds.search_text);
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            @Override
            public void afterTextChanged(Editable s) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // run the filtering by the new string and refresh the adapter
                MapSearchActivity.this.poiAdapter.filterPois(searchEditText.getText() != null ? searchEditText.getText().toString() : null);
            }
        });

        if (this.getActionBar() != null) {
            this.getActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(MenuIds.map_search, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            finishWithResult();
            return true;
        }
        if (itemId == ViewIds.action_locate) {
            // When the result differs from PERMISSION_GRANTED, AppStorage.requestLocation is
            // called and searching is left as is, so locate must be tapped again afterwards.
            if (androidx.core.content.ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                AppStorage.requestLocation(this);
            } else {
                // Each tap flips the mode: turning it on starts a GPS search, and turning it off
                // restores the list filtered by the current text.
                this.searching = !this.searching;
                if (this.searching) {
                    this.startLocationSearch();
                } else {
                    this.poiAdapter.filterPois(searchEditText.getText() != null ? searchEditText.getText().toString() : null);
                }
            }
        }
        return super.onOptionsItemSelected(item);
    }
}

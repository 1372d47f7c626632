/*
 * Loads one layer's stored settings, shows an edit form suited to the layer's type, and writes the
 * edited values back through MapDatabaseHelper when the save menu item is picked. onCreate reads
 * the layer and fills every widget, hiding the ones its type does not use. The save handler reads
 * the widgets back into the same layerConfig object, so both methods must agree on which
 * LayerConfig field each widget maps to. Every exit, by back, up or save, returns result code 1
 * carrying the "search" text the activity was started with.
 */
package hu.melrevel.android.module.map.mobillayer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.Spinner;

import app.map.ColorIds;
import app.map.LayerType;
import app.map.LayoutIds;
import app.map.MapTheme;
import app.map.MenuIds;
import app.map.ViewIds;
import app.map.model.LayerConfig;
import app.map.geo.MapDatabaseHelper;
import app.util.AppStorage;

import hu.melrevel.map.interfaces.Factory;

import java.util.Arrays;
import java.util.List;

public class MobilLayerConfigActivity extends Activity {
    private String searchText;
    /**
     * Holds -1 when the starting intent has no "id" extra.
     */
    private Long layerId;
    private LayerConfig layerConfig;

    private Spinner shapeColorSpinner;
    private Spinner shapeBorderSpinner;
    private SeekBar widthSeekBar;
    private EditText nameEditText;
    private Spinner themeSpinner;
    private Spinner levelSpinner;
    /**
     * Filled only in the MAPSFORGE branch of onCreate, in step with the theme spinner entries, and
     * read only by the MAPSFORGE branch of the save handler.
     */
    private String[] themeValues;

    /**
     * Hands the starting search text back unchanged so the caller can restore its search; every
     * exit path uses result code 1.
     */
    private boolean finishWithResult() {
        Intent intent = new Intent();
        intent.putExtra("search", searchText);
        setResult(RESULT_FIRST_USER, intent);
        super.finish();
        return true;
    }

    @Override
    public void onBackPressed() {
        finishWithResult();
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activity_layer_config);

        searchText = this.getIntent().getStringExtra("search");
        layerId = this.getIntent().getLongExtra("id", -1);

        // Everything below dereferences layerConfig, so this lookup must find a layer for the
        // passed id.
        layerConfig = MapDatabaseHelper.getInstance(this).getLayerById(Long.toString(layerId));

        if (this.getActionBar() != null) {
            this.getActionBar().setDisplayHomeAsUpEnabled(true);
        }

        nameEditText = (EditText)this.findViewById(ViewIds.name_text);
        shapeColorSpinner = (Spinner)this.findViewById(ViewIds.color_spinner);
        shapeBorderSpinner = (Spinner)this.findViewById(ViewIds.border_color_spinner);
        widthSeekBar = (SeekBar)this.findViewById(ViewIds.width_seekbar);
        themeSpinner = (Spinner)this.findViewById(ViewIds.theme_spinner);
        levelSpinner = (Spinner)this.findViewById(ViewIds.level_spinner);

        // levels offered are 1..count for this layer type
        int levelMax = MapDatabaseHelper.getInstance(this).countByType(layerConfig.type);
        // Example: a count of 4 gives the choices 1, 2, 3, 4; a count of 0 gives an empty spinner.
        Integer[] numbers = new Integer[levelMax];
        for (int i = 0; i < levelMax; ++i) numbers[i] = i + 1;

        ArrayAdapter<Integer> levelAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, numbers);
        levelAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        levelSpinner.setAdapter(levelAdapter);
        // sequence is stored 1-based while spinner positions are 0-based, so level 3 selects
        // position 2; the save handler adds the 1 back.
        levelSpinner.setSelection(layerConfig.sequence-1);

        nameEditText.setText(layerConfig.name);

        // LayerType.valueOf throws IllegalArgumentException for a type string that matches no
        // constant. Hidden widgets keep the values loaded here, so saving writes them back
        // unchanged.
        switch(LayerType.valueOf(layerConfig.type)) {
            case SHAPE: {
                // Colors are stored as entries of this string array, with fill in valueField,
                // border in labelField and line width in precision; indexOf gives -1 for a color
                // not in the array.
                List<String> colorList = Arrays.asList(this.getResources().getStringArray(ColorIds.LAYER_COLORS));

                shapeColorSpinner.setSelection(colorList.indexOf(layerConfig.valueField));
                shapeBorderSpinner.setSelection(colorList.indexOf(layerConfig.labelField));
                widthSeekBar.setProgress(layerConfig.precision);

                themeSpinner.setVisibility(View.GONE);
                this.findViewById(ViewIds.theme_label).setVisibility(View.GONE);

                // Line and point shapes use only the border color, so fill color and width are
                // hidden; any other shape type string keeps all three shape controls.
                switch (Factory.getShapeType(AppStorage.getLayersDirectory(getApplicationContext()), layerConfig.shapeName)) {
                    case "PolyLine":
                    case "Point":
                        shapeColorSpinner.setVisibility(View.GONE);
                        widthSeekBar.setVisibility(View.GONE);
                        this.findViewById(ViewIds.color_label).setVisibility(View.GONE);
                        this.findViewById(ViewIds.width_label).setVisibility(View.GONE);
                }
                break;
            }
            case MAPSFORGE: {
                shapeColorSpinner.setVisibility(View.GONE);
                shapeBorderSpinner.setVisibility(View.GONE);
                widthSeekBar.setVisibility(View.GONE);
                levelSpinner.setVisibility(View.GONE);

                this.findViewById(ViewIds.color_label).setVisibility(View.GONE);
                this.findViewById(ViewIds.border_color_label).setVisibility(View.GONE);
                this.findViewById(ViewIds.width_label).setVisibility(View.GONE);
                this.findViewById(ViewIds.level_label).setVisibility(View.GONE);

                // names holds the display names shown in the spinner and themeValues the
                // toString form that is saved, so one spinner position indexes both arrays.
                String names[] = new String[MapTheme.values().length];
                themeValues = new String[MapTheme.values().length];
                int i = 0;
                for (MapTheme mapTheme : MapTheme.values()) {
                    names[i] = mapTheme.getName();
                    themeValues[i++] = mapTheme.toString();
                }
                ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, names);
                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                themeSpinner.setAdapter(adapter);
                String theme = layerConfig.theme;
                // With no stored theme the spinner keeps its first entry, which is what gets
                // saved.
                if (theme != null) {
                    themeSpinner.setSelection(MapTheme.idOf(theme));
                }
                break;
            }
            // No break: BASE_MBTILES hides its level controls, then falls through and also hides
            // everything OVERLAY_MBTILES hides.
            case BASE_MBTILES: {
                levelSpinner.setVisibility(View.GONE);
                this.findViewById(ViewIds.level_label).setVisibility(View.GONE);
            }
            case OVERLAY_MBTILES: {
                themeSpinner.setVisibility(View.GONE);
                shapeColorSpinner.setVisibility(View.GONE);
                shapeBorderSpinner.setVisibility(View.GONE);
                widthSeekBar.setVisibility(View.GONE);

                this.findViewById(ViewIds.theme_label).setVisibility(View.GONE);
                this.findViewById(ViewIds.color_label).setVisibility(View.GONE);
                this.findViewById(ViewIds.border_color_label).setVisibility(View.GONE);
                this.findViewById(ViewIds.width_label).setVisibility(View.GONE);
                break;
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(MenuIds.layer_config, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);
        int itemId = item.getItemId();
        // Up navigation goes through onBackPressed so it returns the same result as the back key;
        // this method returns true whatever the superclass returned.
        if (itemId == android.R.id.home) {
            this.onBackPressed();
        } else if (itemId == ViewIds.action_save) {

            List<String> colorList = Arrays.asList(this.getResources().getStringArray(ColorIds.LAYER_COLORS));
            // Only SHAPE and MAPSFORGE have type-specific fields to copy; tile layers save just
            // name and level.
            switch (LayerType.valueOf(layerConfig.type)) {
                case SHAPE: {
                    layerConfig.labelField = colorList.get(shapeBorderSpinner.getSelectedItemPosition());
                    layerConfig.valueField = colorList.get(shapeColorSpinner.getSelectedItemPosition());
                    layerConfig.precision = widthSeekBar.getProgress();
                    break;
                }
                case MAPSFORGE: {
                    layerConfig.theme = themeValues[themeSpinner.getSelectedItemPosition()];
                    break;
                }
            }
            layerConfig.name = nameEditText.getText().toString();
            // Turns the position back into the stored 1-based level. For MAPSFORGE and
            // BASE_MBTILES the spinner is hidden but still holds the loaded level, so that value
            // is kept.
            layerConfig.sequence = levelSpinner.getSelectedItemPosition() + 1;

            MapDatabaseHelper.getInstance(this).updateSequence(layerConfig);
            MapDatabaseHelper.getInstance(this).updateLayer(layerConfig);

            this.finishWithResult();
        }
        return true;
    }
}

/*
 * Activity for creating a map layer: the user picks a supported layer type, enters a name and
 * chooses a file through FilePicker, then Save builds a LayerConfig and inserts it into the
 * database. The type spinner is filled from LayerType.getSupported, showing labels while the type
 * codes sit at the same positions in a parallel array. Changing the type resets the file text, and
 * the filter handed to FilePicker follows the selected type's extension. Every exit returns the
 * incoming search with result code 1.
 */
package hu.melrevel.android.module.map.mobillayer;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import app.map.LayerType;
import app.map.LayoutIds;
import app.map.MapTheme;
import app.map.MenuIds;
import app.map.StringIds;
import app.map.ViewIds;
import app.map.geo.MapDatabaseHelper;
import app.map.model.LayerConfig;
import app.util.AppStorage;
import app.util.FileHelper;

import hu.melrevel.android.module.filepicker.FilePicker;
import hu.melrevel.map.interfaces.Factory;

import java.io.File;
import java.io.FileFilter;

public class MobilLayerAddActivity extends Activity {

    private Spinner typeSpinner;
    private EditText nameEdit;
    private TextView fileText;

    private String[] typeCodes;
    private LayerConfig layer;
    private String search;

    private boolean finishWithSearch() {
        Intent intent = new Intent();
        intent.putExtra("search", search);
        setResult(RESULT_FIRST_USER, intent);
        super.finish();
        return true;
    }

    /**
     * Accepts readable directories, so the picker can open them, and readable files whose names
     * end with ext; with ext zip, a readable a.zip passes, but A.ZIP does not, because endsWith is
     * case-sensitive.
     */
    private FileFilter createFileFilter(final String ext) {
        return new FileFilter() {
            public boolean accept(File file) {
                if (file.canRead())
                    if (file.isDirectory()) {
                        return true;
                    } else if (file.isFile()) {
                        return file.getName().endsWith(ext);
                    }
                return false;
            }
        };
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful pick from the FilePicker request fills in the path; a cancelled pick
        // leaves the previous text.
        if (requestCode == 1 && resultCode == RESULT_OK && data != null)
            fileText.setText(data.getStringExtra("selectedFile"));
    }

    @Override
    public void onBackPressed() {
        this.finishWithSearch();
        super.onBackPressed();
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.layerAdd);

        search = getIntent().getStringExtra("search");

        // Both arrays are indexed by spinner position, so typeCodes[i] is the code for the label
        // shown at row i.
        String[] typeLabels = new String[LayerType.getSupported().length];
        typeCodes = new String[LayerType.getSupported().length];

        int i = 0;
        for (LayerType layerType : LayerType.getSupported()) {
            typeLabels[i] = layerType.getLabel();
            typeCodes[i] = layerType.toString();
            i++;
        }

        typeSpinner = (Spinner) findViewById(ViewIds.type);
        ArrayAdapter adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, typeLabels);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        typeSpinner.setAdapter(adapter);
        typeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                // Also runs for the initial selection, so the file field starts with the no-file
                // text, which Save treats as no file chosen.
                fileText.setText(getString(StringIds.noFileSelected));
            }

            public void onNothingSelected(AdapterView<?> parent) {/* left blank */}
        });

        nameEdit = (EditText) findViewById(ViewIds.name);

        fileText = (TextView) findViewById(ViewIds.file);

        layer = new LayerConfig();

        if (getActionBar() != null)
            getActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(MenuIds.layerAdd, menu);
        return super.onCreateOptionsMenu(menu);
    }

    public void onFileOpenClick(View v) {
        Intent intent = new Intent(this, FilePicker.class);
        // The static filter must be set before the picker starts, and it uses the extension of the
        // type selected at this moment.
        FilePicker.setFileFilter(this.createFileFilter(LayerType.extensionOf(typeCodes[typeSpinner.getSelectedItemPosition()])));
        Bundle extras = new Bundle();
        // The picker puts this class name back into its result.
        extras.putString("class", this.getClass().getName());
        intent.putExtras(extras);
        startActivityForResult(intent, 1);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);

        int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            this.onBackPressed();
        } else if (itemId == ViewIds.save) {
            // A blank name is reported first, then a file text still equal to the no-file string;
            // the layer is saved only when both checks pass.
            if ("".equals(nameEdit.getText().toString())) {
                new AlertDialog.Builder(MobilLayerAddActivity.this).setTitle(StringIds.error).setMessage(StringIds.missingName).setPositiveButton(StringIds.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).show();
            } else if (getString(StringIds.noFileSelected).equals(fileText.getText().toString())) {
                new AlertDialog.Builder(MobilLayerAddActivity.this).setTitle(StringIds.error).setMessage(StringIds.missingFile).setPositiveButton(StringIds.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).show();
            } else {
                String shapeName = fileText.getText().toString();

                layer.name = nameEdit.getText().toString();
                layer.type = typeCodes[typeSpinner.getSelectedItemPosition()];

                // Type-specific defaults: map files get a fixed theme, shape layers get label,
                // value and precision defaults, and other types keep LayerConfig's own values.
                switch (LayerType.valueOf(layer.type)) {
                    case MAPSFORGE:
                        layer.theme = MapTheme.MELREVEL.toString();
                        break;
                    case SHAPE:
                        // Unpack the archive and use the name of the .shp file without extension
                        for (String itemName : FileHelper.extractZip(shapeName, AppStorage.getLayersDirectory(getApplicationContext()), true))
                            if (itemName.endsWith(".shp")) {
                                // For example, an extracted roads.shp gives shapeName roads; if no
                                // .shp entry appears, shapeName stays the full path of the
                                // selected archive.
                                shapeName = itemName.substring(0, itemName.lastIndexOf("."));
                                break;
                            }

                        // The shape type is read from the extracted files in the layers directory,
                        // using the bare name found above.
                        String shapeType = Factory.getShapeType(AppStorage.getLayersDirectory(getApplicationContext()), shapeName);
                        // Point and PolyLine get a colour string as label field and Polygon gets
                        // "0"; any other type leaves labelField unchanged.
                        switch (shapeType) {
                            case "Point":
                            case "PolyLine":
                                layer.labelField = "#000000";
                                break;
                            case "Polygon":
                                layer.labelField = "0";
                                break;
                        }

                        layer.valueField = "#000000";
                        layer.precision = 0;
                        break;
                }

                // For shape layers this is the extracted base name; for other types it is still
                // the full path of the picked file.
                layer.shapeName = shapeName;

                MapDatabaseHelper.getInstance(this).insertLayer(layer);
                // Inserts before finishing, so the list screen, which refreshes on result code 1,
                // shows the new layer.
                this.finishWithSearch();
            }
        }

        return true;
    }
}

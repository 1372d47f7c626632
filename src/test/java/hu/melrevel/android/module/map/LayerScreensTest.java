/*
 * Robolectric tests of the map module's layer screens: the layer list reached from the map menu,
 * the add-layer form with its file picker, the per-layer configuration screen, and the layer and
 * map settings. Each test seeds layer rows with insert, writes map files into the emulated
 * external storage with MapFiles, drives the activity through Robolectric shadows, and checks both
 * the views and the stored rows, which it reads back with layer. setUp has to run first: it drops
 * the cached database helpers, points external storage at SDCARD, clears files left by earlier
 * tests and creates the app schema. Several screens get a "search" extra, and the tests check that
 * it comes back in the result intent.
 */
package hu.melrevel.android.module.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Spinner;

import app.map.LayerType;
import app.map.MapFiles;
import app.map.geo.MapDatabaseHelper;
import app.map.model.LayerConfig;
import app.util.AppStorage;
import hu.melrevel.android.app.database.DbHelper;
import hu.melrevel.android.app.map.MapActivity;
import hu.melrevel.android.module.filepicker.FilePicker;
import hu.melrevel.android.module.map.mobillayer.MobilLayerActivity;
import hu.melrevel.android.module.map.mobillayer.MobilLayerAddActivity;
import hu.melrevel.android.module.map.mobillayer.MobilLayerConfigActivity;
import hu.melrevel.android.module.map.settings.LayerSettingsActivity;
import hu.melrevel.teri.Databases;
import hu.melrevel.teri.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** J23 layer list, J24 add layer, J25 configure layer, J26 layer settings, J27 map settings. */
@RunWith(RobolectricTestRunner.class)
public class LayerScreensTest {

    /**
     * The run must set the EXTERNAL_STORAGE environment variable: if it is unset, getenv returns
     * null and the File constructor throws NullPointerException when the class loads.
     */
    private static final File SDCARD = new File(System.getenv("EXTERNAL_STORAGE"));
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Files that the add screen is meant to pick are written here, and the FilePicker is pointed
     * at this folder.
     */
    private final File importDir = new File(SDCARD, "import");
    /**
     * Assigned in setUp, because it needs AppStorage to name a folder relative to SDCARD.
     */
    private File layersDir;

    @Before
    public void setUp() throws Exception {
        // Closes and clears both database singletons, so that this test opens databases of its own
        // rather than ones cached from an earlier test.
        Databases.reset();
        // Sends app code that resolves external storage through Environment to the same SDCARD
        // folder that the tests write into.
        ShadowEnvironment.setExternalStorageDirectory(SDCARD.toPath());
        layersDir = new File(SDCARD, AppStorage.getLayersDirectory(context));
        // Removes the app folder and the import folder left by earlier tests, then recreates the
        // import folder empty, so each picker listing holds only this test's files.
        deleteAll(new File(SDCARD, "acmegeo"));
        deleteAll(importDir);
        importDir.mkdirs();
        // Opening a writable database makes DbHelper create its tables before any
        // MapDatabaseHelper insert runs.
        DbHelper.getInstance(context).getWritableDatabase();
    }

    /**
     * Deletes depth first, because File.delete fails on a folder that still has entries; listFiles
     * gives null for a plain file or a missing path, so the loop runs only for folders, and a
     * failed delete is ignored.
     */
    private static void deleteAll(File file) {
        File[] children = file.listFiles();
        for (int i = 0; children != null && i < children.length; i++) {
            deleteAll(children[i]);
        }
        file.delete();
    }

    /**
     * The three shapefile parts that shapeZip packs and that the add test expects to find in
     * layersDir.
     */
    private static final String[] SHAPE_EXTENSIONS = { ".shp", ".shx", ".dbf" };

    /** A polygon shapefile of one record, with a NEV field. */
    private static void shapeFile(File dir, String name) throws IOException {
        // Creates the folder first, so MapFiles can write the parts into a folder that does not
        // exist yet.
        dir.mkdirs();
        // The ring has five corners and repeats its first point as the last one, so it closes as a
        // polygon.
        MapFiles.shapeFile(dir, name, 5, "Erdo", new double[][][] { { { 19.0, 47.5 }, { 19.0, 47.6 }, { 19.1, 47.6 }, { 19.1, 47.5 }, { 19.0, 47.5 } } });
    }

    /**
     * Builds the shapefile in the cache folder and packs its three parts into importDir/name.zip,
     * the form in which the add screen imports a shape layer.
     */
    private File shapeZip(String name) throws IOException {
        File files = context.getCacheDir();
        shapeFile(files, name);
        File zip = new File(importDir, name + ".zip");
        // Try-with-resources closes the stream, which writes the zip's central directory; without
        // it the archive cannot be read.
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            for (String extension : SHAPE_EXTENSIONS) {
                // Entries sit flat at the archive root and are named after the shape, for example
                // utak.shp.
                out.putNextEntry(new ZipEntry(name + extension));
                out.write(Files.readAllBytes(new File(files, name + extension).toPath()));
            }
        }
        return zip;
    }

    private File mbTiles(String name) {
        // Writes importDir/name.mbtiles and returns that file, so its path can serve as a layer's
        // shapeName.
        return MapFiles.mbTiles(new File(importDir, name + ".mbtiles"), name, 0xFF228B22, 1, 1, 1, 1, 1);
    }

    /** A mapsforge map file of any one tile: these screens only list it and read its layer's render theme. */
    private File n4gMap(String name) throws IOException {
        // A mapsforge file holding tile 0,0, written into importDir with the .n4g extension.
        return MapFiles.mapFile(new File(importDir, name + ".n4g"), 0, 0);
    }

    /**
     * Stores a layer row and returns it as read back from the database, so callers get the id and
     * sequence that the database assigned.
     */
    private LayerConfig insert(LayerType type, String name, String shapeName, String theme) {
        LayerConfig layer = new LayerConfig();
        layer.type = type.toString();
        layer.name = name;
        layer.shapeName = shapeName;
        layer.theme = theme;
        // valueField is what the configure screen's colour spinner shows and labelField what its
        // border-colour spinner shows; these values match what the add screen stores for a shape.
        layer.labelField = "0";
        layer.valueField = "#000000";
        layer.enabled = true;
        MapDatabaseHelper.getInstance(context).insertLayer(layer);
        // Looks the row up by name; if two rows share a name, the first one that
        // getLayersOfAllTypes returns wins.
        return layer(name);
    }

    /**
     * Scans layers of every type; null means no row has that name, and the deletion checks rely on
     * that.
     */
    private LayerConfig layer(String name) {
        for (LayerConfig layer : MapDatabaseHelper.getInstance(context).getLayersOfAllTypes()) {
            if (layer.name.equals(name)) {
                return layer;
            }
        }
        return null;
    }

    /**
     * Each getDrawable call returns a new Drawable, but drawables from the same resource share a
     * ConstantState, so comparing those shows whether the view displays that resource.
     */
    private static boolean sameImage(Context context, int drawable, ImageView view) {
        return context.getDrawable(drawable).getConstantState().equals(view.getDrawable().getConstantState());
    }

    @Test
    public void mapMenuOpensLayerListWithTypeIconsAndDeleteRemovesRowAndUnusedShapeFiles() throws IOException {
        // One shape on disk is shared by the two shape layers below, which lets the test check
        // that files are kept while any layer still uses them.
        shapeFile(layersDir, "erdo");
        insert(LayerType.SHAPE, "Erdők", "erdo", null);
        insert(LayerType.SHAPE, "Erdők 2", "erdo", null);
        insert(LayerType.OVERLAY_MBTILES, "Átfedés", mbTiles("fedes").getPath(), null);
        insert(LayerType.BASE_MBTILES, "Orto", mbTiles("orto").getPath(), null);
        insert(LayerType.MAPSFORGE, "Térkép", n4gMap("orszag").getPath(), "MELREVEL");

        // The search extra is set here so that the test can follow it through the list and back in
        // the result.
        MapActivity map = Robolectric.buildActivity(MapActivity.class, new Intent().putExtra("search", "Bükk")).setup().get();
        shadowOf(map).clickMenuItem(R.id.action_layer_list);
        // The layer list has to be started for a result with request code 1; the map reads that
        // result later.
        ShadowActivity.IntentForResult started = shadowOf(map).getNextStartedActivityForResult();
        assertEquals(MobilLayerActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(1, started.requestCode);
        // Built from the intent the map sent, so the list receives the same search extra.
        MobilLayerActivity list = Robolectric.buildActivity(MobilLayerActivity.class, started.intent).setup().get();

        ListView listView = list.findViewById(R.id.list);
        // Without a measure and layout pass, the ListView creates no child rows; 800 pixels of
        // height leaves room for all five rows.
        listView.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        listView.layout(0, 0, 480, 800);
        assertEquals(5, listView.getChildCount()); // the user's layers only, no built-in base maps
        // Expected icons in insertion order, which is also the order of the rows, since insert
        // gives each new layer the next sequence number.
        int[] icons = { R.drawable.ic_layer_shape, R.drawable.ic_layer_shape, R.drawable.ic_layer_overlay, R.drawable.ic_layer_base, R.drawable.ic_layer_mapsforge };
        for (int i = 0; i < icons.length; i++) {
            assertTrue("row " + i, sameImage(list, icons[i], listView.getChildAt(i).findViewById(R.id.layer_type_icon)));
        }

        // "Erdők 2" shares the shape: deleting "Erdők" keeps the files, deleting the last user removes them
        for (String name : new String[] { "Erdők", "Erdők 2" }) {
            // Finds the row whose delete button is tagged with this layer's id; clicking it opens
            // a confirmation dialog rather than deleting straight away.
            for (int i = 0; i < listView.getChildCount(); i++) {
                if (layer(name).id.equals(listView.getChildAt(i).findViewById(R.id.layer_button).getTag())) {
                    listView.getChildAt(i).findViewById(R.id.layer_button).performClick();
                }
            }
            ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            // Lets work that the positive button posts to the main looper run before the database
            // and files are checked.
            ShadowLooper.idleMainLooper();
            assertNull(layer(name));
            // First pass: "Erdők 2" still uses the shape, so erdo.shp stays; second pass: no layer
            // uses it any more, so it is gone.
            assertEquals(name.equals("Erdők"), new File(layersDir, "erdo.shp").exists());
            // After "Erdők" (sequence 1) is deleted, "Erdők 2" moves from 2 to 1; on the second
            // pass the row is gone, so the expression is false, as it should be.
            assertEquals(name.equals("Erdők"), layer("Erdők 2") != null && layer("Erdők 2").sequence == 1); // the gap closes
        }
        // Five rows minus the two deleted shape layers leaves 3.
        assertEquals(3, listView.getAdapter().getCount());
        assertFalse(new File(layersDir, "erdo.dbf").exists());

        list.onBackPressed();
        // The map expects result code 1 with the search text handed back.
        assertEquals(1, shadowOf(list).getResultCode());
        assertEquals("Bükk", shadowOf(list).getResultIntent().getStringExtra("search"));
    }

    /**
     * The grid's items are File objects; the helper clicks by position and fails the test if the
     * file is not offered.
     */
    private void clickFile(GridView grid, File file) {
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if (file.equals(grid.getAdapter().getItem(i))) {
                grid.performItemClick(null, i, i);
                return;
            }
        }
        throw new AssertionError(file + " not listed");
    }

    /**
     * typePosition indexes the spinner's types in the order of LayerType.getSupported, with 0
     * mapsforge, 1 base MBTiles, 2 overlay MBTiles and 3 shape, as the assertions below show.
     */
    private MobilLayerAddActivity addScreen(int typePosition, String name) {
        MobilLayerAddActivity add = Robolectric.buildActivity(MobilLayerAddActivity.class, new Intent().putExtra("search", "Bükk")).setup().get();
        ((Spinner) add.findViewById(R.id.type)).setSelection(typePosition);
        // Lets the spinner's selection callback run before the name is typed.
        ShadowLooper.idleMainLooper();
        ((EditText) add.findViewById(R.id.name)).setText(name);
        return add;
    }

    @Test
    public void addScreenAddsEachTypePickedInTheFilePicker() throws IOException {
        File map = n4gMap("orszag");
        File tiles = mbTiles("orto");
        File zip = shapeZip("utak");
        File[] files = { map, tiles, tiles, zip }; // in the order of LayerType.getSupported()
        // Makes the FilePicker open in importDir, where the three test files are.
        context.getSharedPreferences("FilePicker", Context.MODE_PRIVATE).edit().putString("currentDirectory", importDir.getPath()).commit();

        for (int type = 0; type < files.length; type++) {
            MobilLayerAddActivity add = addScreen(type, "Réteg " + type);
            // The form is the first child of the content view, and its fourth child is the view
            // that starts the file picker.
            ViewGroup form = (ViewGroup) ((ViewGroup) add.findViewById(android.R.id.content)).getChildAt(0);
            form.getChildAt(3).performClick();
            ShadowActivity.IntentForResult picker = shadowOf(add).getNextStartedActivityForResult();
            // The picker is built from the intent the add screen started, so it gets the add
            // screen's type filter.
            FilePicker filePicker = Robolectric.buildActivity(FilePicker.class, picker.intent).setup().get();
            GridView grid = filePicker.findViewById(R.id.fileGrid);
            assertEquals(2, grid.getAdapter().getCount()); // the parent folder and the one file of this type
            clickFile(grid, files[type]);
            // Hands the picker's result back through the request the add screen made, as the
            // system would when the picker finishes.
            shadowOf(add).receiveResult(picker.intent, shadowOf(filePicker).getResultCode(), shadowOf(filePicker).getResultIntent());
            // Saving a complete form stores the row, then finishes the screen with result code 1.
            shadowOf(add).clickMenuItem(R.id.save);
            assertTrue(add.isFinishing());
            assertEquals(1, shadowOf(add).getResultCode());
        }

        assertEquals("MAPSFORGE", layer("Réteg 0").type);
        // Mapsforge and MBTiles layers keep the full path of the picked file in shapeName, and
        // mapsforge gets the MELREVEL theme without the user choosing one.
        assertEquals(map.getPath(), layer("Réteg 0").shapeName);
        assertEquals("MELREVEL", layer("Réteg 0").theme);
        assertEquals("BASE_MBTILES", layer("Réteg 1").type);
        assertEquals("OVERLAY_MBTILES", layer("Réteg 2").type);
        assertEquals(tiles.getPath(), layer("Réteg 2").shapeName);
        LayerConfig shape = layer("Réteg 3");
        assertEquals("SHAPE", shape.type);
        // A shape layer instead keeps only the shape's name, and its parts are unpacked into
        // layersDir, as the loop below checks.
        assertEquals("utak", shape.shapeName);
        assertEquals("0", shape.labelField); // a polygon: transparent fill, black border
        assertEquals("#000000", shape.valueField);
        for (String extension : SHAPE_EXTENSIONS) {
            assertTrue(extension, new File(layersDir, "utak" + extension).exists());
        }
    }

    @Test
    public void addScreenAsksForTheNameThenForTheFile() {
        // Position 3 is the shape type; the name starts empty so the first check fails.
        MobilLayerAddActivity add = addScreen(3, "");
        shadowOf(add).clickMenuItem(R.id.save);
        // The name is checked first: with neither a name nor a file, only missingName is reported.
        assertEquals(add.getString(R.string.missingName), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

        ((EditText) add.findViewById(R.id.name)).setText("Utak");
        shadowOf(add).clickMenuItem(R.id.save);
        assertEquals(add.getString(R.string.missingFile), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        // Both failed saves leave the screen open and store no row.
        assertFalse(add.isFinishing());
        assertNull(layer("Utak"));
    }

    @Test
    public void configureRenamesMovesLevelAndSetsColoursAndTheme() throws IOException {
        shapeFile(layersDir, "erdo");
        insert(LayerType.SHAPE, "Első", "erdo", null);
        insert(LayerType.SHAPE, "Második", "erdo", null);
        LayerConfig third = insert(LayerType.SHAPE, "Harmadik", "erdo", null);
        // Sequences start at 1 and grow by one with each insert.
        assertEquals(3, third.sequence);

        MobilLayerConfigActivity config = Robolectric.buildActivity(MobilLayerConfigActivity.class,
                new Intent().putExtra("id", third.id).putExtra("search", "Bükk")).setup().get();
        Spinner color = config.findViewById(R.id.color_spinner);
        Spinner border = config.findViewById(R.id.border_color_spinner);
        Spinner level = config.findViewById(R.id.level_spinner);
        assertEquals("#000000", color.getSelectedItem()); // the stored colours read back
        assertEquals("0", border.getSelectedItem());
        // The level spinner holds Integer values, and the stored sequence is preselected.
        assertEquals(3, level.getSelectedItem());

        ((EditText) config.findViewById(R.id.name_text)).setText("Tölgyes");
        // Position 0 is level 1, the top.
        level.setSelection(0);
        // Colour position 3 is saved as "#FF0000" and border position 5 as "#0000FF", as checked
        // below; the width slider's progress is saved in precision.
        color.setSelection(3);
        border.setSelection(5);
        ((SeekBar) config.findViewById(R.id.width_seekbar)).setProgress(128);
        shadowOf(config).clickMenuItem(R.id.action_save);
        assertEquals(1, shadowOf(config).getResultCode());
        assertEquals("Bükk", shadowOf(config).getResultIntent().getStringExtra("search"));

        LayerConfig saved = layer("Tölgyes");
        assertEquals(1, saved.sequence);
        assertEquals("#FF0000", saved.valueField);
        assertEquals("#0000FF", saved.labelField);
        assertEquals(128, saved.precision);
        assertEquals(2, layer("Első").sequence); // the others move down one level each
        assertEquals(3, layer("Második").sequence);

        // The theme spinner shows a display name, "Melrevel", for the stored MELREVEL, and its
        // position 0 is saved as OPENSTREETMAP.
        LayerConfig mapsforge = insert(LayerType.MAPSFORGE, "Térkép", n4gMap("orszag").getPath(), "MELREVEL");
        config = Robolectric.buildActivity(MobilLayerConfigActivity.class, new Intent().putExtra("id", mapsforge.id)).setup().get();
        Spinner theme = config.findViewById(R.id.theme_spinner);
        assertEquals("Melrevel", theme.getSelectedItem());
        theme.setSelection(0);
        shadowOf(config).clickMenuItem(R.id.action_save);
        assertEquals("OPENSTREETMAP", layer("Térkép").theme);
    }

    /**
     * The settings activity holds separate fragments tagged "layerSettings" and "mapSettings"; the
     * tests reach each one by its tag.
     */
    private static PreferenceFragment fragment(Activity activity, String tag) {
        return (PreferenceFragment) activity.getFragmentManager().findFragmentByTag(tag);
    }

    /**
     * Clicks through the screen's root adapter, the path a real tap takes, so the preference's own
     * click handling runs (a checkbox toggles). If no item has the key, nothing happens.
     */
    private static void click(PreferenceFragment fragment, String key) {
        PreferenceScreen screen = fragment.getPreferenceScreen();
        for (int i = 0; i < screen.getRootAdapter().getCount(); i++) {
            if (key.equals(((Preference) screen.getRootAdapter().getItem(i)).getKey())) {
                screen.onItemClick(null, null, i, i);
            }
        }
    }

    @Test
    public void layerSettingsListMapsTogglesAndStyleAndReturnReloadMap() throws IOException {
        shapeFile(layersDir, "erdo");
        LayerConfig shape = insert(LayerType.SHAPE, "Erdők", "erdo", null);
        LayerConfig overlay = insert(LayerType.OVERLAY_MBTILES, "Átfedés", mbTiles("fedes").getPath(), null);
        LayerConfig mapsforge = insert(LayerType.MAPSFORGE, "Térkép", n4gMap("orszag").getPath(), "MELREVEL");
        // Makes the mapsforge layer the current base map, so the settings list it as the selection
        // and offer its style list.
        android.preference.PreferenceManager.getDefaultSharedPreferences(context).edit().putString("baseMapKey", mapsforge.id.toString()).commit();

        ActivityController<LayerSettingsActivity> controller = Robolectric.buildActivity(LayerSettingsActivity.class,
                new Intent().putExtra("id", "R1A").putExtra("search", "Bükk")).setup();
        PreferenceFragment settings = fragment(controller.get(), "layerSettings");
        ListPreference baseMap = (ListPreference) settings.findPreference("baseMapKey");
        // The base-map list's title shows the chosen entry's name, not its stored value.
        assertEquals("Térkép", baseMap.getTitle());
        assertTrue(Arrays.asList(baseMap.getEntries()).containsAll(Arrays.asList("OpenStreetMap", "Orto 2005", "Melrevel WMS 1", "Térkép")));
        // Each non-base user layer gets a checkbox keyed "layer_" plus its id, next to the
        // recorded-geometry toggles and "utak".
        for (String key : new String[] { "layer_" + shape.id, "layer_" + overlay.id, "recordedPointsKey", "recordedLinesKey", "recordedPolygonsKey", "utak" }) {
            assertNotNull(key, settings.findPreference(key));
        }
        ListPreference style = (ListPreference) settings.findPreference("n4gFilterId");
        assertEquals(Arrays.asList("Erdészeti", "Vázlat"), Arrays.asList(style.getEntries()));

        // Unchecking the layer also writes enabled = false to its row.
        click(settings, "layer_" + shape.id);
        assertFalse(layer("Erdők").enabled);
        assertFalse(((CheckBoxPreference) settings.findPreference("layer_" + shape.id)).isChecked());

        // Value "1" selects OpenStreetMap; idling the looper lets the change listener update the
        // screen before the checks.
        baseMap.setValue("1");
        ShadowLooper.idleMainLooper();
        assertNull(settings.findPreference("n4gFilterId")); // OpenStreetMap has no style
        assertEquals("OpenStreetMap", ((ListPreference) settings.findPreference("baseMapKey")).getTitle());

        controller.get().onBackPressed();
        Intent result = shadowOf(controller.get()).getResultIntent();
        assertEquals(1, shadowOf(controller.get()).getResultCode());
        // Leaving the screen asks the map to reload, with the base map as well, since the base map
        // changed.
        assertEquals("reloadMap", result.getStringExtra("action"));
        assertTrue(result.getBooleanExtra("reloadBaseMap", false));
        assertEquals("Bükk", result.getStringExtra("search"));
        assertEquals("R1A", result.getStringExtra("id"));
    }

    @Test
    public void mapSettingsShowAndKeepTheirValues() {
        // Started without extras, so it shows the map settings with their defaults, host localhost
        // and zoom 15.
        ActivityController<LayerSettingsActivity> first = Robolectric.buildActivity(LayerSettingsActivity.class).setup();
        PreferenceFragment settings = fragment(first.get(), "mapSettings");
        EditTextPreference host = (EditTextPreference) settings.findPreference("wmsHost");
        assertEquals("localhost", host.getSummary());
        assertEquals("15", settings.findPreference("defaultZoomKey").getSummary());
        // Setting the text stores it, and the summary follows once the looper has run the change
        // listener.
        host.setText("127.0.0.1");
        ShadowLooper.idleMainLooper();
        assertEquals("127.0.0.1", host.getSummary());
        first.get().onBackPressed();
        // The first activity is destroyed before a second one is built, so the second can get the
        // host only from stored preferences.
        first.pause().stop().destroy();
        assertTrue(shadowOf(first.get()).getResultIntent().getBooleanExtra("reloadBaseMap", false));

        LayerSettingsActivity second = Robolectric.buildActivity(LayerSettingsActivity.class).setup().get();
        settings = fragment(second, "mapSettings");
        // The value kept by the first screen shows in a new one, and a later edit updates its
        // summary at once.
        assertEquals("127.0.0.1", settings.findPreference("wmsHost").getSummary());
        ((EditTextPreference) settings.findPreference("wmsPort")).setText("8082");
        assertEquals("8082", settings.findPreference("wmsPort").getSummary());
        assertEquals("127.0.0.1", android.preference.PreferenceManager.getDefaultSharedPreferences(context).getString("wmsHost", null));
    }
}

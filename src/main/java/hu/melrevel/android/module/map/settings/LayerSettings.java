/*
 * Builds the layer settings screen: a base-map picker, checkboxes for map layers, and, for
 * Mapsforge maps, the render-theme style filter and its overlay toggles. onCreate loads the XML
 * preferences, keeps references to the screen and the two optional categories, then calls
 * refreshMaps. refreshMaps loads the style menu of the selected map and then rebuilds the base
 * maps and then the layers. The styleMenu field is shared: populateLayers shows the style sections
 * only when it is non-null. While the fragment is resumed, changing the base map or the style
 * filter clears styleMenu, rebuilds the whole screen and broadcasts a reload-base-map intent.
 */
package hu.melrevel.android.module.map.settings;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;

import app.map.LayerType;
import app.map.StringIds;
import app.map.StyleIds;
import app.map.model.LayerConfig;
import app.map.geo.MapDatabaseHelper;

import app.util.AppStorage;
import app.util.FileHelper;

import org.mapsforge.map.rendertheme.XmlRenderThemeStyleLayer;
import org.mapsforge.map.rendertheme.XmlRenderThemeStyleMenu;

import hu.melrevel.map.interfaces.Factory;

import java.util.List;
import java.util.Locale;
import java.util.Map;

public class LayerSettings extends PreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener {

	/**
	 * The two categories are kept as fields because, once removed from the screen, findPreference
	 * can no longer find them; these references let addPreferenceIfAbsent put them back later.
	 */
	private PreferenceScreen layerScreen;
	private PreferenceCategory filterCategory;
	private PreferenceCategory layersCategory;
	private SharedPreferences preferences;
	/**
	 * Null until refreshMaps loads a Mapsforge style menu. onSharedPreferenceChanged resets it
	 * before each rebuild, so switching to a non-Mapsforge map leaves it null.
	 */
	private XmlRenderThemeStyleMenu styleMenu;

	/**
	 * The presence check searches the whole hierarchy by key, so the key must be the preference's
	 * own key. This stops a cached category from being added to the root screen twice.
	 */
	private void addPreferenceIfAbsent(String key, Preference preference){
		Preference actualPreference = findPreference(key);
		if (actualPreference == null){
			layerScreen.addPreference(preference);
		}
	}

	private void populateBaseMaps() {
		PreferenceCategory mapsCategory = (PreferenceCategory) findPreference("categoryMapsKey");
		// Clearing first means repeated refreshes replace the picker instead of adding another
		// one.
		mapsCategory.removeAll();

		ListPreference listPreference = new ListPreference(getActivity());
		listPreference.setKey("baseMapKey");

		List<LayerConfig> layerConfigs = MapDatabaseHelper.getInstance(getActivity()).getBaseLayers();
		// Entries and values are parallel arrays. A layer with id 3 named "Topo" gives entry
		// "Topo" and value "3" at the same index.
		CharSequence[] entries = new CharSequence[layerConfigs.size()];
		CharSequence[] entriesValue = new CharSequence[layerConfigs.size()];
		int index = 0;

		for (final LayerConfig layerConfig : layerConfigs) {
			entries[index] = layerConfig.name;
			entriesValue[index] = Long.toString(layerConfig.id);
			index++;
		}

		listPreference.setEntries(entries);
		listPreference.setEntryValues(entriesValue);
		listPreference.setEnabled(true);
		listPreference.setPersistent(true);

		// With nothing stored, id "1" is used. If the database has no layer for the id, the title
		// falls back to "OpenStreetMap".
		String layerId = preferences.getString("baseMapKey", "1");
		LayerConfig currentLayerConfig = MapDatabaseHelper.getInstance(getActivity()).getAvailableLayer(layerId);

		listPreference.setTitle(currentLayerConfig != null ? currentLayerConfig.name : "OpenStreetMap");
		listPreference.setDefaultValue(layerId);

		mapsCategory.addPreference(listPreference);
	}

	private void populateLayers() {
		PreferenceCategory mainLayersCategory = (PreferenceCategory) findPreference("mainLayersKey");
		mainLayersCategory.removeAll();
		// Order on screen: shape layers, then the three recorded-geometry boxes, then overlay
		// layers, then the style sections.
		List<LayerConfig> layerConfigs = MapDatabaseHelper.getInstance(getActivity()).getShapeLayers(true);

		for (final LayerConfig layerConfig : layerConfigs) {
			CheckBoxPreference checkBoxPreference = new CheckBoxPreference(getActivity());
			// The key is "layer_" plus the id, so id 12 gives "layer_12". Overlay layers use the
			// same scheme.
			checkBoxPreference.setKey("layer_" + Long.toString(layerConfig.id));
			checkBoxPreference.setPersistent(true);

			checkBoxPreference.setTitle(layerConfig.name);

			// Shape-layer boxes take their checked state from the database flag.
			checkBoxPreference.setChecked(layerConfig.enabled);
			// The listener mirrors the change into the database as 1 or 0. Returning true lets the
			// preference store the new value as well.
			checkBoxPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
				@Override
				public boolean onPreferenceChange(Preference preference, Object o) {
					Boolean newValue = (Boolean) o;
					int enabled = newValue ? 1 : 0;
					MapDatabaseHelper.getInstance(getActivity()).setLayerVisibility(layerConfig.id, enabled);
					return true;
				}
			});
			mainLayersCategory.addPreference(checkBoxPreference);
		}

		// These three boxes have no listener, so their state exists only as the stored preference.
		CheckBoxPreference recordedPointCheckBox = new CheckBoxPreference(getActivity());
		recordedPointCheckBox.setKey("recordedPointsKey");
		recordedPointCheckBox.setPersistent(true);
		recordedPointCheckBox.setTitle(getActivity().getResources().getString(StringIds.RECORDED_POINTS));
		mainLayersCategory.addPreference(recordedPointCheckBox);

		CheckBoxPreference recordedLineCheckBox = new CheckBoxPreference(getActivity());
		recordedLineCheckBox.setKey("recordedLinesKey");
		recordedLineCheckBox.setPersistent(true);
		recordedLineCheckBox.setTitle(getActivity().getResources().getString(StringIds.RECORDED_LINES));
		mainLayersCategory.addPreference(recordedLineCheckBox);

		CheckBoxPreference recordedPolygonCheckBox = new CheckBoxPreference(getActivity());
		recordedPolygonCheckBox.setKey("recordedPolygonsKey");
		recordedPolygonCheckBox.setPersistent(true);
		recordedPolygonCheckBox.setTitle(getActivity().getResources().getString(StringIds.RECORDED_POLYGONS));
		mainLayersCategory.addPreference(recordedPolygonCheckBox);

		layerConfigs = MapDatabaseHelper.getInstance(getActivity()).getOverlayLayers(true);
		// Unlike shape layers, overlay boxes are not seeded from layerConfig.enabled, so they show
		// the stored preference value.
		for (final LayerConfig layerConfig : layerConfigs) {
			CheckBoxPreference layerCheckBox = new CheckBoxPreference(getActivity());
			layerCheckBox.setKey("layer_" + Long.toString(layerConfig.id));
			layerCheckBox.setPersistent(true);

			layerCheckBox.setTitle(layerConfig.name);
			layerCheckBox.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
				@Override
				public boolean onPreferenceChange(Preference preference, Object o) {
					Boolean newValue = (Boolean) o;
					int enabled = newValue ? 1 : 0;
					MapDatabaseHelper.getInstance(getActivity()).setLayerVisibility(layerConfig.id, enabled);
					return true;
				}
			});

			mainLayersCategory.addPreference(layerCheckBox);
		}

		if (styleMenu != null){
			addPreferenceIfAbsent("layerFilterKey", filterCategory);
			addPreferenceIfAbsent("categoryLayersKey", layersCategory);

			String language = Locale.getDefault().getLanguage();

			String styleFilterId = styleMenu.getDefaultValue();
			Map<String, XmlRenderThemeStyleLayer> styleLayers = styleMenu.getLayers();
			// Visible layers are counted first to size the arrays, and the second loop fills them
			// in the same order. With three layers of which two are visible, both arrays get
			// length 2.
			int count = 0;
			for (XmlRenderThemeStyleLayer layer : styleLayers.values()){
				if (layer.isVisible()){
					count = count + 1;
				}
			}			
			CharSequence[] presetNames = new CharSequence[count];
			CharSequence[] presetValues = new CharSequence[count];

			int index = 0;
			for (XmlRenderThemeStyleLayer el : styleLayers.values()){
				if (el.isVisible()){
					presetNames[index] = el.getTitle(language);
					presetValues[index] = el.getId();
					index = index + 1;
				}
			}
			
			// The filter list is offered only when more than one layer is visible. Otherwise its
			// category is removed and styleFilterId stays at the menu default.
			if (count > 1){
				ListPreference filterPreference = new ListPreference(getActivity());
				filterPreference.setKey("n4gFilterId"); 
				filterPreference.setEntries(presetNames);
				filterPreference.setEntryValues(presetValues);    
				filterPreference.setEnabled(true);
				filterPreference.setPersistent(true);

				filterPreference.setDefaultValue(styleMenu.getDefaultValue());

				filterCategory.removeAll(); 
				filterCategory.addPreference(filterPreference);

				// The stored value is checked twice: a null value, or an id not in this menu's
				// layers, falls back to the default layer. An id kept from another map's theme
				// therefore resolves to the default.
				styleFilterId = filterPreference.getValue();
				if (styleFilterId == null){
					styleFilterId = styleMenu.getLayer(styleMenu.getDefaultValue()).getId();
				}  

				if (!styleMenu.getLayers().containsKey(styleFilterId)){
					styleFilterId = styleMenu.getLayer(styleMenu.getDefaultValue()).getId();
				}
				
				filterPreference.setTitle(styleMenu.getLayer(styleFilterId).getTitle(language));
			} else {
				removePreferenceIfPresent("layerFilterKey", filterCategory);
			}

			// The selected layer's overlays become checkboxes keyed by overlay id.
			layersCategory.removeAll();
			List<XmlRenderThemeStyleLayer> overlays = styleMenu.getLayer(styleFilterId).getOverlays();
			for (XmlRenderThemeStyleLayer overlay : overlays){
				CheckBoxPreference layerMenu = new CheckBoxPreference(getActivity());
				layerMenu.setKey(overlay.getId());
				layerMenu.setPersistent(true);
				layerMenu.setTitle(overlay.getTitle(language));
				// The overlay's own enabled flag is applied only when no preference with that id
				// is currently in the hierarchy.
				if (findPreference(overlay.getId()) == null){
					layerMenu.setChecked(overlay.isEnabled());
				}
				layersCategory.addPreference(layerMenu);
			}
		} else {
			// Without a style menu, both style categories are taken off the screen.
			removePreferenceIfPresent("layerFilterKey", filterCategory);
			removePreferenceIfPresent("categoryLayersKey", layersCategory);
		}
	}

	private void refreshMaps(){
		String mapId = preferences.getString("baseMapKey", "1");
		LayerConfig layerConfig = MapDatabaseHelper.getInstance(getActivity()).getAvailableLayer(mapId);
		if (layerConfig != null){
			String shapeName = layerConfig.shapeName;
			String themeName = layerConfig.getThemeName();
            // The map file is resolved from the layer's shape name under the app directory. Only a
            // path ending in the Mapsforge extension loads a style menu.
            String mapFolder = AppStorage.getAppDirectory(getActivity().getApplicationContext());
			String filePath = FileHelper.resolveStoragePath(mapFolder, shapeName);
			if (filePath != null && filePath.endsWith(LayerType.MAPSFORGE.getExtension())){
				styleMenu = Factory.getMFTileSource(6, 22, 256, filePath, themeName, getActivity().getApplication()).getRenderThemeStyleMenu();
			}			
		}

		// The style menu must be loaded before populateLayers runs, because populateLayers reads
		// it.
		populateBaseMaps();
		populateLayers();
	}

	private void removePreferenceIfPresent(String key, Preference preference){
		Preference actualPreference = findPreference(key);
		if (actualPreference != null){
			layerScreen.removePreference(preference);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// preferences must be set before refreshMaps, because populateBaseMaps reads it.
		preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());

		addPreferencesFromResource(StyleIds.LAYER_PREFERENCES);

		// The categories are looked up right after loading the XML, while they are still attached
		// to the screen.
		layerScreen = (PreferenceScreen) findPreference("layerScreen");
		filterCategory = (PreferenceCategory) findPreference("layerFilterKey");
		layersCategory = (PreferenceCategory) findPreference("categoryLayersKey");

		refreshMaps();
	}

	@Override
	public void onPause() {
		super.onPause();
		// The listener is registered only between onResume and onPause, so changes made while
		// paused trigger no rebuild or broadcast.
		preferences.unregisterOnSharedPreferenceChangeListener(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		preferences.registerOnSharedPreferenceChangeListener(this);
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		// A filter change counts only while a style menu exists. Clearing styleMenu first ensures
		// a non-Mapsforge map does not keep the previous map's menu. LayerSettingsActivity listens
		// for this broadcast.
		if ("baseMapKey".equals(key) || (styleMenu != null && "n4gFilterId".equals(key))) {
			styleMenu = null;
			refreshMaps();
			Intent intent = new Intent("android.intent.action.reloadBaseMap")
					.putExtra("reloadBaseMap", true);
            getActivity().sendBroadcast(intent);
	    }
	}
}

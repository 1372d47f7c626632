package app.map;

import hu.melrevel.teri.R;

public final class LayoutIds {
    public static final int coordinate_dialog = R.layout.coordinate_dialog;
    public static final int marker_info_window = R.layout.marker_info_window;
    public static final int filePicker = R.layout.file_picker;
    public static final int activity_map_search = R.layout.activity_map_search;
    public static final int LAYER_SETTINGS = R.layout.layer_settings;
    public static final int geometryItem = R.layout.geometry_item;
    public static final int listActivity = R.layout.list_activity;
    public static final int layer_list_item = R.layout.layer_list_item;
    public static final int poi_list_item = R.layout.poi_list_item;
    public static final int activity_layer_config = R.layout.activity_layer_config;
    public static final int layerAdd = R.layout.layer_add;
    public static final int activity_map = R.layout.activity_map;
    public static final int measure_finish = R.layout.measure_finish;
}

package app.map;

import hu.melrevel.teri.R;

public final class ViewIds {
    public static final int direction_text = R.id.direction_text;
    public static final int visit_button = R.id.visit_button;
    public static final int direction_icon = R.id.direction_icon;
    public static final int latitude_input = R.id.latitude_input;
    public static final int longitude_input = R.id.longitude_input;
    public static final int add = R.id.add;
    public static final int fileGrid = R.id.fileGrid;
    public static final int type = R.id.type;
    public static final int name = R.id.name;
    public static final int file = R.id.file;
    public static final int theme_label = R.id.theme_label;
    public static final int color_label = R.id.color_label;
    public static final int width_label = R.id.width_label;
    public static final int border_color_label = R.id.border_color_label;
    public static final int level_label = R.id.level_label;
    public static final int poi_list = R.id.poi_list;
    public static final int save = R.id.save;
    public static final int search_text = R.id.search_text;
    public static final int action_locate = R.id.action_locate;
    public static final int action_save = R.id.action_save;
    public static final int typeIcon = R.id.typeIcon;
    public static final int list = R.id.list;
    public static final int layer_type_icon = R.id.layer_type_icon;
    public static final int description = R.id.description;
    public static final int delete = R.id.delete;
    public static final int poi_name = R.id.poi_name;
    public static final int poi_coordinates = R.id.poi_coordinates;
    public static final int name_text = R.id.name_text;
    public static final int shape_name_text = R.id.shape_name_text;
    public static final int layer_button = R.id.layer_button;
    public static final int color_spinner = R.id.color_spinner;
    public static final int border_color_spinner = R.id.border_color_spinner;
    public static final int width_seekbar = R.id.width_seekbar;
    public static final int theme_spinner = R.id.theme_spinner;
    public static final int level_spinner = R.id.level_spinner;
    public static final int mapview = R.id.mapview;
    public static final int north_arrow = R.id.north_arrow;
    public static final int buttonMyPosition = R.id.buttonMyPosition;
}

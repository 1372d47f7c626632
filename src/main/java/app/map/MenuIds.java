package app.map;

import hu.melrevel.teri.R;

public final class MenuIds {
    public static final int layerAdd = R.menu.layer_add;
    public static final int map_search = R.menu.map_search;
    public static final int layer_config = R.menu.layer_config;
    public static final int layerList = R.menu.layer_list;
    public static final int measure = R.menu.menu_measure;
}

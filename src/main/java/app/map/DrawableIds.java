package app.map;

import hu.melrevel.teri.R;

public final class DrawableIds {
    public static final int breakpoint_marker = R.drawable.breakpoint_marker;
    public static final int routeVisited = R.drawable.route_visited;
    public static final int route = R.drawable.route;
    public static final int waypoint = R.drawable.waypoint;
    public static final int folderUp = R.drawable.folder_up;
    public static final int folder = R.drawable.folder;
    public static final int file = R.drawable.file;
    public static final int ic_layer_shape = R.drawable.ic_layer_shape;
    public static final int ic_layer_overlay = R.drawable.ic_layer_overlay;
    public static final int ic_layer_base = R.drawable.ic_layer_base;
    public static final int ic_layer_mapsforge = R.drawable.ic_layer_mapsforge;
    public static final int my_position = R.drawable.my_position;
}

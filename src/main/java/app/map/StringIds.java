package app.map;

import hu.melrevel.teri.R;

public final class StringIds {
    public static final int databaseName = R.string.dbname;
    public static final int databaseVersion = R.string.dbversion;
    public static final int appFolderName = R.string.app_name;
    public static final int coordinates = R.string.coordinates;
    public static final int no_location = R.string.no_location;
    public static final int visit_breakpoint = R.string.visit_breakpoint;
    public static final int ok = R.string.ok;
    public static final int cancel = R.string.cancel;
    public static final int select_on_map = R.string.select_on_map;
    public static final int stop_visit = R.string.stop_visit;
    public static final int permissionDeniedHeader = R.string.permissionDeniedHeader;
    public static final int locationPermissionDenied = R.string.locationPermissionDenied;
    public static final int storagePermissionDenied = R.string.storagePermissionDenied;
    public static final int cameraPermissionDenied = R.string.cameraPermissionDenied;
    public static final int smsPermissionDenied = R.string.smsPermissionDenied;
    public static final int RECORDED_POINTS = R.string.recorded_points;
    public static final int RECORDED_LINES = R.string.recorded_lines;
    public static final int RECORDED_POLYGONS = R.string.recorded_polygons;
    public static final int delete = R.string.delete;
    public static final int deleteLayerMessage = R.string.deleteLayerMessage;
    public static final int deleteGeometryMessage = R.string.deleteGeometryMessage;
    public static final int noFileSelected = R.string.noFileSelected;
    public static final int error = R.string.error;
    public static final int missingName = R.string.missingName;
    public static final int missingFile = R.string.missingFile;
    public static final int WMS_HOST = R.string.wms_host;
    public static final int WMS_PORT = R.string.wms_port;
    public static final int DEFAULT_ZOOM = R.string.default_zoom;
    public static final int MEASUREMENT_NUMBER = R.string.measurement_number;
    public static final int location_timeout = R.string.location_timeout;
    public static final int measure_finish = R.string.measure_finish;
    public static final int measure_length = R.string.measure_length;
    public static final int measure_area = R.string.measure_area;
}

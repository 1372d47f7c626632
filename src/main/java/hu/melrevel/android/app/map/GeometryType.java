/*
 * Shape kinds that the map screens switch on to pick an overlay.
 */
package hu.melrevel.android.app.map;

public enum GeometryType {
    POINT, LINE, POLYGON
}

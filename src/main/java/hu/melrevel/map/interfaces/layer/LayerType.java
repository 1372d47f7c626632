/*
 * Layer geometry kinds: single and multi forms of point, line and polygon.
 */
package hu.melrevel.map.interfaces.layer;

public enum LayerType {
    POINT, LINE, POLYGON, MULTIPOINT, MULTILINE, MULTIPOLYGON
}

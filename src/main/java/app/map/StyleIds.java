/*
 * Fixed integer ids for the layer and map preference styles.
 */
package app.map;

public final class StyleIds {
    public static final int LAYER_PREFERENCES = 0x7f0e0001;
    public static final int MAP_PREFERENCES = 0x7f0e0002;
}

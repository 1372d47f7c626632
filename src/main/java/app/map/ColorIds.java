/*
 * Holds the resource id of the layer colour array for lookup.
 */
package app.map;

import hu.melrevel.teri.R;

public final class ColorIds {
    public static final int LAYER_COLORS = R.array.layer_colors;
}

package app.map;

import hu.melrevel.teri.R;

public final class ColorIds {
    public static final int COLOR_PRIMARY = R.array.layer_colors;
}

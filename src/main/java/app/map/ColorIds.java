package app.map;

public final class ColorIds {
    public static final int COLOR_PRIMARY = 0x7f010002;
}

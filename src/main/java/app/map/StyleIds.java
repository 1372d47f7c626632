package app.map;

public final class StyleIds {
    public static final int STYLE_DEFAULT = 0x7f0e0001;
    public static final int STYLE_DARK = 0x7f0e0002;
}

/*
 * Lists map layer kinds, each with a display label and a file extension; the three sources with
 * negative ids have an empty extension. getSupported returns the four file-based types, and
 * extensionOf maps a constant name to its extension.
 */
package app.map;

public enum  LayerType {
    MELREVEL_WMS(-1,"Melrevel WMS", ""),
    OPENSTREETMAP(-2,"OpenStreetMap", ""),
    MELREVEL(-3,"Orto 2005", ""),
    BASE_MBTILES(0,"MBTiles (alapréteg)", ".mbtiles"),
    OVERLAY_MBTILES(1,"MBTiles (átlátszó réteg)", ".mbtiles"),
    MAPSFORGE(2,"N4G", ".n4g"),
    SHAPE(3, "Shape fájl", ".zip");

    String extension, label;

    LayerType(int id, String name, String extension){
        this.label = name;
        this.extension = extension;
    }

    public static LayerType[] getSupported() {
        return new LayerType[]{MAPSFORGE, BASE_MBTILES, OVERLAY_MBTILES, SHAPE};
    }

    /**
     * valueOf throws IllegalArgumentException for an unknown name and NullPointerException for
     * null.
     */
    public static String extensionOf(String name) {
        return LayerType.valueOf(name).getExtension();
    }

    public String getExtension() {
        return extension;
    }
    public String getLabel() {
        return label;
    }

}

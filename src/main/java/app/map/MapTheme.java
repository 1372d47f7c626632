/*
 * Pairs each render theme with a numeric id, a display name and the path of its XML file. idOf and
 * pathOf look up a constant by name through valueOf, so an unknown name throws
 * IllegalArgumentException.
 */
package app.map;

public enum MapTheme {
    OPENSTREETMAP(0,"OpenStreetMap", "renderthemes/openstreetmap.xml"),
    MELREVEL(1, "Melrevel", "renderthemes/melrevel.xml");

    String path, name;
    int id;

    MapTheme(int id, String name, String path) {
        this.name = name;
        this.path = path;
        this.id = id;
    }

    public static int idOf(String name) {
        return MapTheme.valueOf(name).getId();
    }

    public static String pathOf(String name) {
        return MapTheme.valueOf(name).getPath();
    }

    public int getId() {
        return id;
    }
    public String getName() {
        return name;
    }
    public String getPath() {
        return path;
    }
}

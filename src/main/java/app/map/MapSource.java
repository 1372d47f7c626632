/*
 * Names the three map origins: default, local and remote.
 */
package app.map;

public enum MapSource {
    DEFAULT("Alapértelmezett"), LOCAL("Helyi"), REMOTE("Távoli");

    MapSource(String s) {
    }
}

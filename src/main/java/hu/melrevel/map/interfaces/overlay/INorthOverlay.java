/*
 * Small overlay contract whose one operation turns it on or off.
 */
package hu.melrevel.map.interfaces.overlay;

public interface INorthOverlay {

    void setEnabled(boolean status);
}

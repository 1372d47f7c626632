/*
 * Deprecated overlay contract that can only be turned on or off.
 */
package hu.melrevel.map.interfaces.rotation;

@Deprecated
public interface IRotationOverlay {
    void setEnabled(boolean status);
}

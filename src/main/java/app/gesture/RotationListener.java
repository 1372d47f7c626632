/*
 * Receives from RotationDetector each rotation step in degrees.
 */
package app.gesture;

@Deprecated
public interface RotationListener {

    void onRotate(float dif);
}

/*
 * Compass overlay whose center can be placed and which gives its orientation and hit-tests touch
 * events.
 */
package hu.melrevel.map.interfaces.overlay;

import android.view.MotionEvent;

public interface ICompassOverlay {

    void setCompassCenter(float x, float y);

    boolean enableCompass();

    float getOrientation();

    boolean contains(MotionEvent e);

}

package app.gesture;

import android.view.MotionEvent;

@Deprecated
public class RotationDetector {
    private RotationListener listener;
    protected float angle;

    public RotationDetector(RotationListener listener){
        this.listener = listener;
    }

    private static float angleOf(MotionEvent event){
        double dx = event.getX(0) - event.getX(1);
        double dy = event.getY(0) - event.getY(1);

		/*
		Here we obtain the radians between the vector created by two finger points
		and convert it to degrees
		 */
        return (float) Math.toDegrees(Math.atan2(dy, dx));
    }

    public void handleEvent(MotionEvent event){
        if (event.getPointerCount() != 2){
            return;
        }

		/*
		If a finger is newly placed on to the screen we set our angle
		to the angle formed by the new finger positions
		 */
        if (event.getActionMasked() == MotionEvent.ACTION_POINTER_DOWN){
            angle = angleOf(event);
        }

        float newAngle = angleOf(event);
		/*
		calculate the difference between the angle formed by the last finger positions
		and the angle formed by most recent finger positions
		 */
        float dif =  newAngle - angle;
        // across the -180/180 seam of atan2 the difference is taken the short way round
        if (dif > 180) dif -= 360;
        else if (dif < -180) dif += 360;
        angle += dif;

		/*
		notify the listener about the rotation difference
		 */
        listener.onRotate(dif);
    }
}

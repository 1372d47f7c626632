/* Stand-in for support-v4's ViewCompat (not served), for the one call graphview 4.2.2 makes. */
package android.support.v4.view;

import android.view.View;

public class ViewCompat {
    public static void postInvalidateOnAnimation(View view) {
        view.postInvalidateOnAnimation();
    }
}

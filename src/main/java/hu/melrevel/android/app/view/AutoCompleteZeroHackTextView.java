/*
 * Autocomplete field that offers suggestions before anything is typed: filtering is allowed at any
 * text length, and every touch opens the drop-down list.
 */
package hu.melrevel.android.app.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AutoCompleteTextView;

public class AutoCompleteZeroHackTextView extends AutoCompleteTextView {

    public AutoCompleteZeroHackTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Returns false so the touch still gets normal text-field handling after the list
                // opens.
                AutoCompleteZeroHackTextView.this.showDropDown();
                return false;
            }
        });
    }

    @Override
    public boolean enoughToFilter() {
        return true;
    }
}

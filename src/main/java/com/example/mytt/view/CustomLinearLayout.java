/*
 * A LinearLayout that, when a touch gesture begins inside it, asks its parent chain not to
 * intercept the rest of that gesture. It never intercepts events itself, so its children still
 * receive them.
 */
package com.example.mytt.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewParent;
import android.widget.LinearLayout;

public class CustomLinearLayout extends LinearLayout {
    public CustomLinearLayout(Context context) {
        super(context);
    }

    public CustomLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        final int action = ev.getActionMasked();

        // Keep parents from stealing the gesture once it starts here
        if (action == MotionEvent.ACTION_DOWN){

            ViewParent parent = getParent();
            if (parent != null){
                parent.requestDisallowInterceptTouchEvent(true);
            }

        }

        // Returning false lets every event flow on to the children; the layout only changes how
        // its ancestors behave.
        return false;
    }
}

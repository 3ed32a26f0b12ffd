/*
 * Routes every touch to a GestureDetector built from the listener given to setGestureListener;
 * until that call the view handles touches as a plain ImageView.
 */
package com.lorvilio.dguard_android.util.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * ImageView that hands its touches to a gesture listener, so a double tap can be told apart.
 */
public class DoubleTapView extends ImageView {

    private GestureDetector gestureDetector;

    public DoubleTapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setGestureListener(GestureDetector.SimpleOnGestureListener listener) {
        gestureDetector = new GestureDetector(getContext(), listener);
        gestureDetector.setOnDoubleTapListener(listener);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (gestureDetector != null) {
            // The listener's onDown must return true, or the rest of the gesture, and with it the
            // double tap, does not reach this view.
            return gestureDetector.onTouchEvent(event);
        }
        return super.onTouchEvent(event);
    }
}

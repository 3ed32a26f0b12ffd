/*
 * Stand-in for PhotoView (uk.co.senab.photoview): the served library has no refresh(). A plain
 * ImageView that shows the camera frame; refresh() lays it out and draws it again.
 */
package uk.co.senab.photoview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class PhotoView extends ImageView {

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void refresh() {
        requestLayout();
        invalidate();
    }
}

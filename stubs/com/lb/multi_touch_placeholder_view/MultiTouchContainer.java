// Stands in for com.lb's MultiTouchContainer (library not served): the card's layout, which can
// render its area into a bitmap of the card's size.
package com.lb.multi_touch_placeholder_view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

public class MultiTouchContainer extends RelativeLayout {
    public MultiTouchContainer(Context context) {
        super(context);
    }

    public MultiTouchContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MultiTouchContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Draws what shows in this container's area (the parent's views beneath it, such as the card
     * picture, and its own children), scaled to fill the given bitmap, and returns the bitmap.
     */
    public Bitmap finishDrawing(Bitmap bitmap) {
        Canvas canvas = new Canvas(bitmap);
        if (getWidth() > 0 && getHeight() > 0) {
            canvas.scale((float) bitmap.getWidth() / getWidth(), (float) bitmap.getHeight() / getHeight());
        }
        if (getParent() instanceof View) {
            canvas.clipRect(0, 0, getWidth(), getHeight());
            canvas.translate(-getLeft(), -getTop());
            ((View) getParent()).draw(canvas);
        } else {
            draw(canvas);
        }
        return bitmap;
    }
}

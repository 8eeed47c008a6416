// Stands in for com.lb's MultiTouchImageView (library not served): a bitmap that is moved with one
// finger and zoomed/rotated with two, from touches its container forwards to onTouch().
package com.lb.multi_touch_placeholder_view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

public class MultiTouchImageView extends AppCompatImageView {

    public interface OnDoubleTapListener {
        boolean onDoubleTap(View view);
    }

    private final Matrix imageMatrix = new Matrix();
    private GestureDetector tapDetector;
    private OnDoubleTapListener onDoubleTapListener;
    private Bitmap bitmap;
    private boolean enableGestures = true;
    private boolean tracking;
    private float rotationDegrees;
    private float lastX, lastY, lastSpan, lastAngle;
    private int lastPointerCount;

    public MultiTouchImageView(Context context) {
        super(context);
        setScaleType(ScaleType.MATRIX);
        initGestures(context);
    }

    public void setMovingBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        setImageBitmap(bitmap);
    }

    public void setEnableGestures(boolean enableGestures) {
        this.enableGestures = enableGestures;
    }

    public void setOnDoubleTapListener(OnDoubleTapListener listener) {
        onDoubleTapListener = listener;
    }

    /** Resets the image placement and the tap detection. */
    public void initGestures(Context context) {
        tapDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                return performClick();
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                return onDoubleTapListener != null && onDoubleTapListener.onDoubleTap(MultiTouchImageView.this);
            }
        });
        imageMatrix.reset();
        rotationDegrees = 0;
        setImageMatrix(imageMatrix);
    }

    /** Scales the bitmap to cover a width x height view, centred. */
    public void initCenterCrop(int width, int height) {
        imageMatrix.reset();
        rotationDegrees = 0;
        if (bitmap != null && bitmap.getWidth() > 0 && bitmap.getHeight() > 0 && width > 0 && height > 0) {
            float scale = Math.max((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
            imageMatrix.setScale(scale, scale);
            imageMatrix.postTranslate((width - bitmap.getWidth() * scale) / 2f, (height - bitmap.getHeight() * scale) / 2f);
        }
        setImageMatrix(imageMatrix);
    }

    /** Turns the image (not the view) about the view's centre to the given angle. */
    public void setRotationDegrees(float degrees) {
        imageMatrix.postRotate(degrees - rotationDegrees, getWidth() / 2f, getHeight() / 2f);
        rotationDegrees = degrees;
        setImageMatrix(imageMatrix);
    }

    /** Handles a touch given in the parent's coordinates; a gesture must start on this view. */
    public boolean onTouch(MotionEvent event) {
        MotionEvent local = MotionEvent.obtain(event);
        Matrix toLocal = new Matrix();
        getMatrix().invert(toLocal);
        local.offsetLocation(-getLeft(), -getTop());
        local.transform(toLocal);
        try {
            int action = local.getActionMasked();
            if (action == MotionEvent.ACTION_DOWN) {
                tracking = local.getX() >= 0 && local.getY() >= 0 && local.getX() <= getWidth() && local.getY() <= getHeight();
                lastPointerCount = 0;
            }
            if (!tracking) {
                return false;
            }
            tapDetector.onTouchEvent(local);
            if (enableGestures) {
                move(local);
            }
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                tracking = false;
            }
            return true;
        } finally {
            local.recycle();
        }
    }

    private void move(MotionEvent e) {
        int count = e.getActionMasked() == MotionEvent.ACTION_POINTER_UP ? e.getPointerCount() - 1 : e.getPointerCount();
        int skip = e.getActionMasked() == MotionEvent.ACTION_POINTER_UP ? e.getActionIndex() : -1;
        float x = 0, y = 0;
        for (int i = 0; i < e.getPointerCount(); i++) {
            if (i != skip) {
                x += e.getX(i);
                y += e.getY(i);
            }
        }
        if (count == 0) {
            return;
        }
        x /= count;
        y /= count;
        float span = 0, angle = 0;
        if (count >= 2) {
            int a = skip == 0 ? 1 : 0;
            int b = skip == 0 || skip == 1 ? 2 : 1;
            if (b < e.getPointerCount()) {
                float dx = e.getX(b) - e.getX(a);
                float dy = e.getY(b) - e.getY(a);
                span = (float) Math.hypot(dx, dy);
                angle = (float) Math.toDegrees(Math.atan2(dy, dx));
            } else {
                count = 1;
            }
        }
        if (count == lastPointerCount && e.getActionMasked() == MotionEvent.ACTION_MOVE) {
            imageMatrix.postTranslate(x - lastX, y - lastY);
            if (count >= 2 && lastSpan > 0) {
                float scale = span / lastSpan;
                imageMatrix.postScale(scale, scale, x, y);
                imageMatrix.postRotate(angle - lastAngle, x, y);
                rotationDegrees += angle - lastAngle;
            }
            setImageMatrix(imageMatrix);
        }
        lastPointerCount = count;
        lastX = x;
        lastY = y;
        lastSpan = span;
        lastAngle = angle;
    }

    @Override
    public Parcelable onSaveInstanceState() {
        Bundle state = new Bundle();
        state.putParcelable("super", super.onSaveInstanceState());
        float[] values = new float[9];
        imageMatrix.getValues(values);
        state.putFloatArray("matrix", values);
        state.putFloat("rotation", rotationDegrees);
        return state;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        if (!(state instanceof Bundle)) {
            return;
        }
        Bundle bundle = (Bundle) state;
        super.onRestoreInstanceState(bundle.getParcelable("super"));
        float[] values = bundle.getFloatArray("matrix");
        if (values != null) {
            imageMatrix.setValues(values);
            setImageMatrix(imageMatrix);
        }
        rotationDegrees = bundle.getFloat("rotation");
    }
}

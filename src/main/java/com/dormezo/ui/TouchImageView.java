/*
 * Shows an image that zooms by pinch or double tap and pans while zoomed; a single tap counts as a
 * click. Touch events feed a ScaleGestureDetector and a GestureDetector. Their callbacks change
 * one shared Matrix through zoomBy, fitImage and fixTranslation, then set it on the view. The
 * matrix only takes effect once fitImage has switched the scale type to MATRIX, and that needs
 * both a sized drawable and a laid-out view. Saved state carries the zoom and the matrix values,
 * which stay pending until fitImage can apply them.
 */
package com.dormezo.ui;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

/**
 * An image view that zooms with pinch or double tap and pans while zoomed. A single tap is a click.
 * Zoom 1 is the image fitted to the view; the matrix takes over from the scale type on the first
 * gesture.
 */
public class TouchImageView extends AppCompatImageView {
    public interface OnTouchImageViewListener {
        void onMove();
    }

    private static final float MAX_ZOOM = 3f;
    private static final float DOUBLE_TAP_ZOOM = 2f;

    private final Matrix mMatrix = new Matrix();
    /**
     * Zoom relative to the fitted image, from 1 to MAX_ZOOM. zoomBy clamps it and fitImage resets
     * it to exactly 1f, so isZoomed can compare exactly.
     */
    private float mZoom = 1f;
    /**
     * Restored matrix values, together with mPendingZoom, held until a drawable and a view size
     * let fitImage apply them.
     */
    @Nullable
    private float[] mPendingValues;
    private float mPendingZoom = 1f;
    private ScaleGestureDetector mScaleDetector;
    private GestureDetector mGestureDetector;
    @Nullable
    private OnTouchImageViewListener mListener;

    public TouchImageView(Context context) {
        super(context);
        init(context);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TouchImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        setClickable(true);
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // onSingleTapConfirmed waits out the double-tap timeout, so a double tap never
                // also clicks.
                return performClick();
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // A double tap toggles: any zoom above 1 goes back to the fit, otherwise the image
                // zooms 2x around the tap point.
                if (isZoomed()) {
                    fitImage();
                } else {
                    zoomBy(DOUBLE_TAP_ZOOM, e.getX(), e.getY());
                }
                return true;
            }

            @Override
            public boolean onScroll(@Nullable MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // At zoom 1 the fitted image is already centred, so there is nothing to pan.
                if (!isZoomed()) {
                    return false;
                }
                mMatrix.postTranslate(-distanceX, -distanceY);
                fixTranslation();
                setImageMatrix(mMatrix);
                return true;
            }
        });
    }

    public void setOnTouchImageViewListener(@Nullable OnTouchImageViewListener listener) {
        mListener = listener;
    }

    public boolean isZoomed() {
        return mZoom != 1f;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (getDrawable() == null) {
            return super.onTouchEvent(event);
        }
        mScaleDetector.onTouchEvent(event);
        mGestureDetector.onTouchEvent(event);
        if (mListener != null) {
            // onMove fires for every touch event while there is a drawable, taps included.
            mListener.onMove();
        }
        return true;
    }

    @Override
    public void setImageDrawable(@Nullable Drawable drawable) {
        super.setImageDrawable(drawable);
        // Called by the super constructor too, before init has run.
        if (mScaleDetector == null) {
            return;
        }
        // A new drawable is refitted when a restore is pending, the view is zoomed or it is
        // already in matrix mode, because the old matrix was built for the previous image. Unless
        // a restore is pending, this also drops the zoom back to 1.
        if (mPendingValues != null || ((mZoom != 1f || getScaleType() == ScaleType.MATRIX) && drawable != null)) {
            fitImage();
        } else if (drawable == null) {
            mZoom = 1f;
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The fit depends on the view size, so it is redone on resize. This is also where a
        // restore left pending from before layout gets applied.
        if (getScaleType() == ScaleType.MATRIX || mPendingValues != null) {
            fitImage();
        }
    }

    /** Fits the image in the view (zoom 1), or applies a restored matrix once the image is there. */
    private void fitImage() {
        Drawable drawable = getDrawable();
        int viewWidth = getWidth();
        int viewHeight = getHeight();
        // Nothing changes until there is a drawable with an intrinsic size and a measured view,
        // and any pending values are kept for a later call.
        if (drawable == null || viewWidth == 0 || viewHeight == 0
                || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            return;
        }
        if (mPendingValues != null) {
            mMatrix.setValues(mPendingValues);
            mZoom = mPendingZoom;
            mPendingValues = null;
            // Restored values were built for the old view size, so the translation is clamped
            // again for the current size.
            fixTranslation();
        } else {
            float dw = drawable.getIntrinsicWidth();
            float dh = drawable.getIntrinsicHeight();
            // Scales the image to fit inside the view, then centres it. For example, with a
            // 1000x500 view and a 2000x2000 image, the scale is min(0.5, 0.25) = 0.25, giving a
            // 500x500 image shifted by (250, 0).
            float scale = Math.min(viewWidth / dw, viewHeight / dh);
            mMatrix.setScale(scale, scale);
            mMatrix.postTranslate((viewWidth - dw * scale) / 2f, (viewHeight - dh * scale) / 2f);
            mZoom = 1f;
        }
        setScaleType(ScaleType.MATRIX);
        setImageMatrix(mMatrix);
    }

    private void zoomBy(float factor, float focusX, float focusY) {
        // The first gesture switches from the scale type to the fitted matrix, so zooming starts
        // from the fit.
        if (getScaleType() != ScaleType.MATRIX) {
            fitImage();
        }
        // For example, zoom 2.5 pinched by 1.6 would give 4, which is clamped to 3, so the matrix
        // is scaled by 3 / 2.5 = 1.2 around the focus point.
        float newZoom = Math.max(1f, Math.min(MAX_ZOOM, mZoom * factor));
        float applied = newZoom / mZoom;
        mZoom = newZoom;
        mMatrix.postScale(applied, applied, focusX, focusY);
        fixTranslation();
        setImageMatrix(mMatrix);
    }

    /** Centres an image smaller than the view and keeps a larger one from leaving a gap at an edge. */
    private void fixTranslation() {
        Drawable drawable = getDrawable();
        if (drawable == null) {
            return;
        }
        // Maps the image bounds through the matrix to get the on-screen rect, then shifts each
        // axis by correction.
        RectF rect = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        mMatrix.mapRect(rect);
        mMatrix.postTranslate(correction(rect.left, rect.right, getWidth()), correction(rect.top, rect.bottom, getHeight()));
    }

    /**
     * On each axis, an image no larger than the view is centred, and a larger one is pulled back
     * so it leaves no gap. With a view 1000 wide, a 400-wide image starting at 100 moves by 200, a
     * 2000-wide one starting at 50 moves by -50, and one ending at 900 moves by 100.
     */
    private static float correction(float start, float end, int viewSize) {
        float size = end - start;
        if (size <= viewSize) {
            return (viewSize - size) / 2f - start;
        }
        if (start > 0) {
            return -start;
        }
        if (end < viewSize) {
            return viewSize - end;
        }
        return 0;
    }

    @Override
    public Parcelable onSaveInstanceState() {
        Bundle bundle = new Bundle();
        bundle.putParcelable("super", super.onSaveInstanceState());
        bundle.putFloat("zoom", mZoom);
        // Matrix values are saved only in matrix mode; before the first gesture the scale type
        // alone describes the image.
        if (getScaleType() == ScaleType.MATRIX) {
            float[] values = new float[9];
            mMatrix.getValues(values);
            bundle.putFloatArray("matrix", values);
        }
        return bundle;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        if (!(state instanceof Bundle)) {
            super.onRestoreInstanceState(state);
            return;
        }
        Bundle bundle = (Bundle) state;
        super.onRestoreInstanceState(bundle.getParcelable("super"));
        float[] values = bundle.getFloatArray("matrix");
        // Without matrix values, the zoom is not restored either.
        if (values != null) {
            mPendingValues = values;
            mPendingZoom = bundle.getFloat("zoom", 1f);
            // This call may return early before layout or before the drawable is set, in which
            // case onSizeChanged or setImageDrawable applies the pending values later.
            fitImage();
        }
    }
}

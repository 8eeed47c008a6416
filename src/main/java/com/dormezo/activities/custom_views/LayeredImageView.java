/*
 * Draws extra bitmaps as layers over the ImageView's own image, each mapped through the image
 * matrix, the view's padding and an optional per-layer matrix. A layer can carry an Animation
 * whose matrix and alpha are applied on each frame. onDraw keeps requesting redraws while any
 * layer animation is still running, and drops each animation once it finishes. Adding or removing
 * layers, and starting an animation on one, also triggers a redraw.
 */
package com.dormezo.activities.custom_views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;

import androidx.appcompat.widget.AppCompatImageView;

import java.util.ArrayList;

/**
 * attempt to enhance ImageView to support animated layers
 */
public class LayeredImageView extends AppCompatImageView {

    /**
     * Drawn in index order, so later layers cover earlier ones.
     */
    private ArrayList<Layer> mLayers;
    private Paint mPaint;
    private Matrix mDrawMatrix;

    public LayeredImageView(Context context) {
        super(context);
        init();
    }

    public LayeredImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public void addLayer(Bitmap bitmap, Matrix matrix) {
        Layer layer = new Layer(bitmap, matrix);
        mLayers.add(layer);
        invalidate();
    }

    public void addLayer(Bitmap bitmap) {
        addLayer(bitmap, null);
    }

    /**
     * Inserts at index and shifts later layers up; an index outside 0..size throws from ArrayList.
     */
    public void addLayer(int index, Bitmap bitmap, Matrix matrix) {
        Layer layer = new Layer(bitmap, matrix);
        mLayers.add(index, layer);
        invalidate();
    }

    public void addLayer(int index, Bitmap bitmap) {
        addLayer(index, bitmap, null);
    }

    public void removeAllLayers() {
        mLayers.clear();
        invalidate();
    }

    public void removeLayer(int index) {
        mLayers.remove(index);
        invalidate();
    }

    public int getLayersSize() {
        return mLayers.size();
    }

    protected void init() {
        mLayers = new ArrayList<>();
        mDrawMatrix = new Matrix();
        mPaint = new Paint();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        final Matrix matrix = getImageMatrix();
        boolean invalidate = false;

        if (matrix == null) {
            return;
        }

        int layersSize = mLayers.size();
        for (int i = 0; i < layersSize; i++) {
            // prepare matrix
            mDrawMatrix.set(matrix);
            // The image matrix maps into the content area, so the padding offset is added after
            // it; the layer matrix is pre-concatenated so it acts in the layer bitmap's own
            // coordinates before the image matrix.
            mDrawMatrix.postTranslate(getPaddingLeft(), getPaddingTop());
            Layer layer = mLayers.get(i);
            if (layer.matrix != null) {
                mDrawMatrix.preConcat(layer.matrix);
            }

            // pre-animation
            Animation animation = layer.animation;
            if (animation == null) {
                canvas.drawBitmap(layer.bitmap, mDrawMatrix, null);

            } else {
                // first frame, start animation
                if (!animation.isInitialized()) {
                    // The parent size comes from the view's drawable bounds, so an animated layer
                    // needs an image drawable set on the view.
                    Rect bounds = getDrawable().getBounds();
                    animation.initialize(
                            layer.bitmap.getWidth(),
                            layer.bitmap.getHeight(),
                            bounds.width(),
                            bounds.height()
                    );
                }
                // use animation
                if (animation.getTransformation(
                        AnimationUtils.currentAnimationTimeMillis(), layer.transformation)) {
                    Matrix animationMatrix = layer.transformation.getMatrix();
                    mDrawMatrix.preConcat(animationMatrix);

                    // Transformation alpha runs from 0 to 1; e.g. 0.5 gives 127 after the int
                    // cast.
                    int alpha = (int) (255 * layer.transformation.getAlpha());
                    mPaint.setAlpha(alpha);

                    canvas.drawBitmap(layer.bitmap, mDrawMatrix, mPaint);

                    // Any animation still running schedules another frame after this pass.
                    invalidate = true;
                } else {
                    // Once finished, the layer is drawn without the animation's matrix and alpha
                    // from then on.
                    layer.animation = null;
                    canvas.drawBitmap(layer.bitmap, mDrawMatrix, null);
                }
            }
        }

        if (invalidate) {
            invalidate();
        }

    }

    public void startLayerAnimation(int layer, Animation animation) {
        Layer l = mLayers.get(layer);
        // Resets the matrix and alpha left by a previous animation. Animation.start() makes the
        // animation begin at its next getTransformation call, which is the next onDraw. A null
        // animation just stops the layer.
        l.transformation.clear();
        l.animation = animation;
        if (animation != null) {
            animation.start();
        }
        invalidate();
    }

    public void stopLayerAnimation(int layer) {
        Layer l = mLayers.get(layer);
        if (l.animation != null) {
            l.animation = null;
            invalidate();
        }
    }

    private static class Layer {

        final Bitmap bitmap;
        final Matrix matrix;
        final Transformation transformation;
        Animation animation;

        public Layer(Bitmap bitmap, Matrix matrix) {
            this.bitmap = bitmap;
            this.transformation = new Transformation();
            this.matrix = matrix;
        }

    }

}

/*
 * Draws its bitmap as a rounded rectangle by filling it with a clamped BitmapShader on the
 * drawable's own paint, with anti-aliasing for smooth corners.
 */
package com.dormezo.activities.custom_views;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;

public class RoundedCornersDrawable extends BitmapDrawable {

    private final float borderRadius;
    private final Paint paint;
    private final RectF rect;

    public RoundedCornersDrawable(Resources res, Bitmap bitmap, float borderRadius) {
        super(res, bitmap);
        BitmapShader shader = new BitmapShader(getBitmap(), Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        final Bitmap b = getBitmap();
        paint = getPaint();

        paint.setAntiAlias(true);
        paint.setShader(shader);

        int w = b.getWidth();
        int h = b.getHeight();

        // The rectangle is the bitmap's pixel size placed at the origin, not the drawable bounds.
        rect = new RectF(0, 0, w, h);
        // A negative radius becomes 15 percent of the shorter side, so a 200x100 bitmap gets 15.
        this.borderRadius = borderRadius < 0 ? 0.15f * Math.min(w, h) : borderRadius;
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.drawRoundRect(rect, borderRadius, borderRadius, paint);
    }
}

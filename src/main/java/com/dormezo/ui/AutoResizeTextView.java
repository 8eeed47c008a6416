/*
 * A text view that hands text shrinking to AppCompat's uniform auto-size. setMinTextSize sets the
 * size range in pixels.
 */
package com.dormezo.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.widget.TextViewCompat;

/**
 * Text view that shrinks its text to fit, from its text size down to minTextSize (pixels).
 */
public class AutoResizeTextView extends AppCompatTextView {

    public AutoResizeTextView(Context context) {
        super(context);
    }

    public AutoResizeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AutoResizeTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setMinTextSize(float minTextSize) {
        // Sizes are rounded to whole pixels, with a step of 1. A minimum of 12.4 and a text size
        // of 40 give 12..40. A text size below the minimum raises the upper bound to the minimum.
        int min = Math.max(1, Math.round(minTextSize));
        int max = Math.max(min, Math.round(getTextSize()));
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(this, min, max, 1, TypedValue.COMPLEX_UNIT_PX);
    }
}

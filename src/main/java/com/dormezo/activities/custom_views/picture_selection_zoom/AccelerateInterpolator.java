package com.dormezo.activities.custom_views.picture_selection_zoom;

import android.view.animation.Interpolator;

/**
 * An interpolator where the rate of change starts out slowly and
 * and then accelerates.
 *
 */
public class AccelerateInterpolator implements Interpolator {
    /**
     * Factor as passed in; the curve's exponent is twice this value.
     */
    private final float mFactor;
    private final double mDoubleFactor;

    /**
     * Constructor
     */
    public AccelerateInterpolator() {
        // Keeps the pair consistent: exponent 2.0 is 2 * 1.0.
        mFactor = 1.0f;
        mDoubleFactor = 2.0;
    }

    /**
     * Constructor
     *
     * @param factor Degree to which the animation should be eased. Setting factor to 1.0f produces
     *               a y=x^2 parabola. Increasing factor above 1.0f exaggerates
     *               the ease-in effect (i.e., it starts even slower and ends even faster)
     */

    public AccelerateInterpolator(final float factor) {
        mFactor = factor;
        mDoubleFactor = 2 * mFactor;
    }

    @Override
    public float getInterpolation(final float input) {
        // Plain multiply for the default curve, skipping Math.pow; same result as pow(input, 2).
        if (mFactor == 1.0f) {
            return input * input;
        } else {
            // Exponent is 2 * factor. For factor 1.5 this is input^3, so 0.5 maps to 0.125.
            return (float) Math.pow(input, mDoubleFactor);
        }
    }
}

package com.dormezo.activities.custom_views.picture_selection_zoom;

import android.view.animation.Interpolator;

/**
 * An interpolator where the rate of change starts out quickly and
 * and then decelerates.
 *
 */
public class DecelerateInterpolator implements Interpolator {
    private float mFactor;

    /**
     * Constructor
     */
    public DecelerateInterpolator() {
        mFactor = 1.0f;
    }

    /**
     * Constructor
     *
     * @param factor Degree to which the animation should be eased. Setting factor to 1.0f produces
     *               an upside-down y=x^2 parabola. Increasing factor above 1.0f exaggerates
     *               the ease-out effect (i.e., it starts even faster and ends even slower)
     */

    public DecelerateInterpolator(final float factor) {
        mFactor = factor;
    }

    @Override
    public float getInterpolation(final float input) {
        if (mFactor == 1.0f) {
            // Mirrored parabola 1 - (1 - x)^2. For example, 0.5 maps to 0.75.
            return (float) (1.0f - (1.0f - input) * (1.0f - input));
        } else {
            // Exponent is 2 * factor. For factor 2, 0.5 maps to 1 - 0.5^4 = 0.9375.
            return (float) (1.0f - Math.pow((1.0f - input), 2 * mFactor));
        }
    }
}

package com.dormezo.birthdays.infrastructure.ui.custom_views.circlelist;

import android.view.View;
import android.widget.AbsListView;

/**
 * Lays the rows of a vertical list along an arc: the row at the vertical middle stays in place at
 * full size, rows further away move right and shrink, like cards on a wheel.
 */
public class CircularViewModifier extends ViewModifier {

    /** Scale of a row at the top or bottom edge. */
    private static final float MIN_SCALE = 0.8f;

    @Override
    void applyToView(final View view, final AbsListView parentView) {
        final float halfHeight = parentView.getHeight() / 2f;
        if (halfHeight <= 0) {
            return;
        }
        final float viewCenter = view.getTop() + view.getHeight() / 2f;
        // -1 at the top edge, 0 in the middle, 1 at the bottom edge.
        final float offset = Math.max(-1f, Math.min(1f, (viewCenter - halfHeight) / halfHeight));
        final double angle = offset * Math.PI / 2;

        final float radius = halfHeight;
        view.setTranslationX((float) (radius * (1 - Math.cos(angle))) / 2f);
        final float scale = 1f - (1f - MIN_SCALE) * Math.abs(offset);
        view.setScaleX(scale);
        view.setScaleY(scale);
    }
}

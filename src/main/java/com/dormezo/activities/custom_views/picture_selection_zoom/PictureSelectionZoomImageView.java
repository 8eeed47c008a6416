/*
 * Exposes a zoomable image view's size and position as layout-parameter fields, so callers can
 * move and resize it by reading and writing width, height, left margin and top margin. Each setter
 * fetches the current layout params, changes one field and assigns them back. The X and Y
 * accessors cast to MarginLayoutParams, so they need a parent whose layout params carry margins;
 * otherwise the cast throws ClassCastException.
 */
package com.dormezo.activities.custom_views.picture_selection_zoom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.dormezo.ui.TouchImageView;

public class PictureSelectionZoomImageView extends TouchImageView {
    public PictureSelectionZoomImageView(final Context context) {
        super(context);
    }

    public PictureSelectionZoomImageView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public PictureSelectionZoomImageView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Passing the edited params back through setLayoutParams, rather than only mutating them,
     * makes the view request a new layout with the changed size.
     */
    public void setContentHeight(final int height) {
        ViewGroup.LayoutParams lp = getLayoutParams();
        lp.height = height;
        setLayoutParams(lp);
    }

    public void setContentWidth(final int width) {
        ViewGroup.LayoutParams lp = getLayoutParams();
        lp.width = width;
        setLayoutParams(lp);
    }

    public int getContentHeight() {
        return getLayoutParams().height;
    }

    public int getContentWidth() {
        return getLayoutParams().width;
    }

    /**
     * X and Y are the left and top margins within the parent, so moving the view changes its
     * layout rather than applying a drawing translation.
     */
    public int getContentX() {
        return ((ViewGroup.MarginLayoutParams) getLayoutParams()).leftMargin;
    }

    public void setContentX(final int x) {
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) getLayoutParams();
        lp.leftMargin = x;
        setLayoutParams(lp);
    }

    public int getContentY() {
        return ((ViewGroup.MarginLayoutParams) getLayoutParams()).topMargin;
    }

    public void setContentY(final int y) {
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) getLayoutParams();
        lp.topMargin = y;
        setLayoutParams(lp);
    }
}

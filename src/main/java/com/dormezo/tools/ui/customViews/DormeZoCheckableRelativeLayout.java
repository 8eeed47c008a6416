/*
 * A RelativeLayout that holds a checked flag and adds android.R.attr.state_checked to its drawable
 * state while checked, so state-list backgrounds can react to it. setChecked and toggle change the
 * flag and request a refresh, and the framework then rebuilds the state through
 * onCreateDrawableState.
 */
package com.dormezo.tools.ui.customViews;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.RelativeLayout;

/**
 * RelativeLayout that implements Checkable and exposes state_checked to its drawables.
 */
public class DormeZoCheckableRelativeLayout extends RelativeLayout implements Checkable {
    private static final int[] CHECKED_STATE_SET = {android.R.attr.state_checked};

    private boolean mChecked;

    public DormeZoCheckableRelativeLayout(Context context) {
        super(context);
    }

    public DormeZoCheckableRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DormeZoCheckableRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected int[] onCreateDrawableState(int extraSpace) {
        // One extra slot is requested so that mergeDrawableStates has a free place in the array
        // for state_checked; the merge needs that empty slot to write into.
        final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
        if (isChecked()) {
            mergeDrawableStates(drawableState, CHECKED_STATE_SET);
        }
        return drawableState;
    }

    @Override
    public boolean isChecked() {
        return mChecked;
    }

    @Override
    public void setChecked(boolean checked) {
        // The refresh runs only on a real change, so setting the same value again does not rebuild
        // the drawable state.
        if (mChecked != checked) {
            mChecked = checked;
            refreshDrawableState();
        }
    }

    @Override
    public void toggle() {
        setChecked(!isChecked());
    }
}

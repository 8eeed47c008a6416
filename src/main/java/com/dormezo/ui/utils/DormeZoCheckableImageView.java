/*
 * An image view that carries a checked flag, seeds it from a boolean layout attribute, and exposes
 * it as state_checked in its drawable state so state-list drawables can react to it. setChecked
 * and toggle change the flag and request a drawable-state rebuild, which runs through
 * onCreateDrawableState.
 */
package com.dormezo.ui.utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.Checkable;

import androidx.appcompat.widget.AppCompatImageView;

import com.dormezo.syncmeapp.R;

/**
 * Checkable image view.
 */
public class DormeZoCheckableImageView extends AppCompatImageView implements Checkable {
    private static final int[] checkedStateSet = {android.R.attr.state_checked};
    private boolean checked;

    public interface OnCheckStateListener {
    }

    public DormeZoCheckableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.com_dormezo_DormeZoCheckableImageView, 0, 0);
        // A missing attribute reads as false, equal to the field's default, so setChecked then
        // returns without a refresh.
        setChecked(typedArray.getBoolean(R.styleable.com_dormezo_DormeZoCheckableImageView_com_dormezo_checked, false));
        typedArray.recycle();
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public int[] onCreateDrawableState(int extraSpace) {
        // One extra slot is requested so mergeDrawableStates has room to append state_checked.
        final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
        if (isChecked()) {
            mergeDrawableStates(drawableState, checkedStateSet);
        }
        return drawableState;
    }

    @Override
    public void setChecked(boolean newChecked) {
        // Returning early on an unchanged value skips a needless drawable-state rebuild.
        if (checked == newChecked) {
            return;
        }
        checked = newChecked;
        refreshDrawableState();

    }

    public void setOnCheckStateListener(OnCheckStateListener onCheckStateListener) {
    }

    @Override
    public void toggle() {
        setChecked(!checked);
    }
}

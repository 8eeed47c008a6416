/*
 * Text view that can be made scrollable from an XML attribute, keeps marquee text running by
 * selecting itself after layout, and shows all-caps text through AllCapsTransformationMethod.
 */
package com.dormezo.tools.ui.customViews.dormezo_textview;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.dormezo.syncmeapp.R;

public class DormeZoTextView extends androidx.appcompat.widget.AppCompatTextView {

    private boolean mAllCaps;

    public DormeZoTextView(Context context) {
        this(context, null, 0);
    }

    public DormeZoTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DormeZoTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        if (attrs != null) {
            // Reads this view's custom styleable; the TypedArray must be recycled after use, which
            // happens below.
            TypedArray attributesArray = context.obtainStyledAttributes(attrs, R.styleable.DormeZoTextView, defStyleAttr, 0);
            if (attributesArray.getBoolean(R.styleable.DormeZoTextView_scrollable, false)) {
                setMovementMethod(new ScrollingMovementMethod());
            }

            attributesArray.recycle();
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        //if we have marquee but we are not selected, select the view so the marquee runs
        if (getEllipsize() == TextUtils.TruncateAt.MARQUEE && !isSelected()) {
            // A marquee scrolls only while its view is selected, so any layout that finds this
            // view unselected selects it again.
            setSelected(true);
        }
    }

    @Override
    public void setAllCaps(boolean isAllCaps) {
        // mAllCaps starts out false, so calling setAllCaps(false) on a new view does nothing.
        if (mAllCaps == isAllCaps)
            return;

        mAllCaps = isAllCaps;

        if (isAllCaps) {
            setTransformationMethod(new AllCapsTransformationMethod(getContext()));
        } else {
            // Setting null removes any transformation method on the view, not only one set by this
            // method.
            setTransformationMethod(null);
        }
    }
}

package com.dormezo.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import com.astuetz.PagerSlidingTabStrip;
import com.dormezo.syncmecore.utils.ViewUtils;

/**
 * Tab strip whose tab titles stay on one line and shrink their text to fit.
 */
public class PagerSlidingTabStripEx extends PagerSlidingTabStrip {
    public PagerSlidingTabStripEx(Context context) {
        super(context);
    }

    public PagerSlidingTabStripEx(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PagerSlidingTabStripEx(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Also keeps any size set by the strip from overriding the auto-resized tab titles.
     */
    @Override
    public void setTextSize(final int textSizePx) {
        //do nothing, force text-size to be auto-resizing, instead of fixed size
    }

    protected TextView getNewTabTextView() {
        AutoResizeTextView textView = new AutoResizeTextView(getContext());
        // One line makes long titles shrink to fit instead of wrapping.
        textView.setSingleLine(true);
        textView.setGravity(Gravity.CENTER);
        // Shrinking stops at 12dp, converted to pixels for this context.
        textView.setMinTextSize(ViewUtils.dpToPx(getContext(), 12.0F));
        return textView;
    }
}

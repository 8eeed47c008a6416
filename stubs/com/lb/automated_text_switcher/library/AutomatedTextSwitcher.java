// Stand-in for com.lb automated-text-switcher (not served): a TextSwitcher that cycles texts.
package com.lb.automated_text_switcher.library;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextSwitcher;
import android.widget.TextView;

/**
 * Shows the texts given to setTextsToShow one after another, switching every
 * timeBetweenAutoSwitchingInMs; a single text just stays.
 */
public class AutomatedTextSwitcher extends TextSwitcher {
    private long timeBetweenAutoSwitchingInMs = 3000L;
    private CharSequence[] texts = new CharSequence[0];
    private int index = 0;
    private final Runnable switchRunnable = new Runnable() {
        @Override
        public void run() {
            if (texts.length < 2) return;
            index = (index + 1) % texts.length;
            setText(texts[index]);
            postDelayed(this, timeBetweenAutoSwitchingInMs);
        }
    };

    public AutomatedTextSwitcher(Context context) {
        super(context);
    }

    public AutomatedTextSwitcher(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTimeBetweenAutoSwitchingInMs(long timeBetweenAutoSwitchingInMs) {
        this.timeBetweenAutoSwitchingInMs = timeBetweenAutoSwitchingInMs;
    }

    public void setTextsToShow(boolean animate, CharSequence... textsToShow) {
        removeCallbacks(switchRunnable);
        texts = textsToShow == null ? new CharSequence[0] : textsToShow;
        index = 0;
        CharSequence first = texts.length == 0 ? "" : texts[0];
        if (animate) setText(first);
        else setCurrentText(first);
        if (texts.length > 1) postDelayed(switchRunnable, timeBetweenAutoSwitchingInMs);
    }

    @Override
    public void setText(CharSequence text) {
        ensureChildren();
        super.setText(text);
    }

    @Override
    public void setCurrentText(CharSequence text) {
        ensureChildren();
        super.setCurrentText(text);
    }

    /** A layout without TextView children gets two plain ones. */
    private void ensureChildren() {
        if (getChildCount() == 0) {
            addView(new TextView(getContext()));
            addView(new TextView(getContext()));
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(switchRunnable);
        super.onDetachedFromWindow();
    }
}

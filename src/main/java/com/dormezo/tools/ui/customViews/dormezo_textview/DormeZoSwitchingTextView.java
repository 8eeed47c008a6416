/*
 * Cycles a text view through an array of texts, showing each for a fixed delay by means of a
 * runnable that reposts itself on the view's message queue. setText(texts, ms) stores the array
 * and shows the first entry. Switching runs only when there are at least two texts and the view is
 * attached, visible and not in edit mode. Attach, detach and visibility changes recheck these
 * conditions through one method that starts or cancels the runnable, and mIsSwitchingBetweenTexts
 * records whether it is scheduled.
 */
package com.dormezo.tools.ui.customViews.dormezo_textview;

import android.content.Context;
import android.util.AttributeSet;

import java.security.InvalidParameterException;

import app.collections.CollectionUtils;

/**
 * a text view that can switch between different texts within a span of time
 */
public class DormeZoSwitchingTextView extends DormeZoTextView {

    private int mTextIndex = 0;
    private CharSequence[] mTextsToSwitch = null;
    private long mMsToSwitchBetweenTexts;
    private boolean mIsSwitchingBetweenTexts = false;

    private final Runnable mTextSwitchingRunnable = new Runnable() {
        @Override
        public void run() {
            // These checks run on every tick, so clearing the flag or swapping in an array of one
            // text stops the loop even when a callback is already queued.
            if (mTextsToSwitch != null && mTextsToSwitch.length > 1 && mIsSwitchingBetweenTexts) {
                int newTextIndex = mTextIndex + 1;
                mTextIndex = newTextIndex;
                // Wraps back to the first text; with three texts the index goes 1, 2, 0, 1 and so
                // on.
                if (newTextIndex >= mTextsToSwitch.length) {
                    mTextIndex = 0;
                }

                setText(mTextsToSwitch[mTextIndex]);
                // Each switch schedules the next one a full delay later; with a delay of 0 the
                // runnable is simply posted again at once.
                postDelayed(this, mMsToSwitchBetweenTexts);
            }
        }
    };

    public DormeZoSwitchingTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DormeZoSwitchingTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public DormeZoSwitchingTextView(Context context) {
        this(context, null, 0);
    }

    private void startOrStopSwitchingBetweenTextsIfNeeded() {
        // Switching needs all three conditions; failing any one of them stops it or keeps it from
        // starting.
        boolean missionsCompleteForSwitching = !isInEditMode() && isAttachedToWindow() && getVisibility() == VISIBLE;
        if (mIsSwitchingBetweenTexts) {
            if (missionsCompleteForSwitching) {
                return;//already switching and nothing changed
            } else {
                mIsSwitchingBetweenTexts = false;
                removeCallbacks(mTextSwitchingRunnable);
            }
        } else {
            if (missionsCompleteForSwitching) {
                mIsSwitchingBetweenTexts = true;
                postDelayed(mTextSwitchingRunnable, mMsToSwitchBetweenTexts);
            } else {
                // A callback can be queued even while the flag is false, so it is removed here as
                // well.
                removeCallbacks(mTextSwitchingRunnable);
            }
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        startOrStopSwitchingBetweenTextsIfNeeded();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        startOrStopSwitchingBetweenTextsIfNeeded();
        // Forces a stop whatever the check above decided, so no callback outlives the detach.
        mIsSwitchingBetweenTexts = false;
        removeCallbacks(mTextSwitchingRunnable);
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        startOrStopSwitchingBetweenTextsIfNeeded();
    }

    public void setText(CharSequence[] texts, long msToSwitchBetweenTexts) {
        // A delay of 0 is accepted; only negative delays throw.
        if (msToSwitchBetweenTexts < 0)
            throw new InvalidParameterException("cannot switch between texts with <0 time between them");

        mTextsToSwitch = texts;
        mTextIndex = 0;
        mMsToSwitchBetweenTexts = msToSwitchBetweenTexts;

        if (CollectionUtils.isEmptyArray(texts)) {
            // For an array that CollectionUtils reports as empty, the text is cleared and any
            // switching is stopped.
            setText(null);
            mIsSwitchingBetweenTexts = false;
            removeCallbacks(mTextSwitchingRunnable);
        } else {
            setText(texts[0]);

            if (texts.length == 1) {
                mIsSwitchingBetweenTexts = false;
                removeCallbacks(mTextSwitchingRunnable);
            } else if (!isInEditMode()) {  // Skip the switching in edit mode
                startOrStopSwitchingBetweenTextsIfNeeded();
            }
        }
    }

    public void setText(int resId, long msToSwitchBetweenTexts) {
        // Loads a string-array resource and passes it on with the same delay.
        setText(getContext().getResources().getStringArray(resId), msToSwitchBetweenTexts);
    }
}

/*
 * A FrameLayout that flips around its vertical axis between two faces: when unchecked it shows the
 * children added to it, and when checked it hides them and shows its own centered image on a
 * separate checked background. Every state change goes through setChecked(checked, showAnimation,
 * notify); the Checkable setChecked and toggle() animate without notifying, while the click
 * handler animates and notifies. An animated change rotates from 0 to 90 degrees, swaps the faces
 * while edge-on, then rotates from -90 to 0, each half taking half of mAnimationDuration.
 * mAllAnimators holds the running animators so a newer change can cancel them.
 */
package com.dormezo.activities.custom_views;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Checkable;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;

import app.listing.util.SelfRemovingAnimatorListener;

import java.util.HashSet;
import java.util.Set;

/**
 * An enhance to CheckBox, with 3D tansform animation & custom checked state drawable.
 */
public class CheckViewSwitcher extends FrameLayout implements Checkable {
    public interface OnCheckedChangeListener {
        void onCheckedChanged(CheckViewSwitcher checkViewSwitcher, boolean isChecked);
    }

    /**
     * Running flip animators, cancelled and cleared on each state change.
     */
    private final Set<Animator> mAllAnimators = new HashSet<>();
    private final ImageView mCheckedImageView;
    private boolean mIsChecked = false;
    private Drawable mCheckedBackgroundDrawable;
    private OnCheckedChangeListener mCheckedChangeListener;
    /**
     * Defaults to the platform short animation time and is halved for each rotation step.
     */
    private long mAnimationDuration = getResources().getInteger(android.R.integer.config_shortAnimTime);

    public CheckViewSwitcher(Context context) {
        this(context, null, 0);
    }

    public CheckViewSwitcher(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CheckViewSwitcher(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // The image view gets the same attributes and style as this layout, starts GONE to match
        // the unchecked state, and is added as a child so the face toggling can tell it apart from
        // the others.
        mCheckedImageView = new ImageView(context, attrs, defStyleAttr);
        mCheckedImageView.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        mCheckedImageView.setVisibility(GONE);
        addView(mCheckedImageView);
    }

    private void runOnAnimationEnd(final ObjectAnimator animator, final Runnable runnable) {
        // onAnimationCancel detaches the listener without running the runnable; only
        // onAnimationEnd runs it, after detaching.
        animator.addListener(new SelfRemovingAnimatorListener() {
            @Override
            public void onAnimationCancel(@NonNull Animator anim) {
                animator.removeListener(this);
            }

            @Override
            public void onAnimationEnd(@NonNull Animator anim) {
                animator.removeListener(this);
                runnable.run();
            }
        });
    }

    /**
     * true shows the checked image and makes every other child INVISIBLE, which keeps their layout
     * space so the view does not resize mid-flip; false hides the image as GONE and shows the
     * others.
     */
    private void setCheckedVisibilityOnChildren(boolean isVisible) {
        int totalChilds = getChildCount();

        mCheckedImageView.setVisibility(isVisible ? VISIBLE : GONE);

        for (int i = 0; i < totalChilds; ++i) {
            View child = getChildAt(i);
            if (child == mCheckedImageView) {
                continue;
            }

            child.setVisibility(isVisible ? INVISIBLE : VISIBLE);
        }
    }

    @Override
    public boolean isChecked() {
        return mIsChecked;
    }

    public void setAnimationDuration(final long duration) {
        // Zero or a negative value falls back to the platform short animation time.
        mAnimationDuration = duration <= 0 ? getResources().getInteger(android.R.integer.config_shortAnimTime) : duration;
    }

    @Override
    public void setChecked(boolean checked) {
        setChecked(checked, true, false);
    }

    public void setCheckedStateBackground(Drawable checkedBackgroundDrawable) {
        mCheckedBackgroundDrawable = checkedBackgroundDrawable;
        // While unchecked, the drawable is only stored and is applied on the next check.
        if (mIsChecked) {
            setBackground(checkedBackgroundDrawable);
        }
    }

    public void setCheckedStateImageResId(@DrawableRes int res) {
        mCheckedImageView.setImageResource(res);
    }

    public void setEnableToggleOnClicking(boolean enably) {
        if (!enably) {
            setOnClickListener(null);
        } else {
            // Clicks both animate and notify, unlike toggle() and setChecked(boolean).
            setOnClickListener(v -> toggle(true, true));
        }
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        mCheckedChangeListener = listener;
    }

    @Override
    public void toggle() {
        toggle(true, false);
    }

    public void setChecked(boolean checked, boolean showAnimation, boolean notify) {
        // An unchanged state means no animation and no callback.
        if (mIsChecked == checked) {
            return;
        }

        // Cancels the old flip so its pending second half cannot apply the previous state after
        // this one, and undoes the rotation and image scale it leaves half-done.
        for (Animator animator : mAllAnimators) {
            animator.cancel();
        }
        mAllAnimators.clear();
        setRotationY(0);
        mCheckedImageView.setScaleX(1.0f);
        mCheckedImageView.setScaleY(1.0f);

        // The listener is told after mIsChecked changes, so isChecked() already returns the new
        // value inside the callback.
        if (mIsChecked && !checked) {
            mIsChecked = false;

            if (notify && mCheckedChangeListener != null) {
                mCheckedChangeListener.onCheckedChanged(CheckViewSwitcher.this, false);
            }

            if (!showAnimation) {
                setCheckedVisibilityOnChildren(false);
                setBackground(null);
            } else {
                // The starting face is set explicitly because a cancelled flip may have left
                // either face showing.
                setCheckedVisibilityOnChildren(true);
                setBackground(mCheckedBackgroundDrawable);
                // With a 300 ms duration, this half and the show half each run for 150 ms.
                ObjectAnimator hide = ObjectAnimator.ofFloat(this, View.ROTATION_Y, 0, 90f).setDuration(mAnimationDuration / 2);
                mAllAnimators.add(hide);
                runOnAnimationEnd(hide, () -> { //TODO make sure this is not run more than once!!!
                    mAllAnimators.remove(hide);

                    setCheckedVisibilityOnChildren(false);
                    setBackground(null);

                    ObjectAnimator show = ObjectAnimator.ofFloat(this, View.ROTATION_Y, -90f, 0).setDuration(mAnimationDuration / 2);
                    mAllAnimators.add(show);
                    show.start();
                });
                hide.start();
            }

        } else if (!mIsChecked && checked) {
            mIsChecked = true;

            if (notify && mCheckedChangeListener != null) {
                mCheckedChangeListener.onCheckedChanged(CheckViewSwitcher.this, true);
            }

            if (!showAnimation) {
                setCheckedVisibilityOnChildren(true);
                setBackground(mCheckedBackgroundDrawable);
            } else {
                // Starts from the unchecked face, for the same reason as the opposite branch.
                setCheckedVisibilityOnChildren(false);
                setBackground(null);

                // first rotate the view from 0 to 90 degrees, then show the checked image and background,
                // then rotate back from -90 to 0 degrees

                ObjectAnimator hide = ObjectAnimator.ofFloat(this, View.ROTATION_Y, 0, 90f).setDuration(mAnimationDuration / 2);
                mAllAnimators.add(hide);
                runOnAnimationEnd(hide, () -> { //TODO make sure this is not run more than once!!!
                    mAllAnimators.remove(hide);

                    setCheckedVisibilityOnChildren(true);
                    setBackground(mCheckedBackgroundDrawable);

                    //small "jump" the imageview a little
                    ObjectAnimator imageX = ObjectAnimator.ofFloat(mCheckedImageView, View.SCALE_X, 0.0f, 1.0f);
                    ObjectAnimator imageY = ObjectAnimator.ofFloat(mCheckedImageView, View.SCALE_Y, 0.0f, 1.0f);
                    ObjectAnimator show = ObjectAnimator.ofFloat(this, View.ROTATION_Y, -90f, 0);

                    // The set applies the half duration to all three animators, so the checked
                    // image grows from zero to full size in step with the rotation.
                    AnimatorSet animatorSet = new AnimatorSet();
                    animatorSet.setDuration(mAnimationDuration / 2);
                    animatorSet.playTogether(imageX, imageY, show);
                    mAllAnimators.add(animatorSet);
                    animatorSet.start();
                });
                hide.start();

            }
        }
    }

    public void toggle(boolean useAnimatios, boolean notify) {
        setChecked(!mIsChecked, useAnimatios, notify);
    }
}

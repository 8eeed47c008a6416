/*
 * Slides a view down by its own height while fading it out, and back up while fading it in, each
 * over 200 ms. show and hide share isHidden and isAnimating: a call is ignored if the view is
 * already in the requested state or an animation is running. isHidden flips only when the slide
 * ends.
 */
package app.birthdays.ui;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;

import androidx.annotation.NonNull;

import app.listing.util.SelfRemovingAnimatorListener;

/**
 * An animator that moves views up and down
 */
public class ViewSlideAnimator {

    /**
     * Starts false, so the view is assumed shown and the first call that has any effect is hide.
     */
    private boolean isHidden;
    private boolean isAnimating;

    private void runTogether(ObjectAnimator lastAnimation, ObjectAnimator firstAnimation) {
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(firstAnimation, lastAnimation);
        animatorSet.start();
    }

    private ObjectAnimator createAlphaAnimator(View view, float from, float to) {
        return ObjectAnimator.ofFloat(view, View.ALPHA, from, to).setDuration(200L);
    }

    public ObjectAnimator createTranslationYAnimator(View view, int from, int to) {
        return ObjectAnimator.ofFloat(view, View.TRANSLATION_Y, from, to).setDuration(200L);
    }

    private void markHidden() {
        isHidden = true;
    }

    private void markShown() {
        isHidden = false;
    }

    /**
     * Only the slide animator gets this listener; since the fade has the same 200 ms duration,
     * isAnimating covers both.
     */
    public void addEndAction(ObjectAnimator animation, Runnable action) {
        animation.addListener(new SelfRemovingAnimatorListener() {
            @Override
            public void onAnimationStart(@NonNull Animator animation) {
                isAnimating = true;
            }

            @Override
            public void onAnimationEnd(@NonNull Animator animation) {
                isAnimating = false;
                action.run();
            }
        });
    }

    public void show(View view) {
        if (!isHidden()) {
            return;
        }
        if (isAnimating()) {
            return;
        }
        // A view not yet laid out has height 0, so only the fade is visible.
        ObjectAnimator slide = createTranslationYAnimator(view, view.getHeight(), 0);
        addEndAction(slide, this::markShown);
        ObjectAnimator fade = createAlphaAnimator(view, 0, 1);
        runTogether(slide, fade);
    }

    public boolean isAnimating() {
        return isAnimating;
    }

    public boolean isHidden() {
        return isHidden;
    }

    public void hide(View view) {
        if (isHidden()) {
            return;
        }
        if (isAnimating()) {
            return;
        }
        // Moves the view down by its own height; for example, a 120 px view goes from 0 to 120 and
        // ends just below its laid-out position.
        ObjectAnimator slide = createTranslationYAnimator(view, 0, view.getHeight());
        addEndAction(slide, this::markHidden);
        ObjectAnimator fade = createAlphaAnimator(view, 1, 0);
        runTogether(slide, fade);
    }
}

/*
 * Shows a busy screen: a helper-driven rotating view, two arrows pulsing outward and back in a
 * loop, and a progress bar that the host updates through setProgressAnimated. The animations start
 * in onStart and are cancelled in onStop, and setProgressAnimated needs onCreateView to have found
 * the bar first.
 */
package com.dormezo.activities.contacts_duplicates;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import app.util.KeyboardUtils;
import app.util.ViewExtensionsKt;

import com.dormezo.syncmeapp.R;

public class DuplicatesFinderProgressFragment extends Fragment {
    private View spinningView;
    private ImageView leftArrowView;
    private ImageView rightArrowView;
    private ProgressBar statusProgressBar;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this instance across configuration changes, so a host's reference to it stays
        // usable.
        setRetainInstance(true);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_duplicates_finder_progress, container, false);
        spinningView = root.findViewById(R.id.fragment_duplicates_finder_progress__spinningView);
        rightArrowView = (ImageView) root.findViewById(R.id.fragment_duplicates_finder_progress__rightArrowView);
        leftArrowView = (ImageView) root.findViewById(R.id.fragment_duplicates_finder_progress__leftArrowView);
        statusProgressBar = (ProgressBar) root.findViewById(R.id.fragment_duplicates_finder_progress__statusProgressBar);

        return root;
    }

    @Override
    public void onStart() {
        super.onStart();

        KeyboardUtils.getRotationAnimationRunnable(spinningView, 1500L).run();

        // After 500 ms the arrow fades to half opacity and slides 50 px left; the end action then
        // alternates between that and full opacity at x 0 every 500 ms.
        ViewPropertyAnimator leftArrowAnimator = leftArrowView.animate().alpha(0.5f).setStartDelay(500).setDuration(500).translationX(-50);
        leftArrowAnimator.withEndAction(new Runnable() {

            // Starts true so the first run flips it to false and returns the arrow to alpha 1 at x
            // 0.
            private boolean isSmall = true;

            @Override
            public void run() {
                isSmall = !isSmall;

                // View.animate() hands back the same animator object, so without this the 500 ms
                // start delay would repeat on every pass.
                leftArrowAnimator.setStartDelay(0);
                ViewPropertyAnimator arrowAnimator = leftArrowView.animate()
                        .setDuration(500)
                        .alpha(isSmall ? 0.5f : 1.0f)
                        .translationX(isSmall ? -50 : 0);

                // An end action fires once, so the runnable re-registers itself to continue the
                // loop.
                arrowAnimator.withEndAction(this);
                arrowAnimator.start();
            }
        });

        leftArrowAnimator.start();

        ViewPropertyAnimator rightArrowAnimator = rightArrowView.animate().alpha(0.5f).setStartDelay(500).setDuration(500).translationX(50);
        rightArrowAnimator.withEndAction(new Runnable() {

            private boolean isSmall = true;

            @Override
            public void run() {
                isSmall = !isSmall;

                rightArrowAnimator.setStartDelay(0);
                ViewPropertyAnimator arrowAnimator = rightArrowView.animate()
                        .setDuration(500)
                        .alpha(isSmall ? 0.5f : 1.0f)
                        .translationX(isSmall ? 50 : 0);

                arrowAnimator.withEndAction(this);
                arrowAnimator.start();
            }
        });

        rightArrowAnimator.start();
    }

    @Override
    public void onStop() {
        super.onStop();

        // A cancelled ViewPropertyAnimator skips its end action, which also ends the arrow loops
        // until onStart restarts them.
        spinningView.animate().cancel();
        rightArrowView.animate().cancel();
        leftArrowView.animate().cancel();
    }

    public void setProgressAnimated(int currentValue, int maxValue, boolean isAnimated) {
        // Max is set first so currentValue is read against the new range, e.g. 3 of 10 is 30
        // percent.
        statusProgressBar.setMax(maxValue);

        statusProgressBar.animate().cancel();

        if (!isAnimated) {
            statusProgressBar.setProgress(currentValue);
            return;
        }

        ViewExtensionsKt.setProgressCompat(statusProgressBar, currentValue);
    }
}

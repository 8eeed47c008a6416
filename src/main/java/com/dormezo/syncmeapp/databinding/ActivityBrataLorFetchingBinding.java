/*
 * Holds typed references to the views of the fetching screen's layout, found once when bind is
 * called. bind casts the given root to NestedScrollViewEx, and the private constructor looks up
 * each field by id through find. find throws a NullPointerException naming the missing id, so a
 * binding exists only when every view is present. No inflate method is offered, so the caller
 * inflates the layout and passes its root.
 */
package com.dormezo.syncmeapp.databinding;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.ViewAnimator;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;

import com.airbnb.lottie.LottieAnimationView;
import com.dormezo.syncmeapp.R;
import com.dormezo.tools.ui.customViews.NestedScrollViewEx;
import com.google.android.material.button.MaterialButton;

import de.hdodenhof.circleimageview.CircleImageView;

/** Views of layout activity_premium_sync__fetching, as the BrataLor fetching screen names them. */
public final class ActivityBrataLorFetchingBinding implements ViewBinding {
    @NonNull
    private final NestedScrollViewEx rootView;
    @NonNull
    public final MaterialButton bottomDoneView;
    @NonNull
    public final MaterialButton bottomErrorView;
    @NonNull
    public final ViewAnimator bottomViewSwitcher;
    @NonNull
    public final AppCompatImageView closeButton;
    @NonNull
    public final AppCompatTextView doneTextView;
    @NonNull
    public final AppCompatTextView errorCodeTextView;
    @NonNull
    public final CircleImageView leftPhotoImageView;
    @NonNull
    public final LottieAnimationView lottieProgressBarView;
    @NonNull
    public final CircleImageView middlePhotoImageView;
    @NonNull
    public final ProgressBar progressBar;
    @NonNull
    public final CircleImageView rightPhotoImageView;
    @NonNull
    public final AppCompatImageView spinningProgressView;

    /**
     * Each lookup searches the tree under the root. A view with the right id but a different class
     * fails with ClassCastException at the assignment, because find's type parameter is inferred
     * from the field.
     */
    private ActivityBrataLorFetchingBinding(@NonNull NestedScrollViewEx rootView) {
        this.rootView = rootView;
        bottomDoneView = find(rootView, R.id.bottomDoneView);
        bottomErrorView = find(rootView, R.id.bottomErrorView);
        bottomViewSwitcher = find(rootView, R.id.bottomViewSwitcher);
        closeButton = find(rootView, R.id.closeButton);
        doneTextView = find(rootView, R.id.doneTextView);
        errorCodeTextView = find(rootView, R.id.errorCodeTextView);
        leftPhotoImageView = find(rootView, R.id.leftPhotoImageView);
        lottieProgressBarView = find(rootView, R.id.lottieProgressBarView);
        middlePhotoImageView = find(rootView, R.id.middlePhotoImageView);
        progressBar = find(rootView, R.id.progressBar);
        rightPhotoImageView = find(rootView, R.id.rightPhotoImageView);
        spinningProgressView = find(rootView, R.id.spinningProgressView);
    }

    @NonNull
    private static <T extends View> T find(@NonNull View rootView, int id) {
        // The unchecked generic return lets one helper serve every field type.
        T view = rootView.findViewById(id);
        if (view == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        }
        return view;
    }

    /**
     * Returns the same root that was passed to bind.
     */
    @Override
    @NonNull
    public NestedScrollViewEx getRoot() {
        return rootView;
    }

    /**
     * A root that is not a NestedScrollViewEx fails here with ClassCastException, before any
     * lookup runs.
     */
    @NonNull
    public static ActivityBrataLorFetchingBinding bind(@NonNull View rootView) {
        return new ActivityBrataLorFetchingBinding((NestedScrollViewEx) rootView);
    }
}

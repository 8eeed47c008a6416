/*
 * Holds typed references to the views of the login screen's layout, found once when bind is
 * called. bind casts the root to NestedScrollViewEx, and the constructor resolves every field by
 * id through find. find throws a NullPointerException naming the missing id, so a binding exists
 * only when all thirteen views are present. The caller inflates the layout itself and passes its
 * root.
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

/** Views of layout activity_premium_sync__login, as the BrataLor login screen names them. */
public final class ActivityBrataLorLoginBinding implements ViewBinding {
    @NonNull
    private final NestedScrollViewEx rootView;
    @NonNull
    public final AppCompatImageView closeButton;
    @NonNull
    public final MaterialButton continueButton;
    @NonNull
    public final CircleImageView leftPhotoImageView;
    @NonNull
    public final LottieAnimationView lottieProgressBarView;
    @NonNull
    public final CircleImageView middlePhotoImageView;
    @NonNull
    public final MaterialButton notEnoughResultCloseButton;
    @NonNull
    public final ProgressBar progressBar;
    @NonNull
    public final ViewAnimator purchaseViewSwitcher;
    @NonNull
    public final AppCompatTextView resultTitleTextView;
    @NonNull
    public final CircleImageView rightPhotoImageView;
    @NonNull
    public final AppCompatImageView spinningProgressView;
    @NonNull
    public final MaterialButton tryAgainButton;
    @NonNull
    public final ViewAnimator viewSwitcher;

    /**
     * Lookups run in field order, so the first missing id is the one reported.
     */
    private ActivityBrataLorLoginBinding(@NonNull NestedScrollViewEx rootView) {
        this.rootView = rootView;
        closeButton = find(rootView, R.id.closeButton);
        continueButton = find(rootView, R.id.continueButton);
        leftPhotoImageView = find(rootView, R.id.leftPhotoImageView);
        lottieProgressBarView = find(rootView, R.id.lottieProgressBarView);
        middlePhotoImageView = find(rootView, R.id.middlePhotoImageView);
        // The field name differs from its id, so renaming that id in the layout means changing
        // this line, not the field.
        notEnoughResultCloseButton = find(rootView, R.id.notEnoughResultView__closeButton);
        progressBar = find(rootView, R.id.progressBar);
        // This screen has two separate ViewAnimator fields, purchaseViewSwitcher and viewSwitcher,
        // and code that switches pages must pick the right one.
        purchaseViewSwitcher = find(rootView, R.id.purchaseViewSwitcher);
        resultTitleTextView = find(rootView, R.id.resultTitleTextView);
        rightPhotoImageView = find(rootView, R.id.rightPhotoImageView);
        spinningProgressView = find(rootView, R.id.spinningProgressView);
        tryAgainButton = find(rootView, R.id.tryAgainButton);
        viewSwitcher = find(rootView, R.id.viewSwitcher);
    }

    /**
     * The type parameter comes from the assigned field. A view whose class does not match
     * therefore throws ClassCastException at the assignment, not inside this method.
     */
    @NonNull
    private static <T extends View> T find(@NonNull View rootView, int id) {
        T view = rootView.findViewById(id);
        if (view == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        }
        return view;
    }

    @Override
    @NonNull
    public NestedScrollViewEx getRoot() {
        return rootView;
    }

    /**
     * A root of any other type throws ClassCastException before any view is looked up.
     */
    @NonNull
    public static ActivityBrataLorLoginBinding bind(@NonNull View rootView) {
        return new ActivityBrataLorLoginBinding((NestedScrollViewEx) rootView);
    }
}

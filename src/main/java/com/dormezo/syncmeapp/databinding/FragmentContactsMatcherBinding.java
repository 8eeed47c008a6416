/*
 * Holds typed references to the contacts matcher layout: a tab bar, a pager and a dismissible
 * bottom tip with its text and close button. bind casts the root to ConstraintLayout, and the
 * constructor resolves each view by id through find. find throws a NullPointerException naming the
 * first missing id. The caller inflates the layout and passes its root.
 */
package com.dormezo.syncmeapp.databinding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewpager2.widget.ViewPager2;

import com.dormezo.syncmeapp.R;
import com.google.android.material.tabs.TabLayout;

/** Views of layout fragment_contacts_matcher, as the contacts matcher screen names them. */
public final class FragmentContactsMatcherBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;
    @NonNull
    public final AppCompatImageView closeDescriptionButton;
    @NonNull
    public final AppCompatTextView descriptionTextView;
    @NonNull
    public final LinearLayout manualMatchingBottomTip;
    @NonNull
    public final TabLayout tabLayout;
    @NonNull
    public final ViewPager2 viewPager;

    private FragmentContactsMatcherBinding(@NonNull ConstraintLayout rootView) {
        this.rootView = rootView;
        // The two tip controls have ids prefixed with the tip's own id but are looked up from the
        // root. Their ids must not repeat elsewhere in the layout for these views to be the ones
        // returned.
        closeDescriptionButton = find(rootView, R.id.manual_matching_bottom_tip__closeDescriptionButton);
        descriptionTextView = find(rootView, R.id.manual_matching_bottom_tip__descriptionTextView);
        manualMatchingBottomTip = find(rootView, R.id.manual_matching_bottom_tip);
        tabLayout = find(rootView, R.id.tabLayout);
        viewPager = find(rootView, R.id.viewPager);
    }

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
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentContactsMatcherBinding bind(@NonNull View rootView) {
        // Casts to ConstraintLayout, so any other root type throws ClassCastException.
        return new FragmentContactsMatcherBinding((ConstraintLayout) rootView);
    }
}

/*
 * Turns one inflated layout into typed view fields. bind casts the given root to a
 * CoordinatorLayout, and the constructor then looks up each child once through find, so the fields
 * keep the same view objects for the binding's whole life. getRoot hands back the root that was
 * passed in. A child missing from the layout makes construction throw, so no binding with a null
 * field is ever returned.
 */
package com.dormezo.syncmeapp.databinding;

import android.view.View;
import android.widget.ViewAnimator;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.dormezo.syncmeapp.R;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

/** Views of layout fragment_missed_call_assistant_exclusion_list. */
public final class FragmentMissedCallAssistantExclusionListBinding implements ViewBinding {
    @NonNull
    private final CoordinatorLayout rootView;
    @NonNull
    public final FloatingActionButton fab;
    @NonNull
    public final RecyclerView recyclerView;
    @NonNull
    public final MaterialToolbar toolbar;
    @NonNull
    public final ViewAnimator viewSwitcher;

    private FragmentMissedCallAssistantExclusionListBinding(@NonNull CoordinatorLayout rootView) {
        this.rootView = rootView;
        fab = find(rootView, R.id.fab);
        recyclerView = find(rootView, R.id.recyclerView);
        toolbar = find(rootView, R.id.toolbar);
        viewSwitcher = find(rootView, R.id.viewSwitcher);
    }

    @NonNull
    private static <T extends View> T find(@NonNull View rootView, int id) {
        // Searches the root and all its descendants; T is unchecked, so a view of the wrong type
        // fails with ClassCastException at the field assignment in the constructor.
        T view = rootView.findViewById(id);
        if (view == null) {
            // getResourceName turns the numeric id into a readable resource name for the message.
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        }
        return view;
    }

    @Override
    @NonNull
    public CoordinatorLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentMissedCallAssistantExclusionListBinding bind(@NonNull View rootView) {
        // A root that is not a CoordinatorLayout fails here with ClassCastException, before any
        // child lookup.
        return new FragmentMissedCallAssistantExclusionListBinding((CoordinatorLayout) rootView);
    }
}

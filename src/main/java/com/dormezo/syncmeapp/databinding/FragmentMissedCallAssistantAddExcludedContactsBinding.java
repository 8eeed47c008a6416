/*
 * Holds typed references to the layout for adding contacts to the exclusion list: a toolbar, a
 * list and a view switcher. bind casts the root to CoordinatorLayout, and the constructor resolves
 * each view by id through find. find throws a NullPointerException naming the missing id. The
 * caller inflates the layout and passes its root.
 */
package com.dormezo.syncmeapp.databinding;

import android.view.View;
import android.widget.ViewAnimator;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import com.dormezo.ui.NoOverScrollWhenNotNeededRecyclerView;

import com.dormezo.syncmeapp.R;
import com.google.android.material.appbar.MaterialToolbar;


/** Views of layout fragment_missed_call_assistant_add_excluded_contacts. */
public final class FragmentMissedCallAssistantAddExcludedContactsBinding implements ViewBinding {
    @NonNull
    private final CoordinatorLayout rootView;
    @NonNull
    public final NoOverScrollWhenNotNeededRecyclerView recyclerView;
    @NonNull
    public final MaterialToolbar toolbar;
    @NonNull
    public final ViewAnimator viewSwitcher;

    private FragmentMissedCallAssistantAddExcludedContactsBinding(@NonNull CoordinatorLayout rootView) {
        this.rootView = rootView;
        // A view with one of these ids but a different class throws ClassCastException at the
        // assignment, because find's type parameter comes from the field.
        recyclerView = find(rootView, R.id.recyclerView);
        toolbar = find(rootView, R.id.toolbar);
        viewSwitcher = find(rootView, R.id.viewSwitcher);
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
    public CoordinatorLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentMissedCallAssistantAddExcludedContactsBinding bind(@NonNull View rootView) {
        // Any root that is not a CoordinatorLayout throws ClassCastException here.
        return new FragmentMissedCallAssistantAddExcludedContactsBinding((CoordinatorLayout) rootView);
    }
}

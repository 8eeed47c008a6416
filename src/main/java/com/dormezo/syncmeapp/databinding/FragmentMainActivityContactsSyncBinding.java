/*
 * Binds the Sync tab layout, whose root ViewAnimator switches between a content page and a
 * no-permissions page. The constructor finds each page's root by id and hands it to that page's
 * own binding, so each nested binding checks its own views. find here returns a plain View because
 * those bind methods take one. A missing page id throws a NullPointerException naming the id.
 */
package com.dormezo.syncmeapp.databinding;

import android.view.View;
import android.widget.ViewAnimator;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import app.ui.binding.ActivityMainNoPermissionsBinding;
import app.ui.binding.FragmentMainActivityContactsSyncContentBinding;
import com.dormezo.syncmeapp.R;

/** Views of layout fragment_main_activity_contacts_sync (the Sync tab): a switcher of two pages. */
public final class FragmentMainActivityContactsSyncBinding implements ViewBinding {
    @NonNull
    private final ViewAnimator rootView;
    @NonNull
    public final ViewAnimator viewSwitcher;
    @NonNull
    public final FragmentMainActivityContactsSyncContentBinding content;
    @NonNull
    public final ActivityMainNoPermissionsBinding noPermissions;

    private FragmentMainActivityContactsSyncBinding(@NonNull ViewAnimator rootView) {
        this.rootView = rootView;
        // This is the same object as rootView, not a child that was looked up.
        viewSwitcher = rootView;
        // The content page is bound first, so if both page ids are missing, the content id is the
        // one reported.
        content = FragmentMainActivityContactsSyncContentBinding.bind(
                find(rootView, R.id.fragment_main_activity_contacts_sync__content));
        noPermissions = ActivityMainNoPermissionsBinding.bind(
                find(rootView, R.id.activity_main__inner_fragments__noPermissions));
    }

    @NonNull
    private static View find(@NonNull View rootView, int id) {
        View view = rootView.findViewById(id);
        if (view == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        }
        return view;
    }

    @Override
    @NonNull
    public ViewAnimator getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentMainActivityContactsSyncBinding bind(@NonNull View rootView) {
        return new FragmentMainActivityContactsSyncBinding((ViewAnimator) rootView);
    }
}

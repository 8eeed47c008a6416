/*
 * Turns the inflated sync layout into typed view fields. bind casts the root to a FrameLayout, and
 * the constructor resolves every child once through find, which throws when an id is absent, so
 * each field is set once the binding exists. Several fields are not named after their ids: the
 * double-underscore ids become camel-case fields, and updateContactView is found under a
 * differently named id. A change to the layout's ids must be matched in the constructor, or bind
 * fails at runtime rather than at compile time.
 */
package com.dormezo.syncmeapp.databinding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;

import com.dormezo.activities.sync.fragment.fragment_sync.SyncUpdateContactView;
import com.dormezo.syncmeapp.R;
import com.google.android.material.button.MaterialButton;

/** Views of layout fragment_sync, as the sync screen names them. */
public final class FragmentSyncBinding implements ViewBinding {
    @NonNull
    private final FrameLayout rootView;
    @NonNull
    public final MaterialButton abortButton;
    @NonNull
    public final FrameLayout adViewContainer;
    @NonNull
    public final AppCompatImageView closeButton;
    @NonNull
    public final AppCompatImageView fragmentSyncInnerSpinningView;
    @NonNull
    public final AppCompatImageView fragmentSyncOuterSpinningView;
    @NonNull
    public final AppCompatTextView fragmentSyncSmallTitle;
    @NonNull
    public final LinearLayout mainContainer;
    @NonNull
    public final SyncUpdateContactView updateContactView;
    @NonNull
    public final AppCompatTextView syncTextView;

    private FragmentSyncBinding(@NonNull FrameLayout rootView) {
        this.rootView = rootView;
        abortButton = find(rootView, R.id.abortButton);
        adViewContainer = find(rootView, R.id.adViewContainer);
        closeButton = find(rootView, R.id.closeButton);
        // The id fragment_sync__innerSpinningView is looked up here, so renaming it in the layout
        // breaks this line.
        fragmentSyncInnerSpinningView = find(rootView, R.id.fragment_sync__innerSpinningView);
        fragmentSyncOuterSpinningView = find(rootView, R.id.fragment_sync__outerSpinningView);
        fragmentSyncSmallTitle = find(rootView, R.id.fragment_sync__smallTitle);
        mainContainer = find(rootView, R.id.mainContainer);
        // The id looked up is syncFragmentUpdateContactLayout; its view must be a
        // SyncUpdateContactView, or the assignment throws ClassCastException.
        updateContactView = find(rootView, R.id.syncFragmentUpdateContactLayout);
        syncTextView = find(rootView, R.id.syncTextView);
    }

    @NonNull
    private static <T extends View> T find(@NonNull View rootView, int id) {
        // The generic return is unchecked, so a type mismatch shows up at the caller's assignment,
        // not inside find.
        T view = rootView.findViewById(id);
        if (view == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        }
        return view;
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentSyncBinding bind(@NonNull View rootView) {
        // A root of any other type fails with ClassCastException before any child is looked up.
        return new FragmentSyncBinding((FrameLayout) rootView);
    }
}

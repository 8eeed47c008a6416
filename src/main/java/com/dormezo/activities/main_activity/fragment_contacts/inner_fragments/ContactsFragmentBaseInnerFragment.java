/*
 * Base for the inner fragments of the contacts screen. It gives them no-op deletion hooks, a
 * retained instance, and a RecyclerViewEx that asks the parent ContactsFragment about its app bar.
 */
package com.dormezo.activities.main_activity.fragment_contacts.inner_fragments;

import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import android.view.View;

import com.dormezo.activities.main_activity.fragment_contacts.ContactsFragment;
import com.dormezo.tools.ui.interfaces.ISearchable;
import com.dormezo.ui.BaseSyncFragment;
import com.dormezo.ui.RecyclerViewEx;

public abstract class ContactsFragmentBaseInnerFragment extends BaseSyncFragment implements ISearchable {
    /**
     * Subclasses must assign this before onViewCreated runs here, and before
     * setAllowNestedScrolling is called. Both dereference it directly.
     */
    RecyclerViewEx mRecyclerView;

    /**
     * No-op by default; subclasses that support multi-select deletion override this and
     * cancelDeletionMode.
     */
    public void deleteSelectedItems() {
        // default, no implementation
    }

    public void cancelDeletionMode() {
        // default, no implementation
    }

    public void setAllowNestedScrolling(boolean allowNestedScrolling) {
        mRecyclerView.setNestedScrollingEnabled(allowNestedScrolling);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this fragment instance across configuration changes, so its fields survive
        // rotation.
        setRetainInstance(true);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mRecyclerView.setAppBarTrackingListener(new RecyclerViewEx.AppBarTrackingListener() {
            @Override
            public boolean isAppBarIdle() {
                // With no parent fragment, both checks report true. A parent that is not a
                // ContactsFragment throws a ClassCastException. The values are read fresh on each
                // call.
                Fragment parentFragment = getParentFragment();
                return parentFragment == null || ((ContactsFragment) parentFragment).mAppBarIdle;
            }

            @Override
            public boolean isAppBarExpanded() {
                Fragment parentFragment = getParentFragment();
                return parentFragment == null || ((ContactsFragment) parentFragment).mAppBarExpanded;
            }
        });
    }
}

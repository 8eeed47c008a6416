/*
 * Inflates or binds a screen layout whose root is a CoordinatorLayout and exposes its app bar,
 * toolbar, list, empty-state, loader and switcher views as final fields. The one-argument inflate
 * forwards to the three-argument form, which inflates and then calls bind. bind looks up each
 * child by id in a fixed order and returns only if all are found. The private constructor just
 * stores them. One field is the root itself rather than a looked-up child.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ViewAnimator;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.MaterialToolbar;
import com.dormezo.syncmeapp.R;
import com.dormezo.tools.ui.customViews.NestedScrollViewEx;
import com.dormezo.ui.NoOverScrollWhenNotNeededRecyclerView;

public final class FriendChooserBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final AppBarLayout appBarLayout;

  @NonNull
  public final CoordinatorLayout coordinatorLayout;

  @NonNull
  public final AppCompatImageView emptyImageView;

  @NonNull
  public final NestedScrollViewEx emptyView;

  @NonNull
  public final LinearLayout friendsListContainer;

  @NonNull
  public final ProgressBar loaderContainer;

  @NonNull
  public final AppCompatTextView noSearchResultsTextView;

  @NonNull
  public final NoOverScrollWhenNotNeededRecyclerView recyclerView;

  @NonNull
  public final AppCompatTextView titleTextView;

  @NonNull
  public final MaterialToolbar toolbar;

  @NonNull
  public final ViewAnimator viewSwitcher;

  private FriendChooserBinding(@NonNull CoordinatorLayout rootView,
      @NonNull AppBarLayout appBarLayout, @NonNull CoordinatorLayout coordinatorLayout,
      @NonNull AppCompatImageView emptyImageView, @NonNull NestedScrollViewEx emptyView,
      @NonNull LinearLayout friendsListContainer, @NonNull ProgressBar loaderContainer,
      @NonNull AppCompatTextView noSearchResultsTextView,
      @NonNull NoOverScrollWhenNotNeededRecyclerView recyclerView,
      @NonNull AppCompatTextView titleTextView, @NonNull MaterialToolbar toolbar,
      @NonNull ViewAnimator viewSwitcher) {
    this.rootView = rootView;
    this.appBarLayout = appBarLayout;
    this.coordinatorLayout = coordinatorLayout;
    this.emptyImageView = emptyImageView;
    this.emptyView = emptyView;
    this.friendsListContainer = friendsListContainer;
    this.loaderContainer = loaderContainer;
    this.noSearchResultsTextView = noSearchResultsTextView;
    this.recyclerView = recyclerView;
    this.titleTextView = titleTextView;
    this.toolbar = toolbar;
    this.viewSwitcher = viewSwitcher;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FriendChooserBinding inflate(@NonNull LayoutInflater inflater) {
    // Uses no parent and no attaching, so the returned root has no parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FriendChooserBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is always false here; the parent is only used for layout params, and adding
    // is done by addView below when asked.
    View root = inflater.inflate(R.layout.activity_friend_chooser, parent, false);
    // When attachToParent is true, parent must be non-null, or addView throws
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FriendChooserBinding bind(@NonNull View rootView) {
    // On a missing view, leaves the block with id holding that view's id.
    int id;
    missingId: {
      // Each id is stored before its lookup so the exception below names whichever view was not
      // found first in this order.
      id = R.id.appBarLayout;
      AppBarLayout appBarLayout = ViewBindings.findChildViewById(rootView, id);
      if (appBarLayout == null) {
        break missingId;
      }

      // The root needs no lookup and cannot be missing, so id is left unchanged; a root that is
      // not a CoordinatorLayout throws ClassCastException here, before the later lookups run.
      CoordinatorLayout coordinatorLayout = (CoordinatorLayout) rootView;

      id = R.id.emptyImageView;
      AppCompatImageView emptyImageView = ViewBindings.findChildViewById(rootView, id);
      if (emptyImageView == null) {
        break missingId;
      }

      id = R.id.emptyView;
      NestedScrollViewEx emptyView = ViewBindings.findChildViewById(rootView, id);
      if (emptyView == null) {
        break missingId;
      }

      id = R.id.friendsListContainer;
      LinearLayout friendsListContainer = ViewBindings.findChildViewById(rootView, id);
      if (friendsListContainer == null) {
        break missingId;
      }

      id = R.id.loaderContainer;
      ProgressBar loaderContainer = ViewBindings.findChildViewById(rootView, id);
      if (loaderContainer == null) {
        break missingId;
      }

      id = R.id.noSearchResultsTextView;
      AppCompatTextView noSearchResultsTextView = ViewBindings.findChildViewById(rootView, id);
      if (noSearchResultsTextView == null) {
        break missingId;
      }

      id = R.id.recyclerView;
      NoOverScrollWhenNotNeededRecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.titleTextView;
      AppCompatTextView titleTextView = ViewBindings.findChildViewById(rootView, id);
      if (titleTextView == null) {
        break missingId;
      }

      id = R.id.toolbar;
      MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.viewSwitcher;
      ViewAnimator viewSwitcher = ViewBindings.findChildViewById(rootView, id);
      if (viewSwitcher == null) {
        break missingId;
      }

      // The root is cast twice, once for the private root field and once earlier for
      // coordinatorLayout; both refer to the same object.
      return new FriendChooserBinding((CoordinatorLayout) rootView, appBarLayout, coordinatorLayout,
          emptyImageView, emptyView, friendsListContainer, loaderContainer, noSearchResultsTextView,
          recyclerView, titleTextView, toolbar, viewSwitcher);
    }
    // Reached only through a break, with id holding the last id tried, the one that was null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

/*
 * Binds a list screen whose root is a CoordinatorLayout holding an app bar, a toolbar, a content
 * container, a view animator, an empty view, a progress bar, a list and a fast scroller. Both
 * inflate forms create the layout detached, attach it only on request, and pass the new root to
 * bind. bind resolves the children in a fixed order, uses the root itself for the
 * coordinatorLayout field, and throws on the first missing ID. The resulting holder is immutable.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ViewAnimator;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.MaterialToolbar;
import com.dormezo.syncmeapp.R;
import com.dormezo.tools.ui.customViews.RecyclerViewFastScroller;

public final class PhoneChooserBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final AppBarLayout appBarLayout;

  @NonNull
  public final FrameLayout contentContainer;

  /**
   * The same object as rootView, taken from the root rather than looked up.
   */
  @NonNull
  public final CoordinatorLayout coordinatorLayout;

  @NonNull
  public final LinearLayout emptyView;

  @NonNull
  public final RecyclerViewFastScroller fastScroller;

  @NonNull
  public final ProgressBar loaderContainer;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final MaterialToolbar toolbar;

  /**
   * Declared as ViewAnimator, the parent class of ViewSwitcher, so the view under this ID can be
   * any ViewAnimator subclass without a ClassCastException.
   */
  @NonNull
  public final ViewAnimator viewSwitcher;

  private PhoneChooserBinding(@NonNull CoordinatorLayout rootView,
      @NonNull AppBarLayout appBarLayout, @NonNull FrameLayout contentContainer,
      @NonNull CoordinatorLayout coordinatorLayout, @NonNull LinearLayout emptyView,
      @NonNull RecyclerViewFastScroller fastScroller, @NonNull ProgressBar loaderContainer,
      @NonNull RecyclerView recyclerView, @NonNull MaterialToolbar toolbar,
      @NonNull ViewAnimator viewSwitcher) {
    this.rootView = rootView;
    this.appBarLayout = appBarLayout;
    this.contentContainer = contentContainer;
    this.coordinatorLayout = coordinatorLayout;
    this.emptyView = emptyView;
    this.fastScroller = fastScroller;
    this.loaderContainer = loaderContainer;
    this.recyclerView = recyclerView;
    this.toolbar = toolbar;
    this.viewSwitcher = viewSwitcher;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PhoneChooserBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and no attaching, so the root is created without layout
    // parameters from a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PhoneChooserBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot false keeps the new view as the root; a non-null parent still supplies its
    // layout parameters.
    View root = inflater.inflate(R.layout.activity_phone_chooser, parent, false);
    // Passing true with a null parent makes addView throw NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PhoneChooserBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so the error can name the missing one.
    int id;
    // The lookups run in the order below. The first missing view breaks out with id set to it, and
    // no later views are checked.
    missingId: {
      id = R.id.appBarLayout;
      AppBarLayout appBarLayout = ViewBindings.findChildViewById(rootView, id);
      if (appBarLayout == null) {
        break missingId;
      }

      id = R.id.contentContainer;
      FrameLayout contentContainer = ViewBindings.findChildViewById(rootView, id);
      if (contentContainer == null) {
        break missingId;
      }

      // The cast sits between lookups, so a root that is not a CoordinatorLayout throws
      // ClassCastException after appBarLayout and contentContainer are found but before the rest
      // are checked.
      CoordinatorLayout coordinatorLayout = (CoordinatorLayout) rootView;

      // If this view is missing, the message names its resource, ending in id/empty.
      id = R.id.empty;
      LinearLayout emptyView = ViewBindings.findChildViewById(rootView, id);
      if (emptyView == null) {
        break missingId;
      }

      id = R.id.fastScroller;
      RecyclerViewFastScroller fastScroller = ViewBindings.findChildViewById(rootView, id);
      if (fastScroller == null) {
        break missingId;
      }

      id = R.id.loaderContainer;
      ProgressBar loaderContainer = ViewBindings.findChildViewById(rootView, id);
      if (loaderContainer == null) {
        break missingId;
      }

      id = R.id.recyclerView;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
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

      return new PhoneChooserBinding((CoordinatorLayout) rootView, appBarLayout, contentContainer,
          coordinatorLayout, emptyView, fastScroller, loaderContainer, recyclerView, toolbar,
          viewSwitcher);
    }
    // getResourceName gives a package:type/entry name for the last assigned id, which becomes the
    // text of the NullPointerException.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

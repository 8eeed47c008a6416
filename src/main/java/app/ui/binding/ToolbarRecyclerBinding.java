/*
 * Binds a screen with an app bar, toolbar, progress bar, empty-state text, a RecyclerView subclass
 * and a ViewAnimator, under a CoordinatorLayout root. There is no inflate method, so callers hand
 * an inflated tree to bind, which resolves six children by ID and takes the coordinator from the
 * root itself. The root is therefore reachable both through getRoot and through coordinatorLayout.
 */
package app.ui.binding;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.ViewAnimator;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.MaterialToolbar;
import com.dormezo.syncmeapp.R;
import com.dormezo.ui.NoOverScrollWhenNotNeededRecyclerView;

public final class ToolbarRecyclerBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final AppBarLayout appBarLayout;

  /**
   * Same instance as rootView, set from the root in bind, so getRoot and this field are
   * interchangeable.
   */
  @NonNull
  public final CoordinatorLayout coordinatorLayout;

  @NonNull
  public final AppCompatTextView emptyView;

  @NonNull
  public final ProgressBar progressBar;

  /**
   * Declared with the project's RecyclerView subclass, so a layout that uses a plain RecyclerView
   * under this ID fails the assignment in bind with ClassCastException.
   */
  @NonNull
  public final NoOverScrollWhenNotNeededRecyclerView recyclerView;

  @NonNull
  public final MaterialToolbar toolbar;

  @NonNull
  public final ViewAnimator viewSwitcher;

  private ToolbarRecyclerBinding(@NonNull CoordinatorLayout rootView,
      @NonNull AppBarLayout appBarLayout, @NonNull CoordinatorLayout coordinatorLayout,
      @NonNull AppCompatTextView emptyView, @NonNull ProgressBar progressBar,
      @NonNull NoOverScrollWhenNotNeededRecyclerView recyclerView,
      @NonNull MaterialToolbar toolbar, @NonNull ViewAnimator viewSwitcher) {
    this.rootView = rootView;
    this.appBarLayout = appBarLayout;
    this.coordinatorLayout = coordinatorLayout;
    this.emptyView = emptyView;
    this.progressBar = progressBar;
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
  public static ToolbarRecyclerBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.appBarLayout;
      AppBarLayout appBarLayout = ViewBindings.findChildViewById(rootView, id);
      if (appBarLayout == null) {
        break missingId;
      }

      // Cast between lookups, so a root that is not a CoordinatorLayout throws ClassCastException
      // only after appBarLayout was found, and before any missing later child can be reported.
      CoordinatorLayout coordinatorLayout = (CoordinatorLayout) rootView;

      id = R.id.emptyView;
      AppCompatTextView emptyView = ViewBindings.findChildViewById(rootView, id);
      if (emptyView == null) {
        break missingId;
      }

      id = R.id.progressBar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.recyclerView;
      NoOverScrollWhenNotNeededRecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.toolbar;
      MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // viewSwitcher is looked up last; if it and an earlier view are both absent, the exception
      // shows the earlier one's ID.
      id = R.id.viewSwitcher;
      ViewAnimator viewSwitcher = ViewBindings.findChildViewById(rootView, id);
      if (viewSwitcher == null) {
        break missingId;
      }

      // rootView is cast again here; this cannot fail, since the same cast already succeeded
      // above.
      return new ToolbarRecyclerBinding((CoordinatorLayout) rootView, appBarLayout,
          coordinatorLayout, emptyView, progressBar, recyclerView, toolbar, viewSwitcher);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

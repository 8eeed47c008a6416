/*
 * Gives typed access to a history screen layout whose root is a ViewAnimator. bind looks up eleven
 * plain views and three included layouts by id. Each include's root is passed to its own binding's
 * bind (ActivityMainNoPermissionsBinding, DeleteCancelFabsBinding,
 * FragmentHistoryInitialViewBinding), and the result is kept in place of the raw view. The root
 * itself fills the animator field. A missing required view stops the sequence and ends in a
 * NullPointerException that names its resource id.
 */
package app.ui.binding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ViewAnimator;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.dormezo.activities.main_activity.SearchBarView;
import com.dormezo.syncmeapp.R;
import com.dormezo.ui.NoOverScrollWhenNotNeededRecyclerView;

public final class FragmentHistoryBinding implements ViewBinding {
  /**
   * The private root, returned by getRoot. bind stores the same object in animator, so the two
   * fields refer to one view.
   */
  @NonNull
  private final ViewAnimator rootView;

  /**
   * This is the binding of an included layout rather than a raw view, so the views inside that
   * include are reached through its fields.
   */
  @NonNull
  public final ActivityMainNoPermissionsBinding noPermissions;

  @NonNull
  public final AppBarLayout appBarLayout;

  @NonNull
  public final CoordinatorLayout coordinatorLayout;

  @NonNull
  public final DeleteCancelFabsBinding deleteAndCancelFabs;

  @NonNull
  public final FloatingActionButton dialPadFab;

  @NonNull
  public final FrameLayout emptyView;

  @NonNull
  public final FrameLayout contentView;

  @NonNull
  public final FragmentHistoryInitialViewBinding initialView;

  @NonNull
  public final AppCompatImageView emptyListImageView;

  @NonNull
  public final AppCompatTextView emptyListTextView;

  @NonNull
  public final MaterialToolbar filterToolbar;

  /**
   * Same object as the root; it is not found by id.
   */
  @NonNull
  public final ViewAnimator animator;

  @NonNull
  public final LinearLayout loaderContainer;

  @NonNull
  public final NoOverScrollWhenNotNeededRecyclerView recyclerView;

  @NonNull
  public final SearchBarView searchBarView;

  private FragmentHistoryBinding(@NonNull ViewAnimator rootView,
      @NonNull ActivityMainNoPermissionsBinding noPermissions,
      @NonNull AppBarLayout appBarLayout, @NonNull CoordinatorLayout coordinatorLayout,
      @NonNull DeleteCancelFabsBinding deleteAndCancelFabs,
      @NonNull FloatingActionButton dialPadFab, @NonNull FrameLayout emptyView,
      @NonNull FrameLayout contentView, @NonNull FragmentHistoryInitialViewBinding initialView,
      @NonNull AppCompatImageView emptyListImageView,
      @NonNull AppCompatTextView emptyListTextView, @NonNull MaterialToolbar filterToolbar,
      @NonNull ViewAnimator animator, @NonNull LinearLayout loaderContainer,
      @NonNull NoOverScrollWhenNotNeededRecyclerView recyclerView,
      @NonNull SearchBarView searchBarView) {
    this.rootView = rootView;
    this.noPermissions = noPermissions;
    this.appBarLayout = appBarLayout;
    this.coordinatorLayout = coordinatorLayout;
    this.deleteAndCancelFabs = deleteAndCancelFabs;
    this.dialPadFab = dialPadFab;
    this.emptyView = emptyView;
    this.contentView = contentView;
    this.initialView = initialView;
    this.emptyListImageView = emptyListImageView;
    this.emptyListTextView = emptyListTextView;
    this.filterToolbar = filterToolbar;
    this.animator = animator;
    this.loaderContainer = loaderContainer;
    this.recyclerView = recyclerView;
    this.searchBarView = searchBarView;
  }

  @Override
  @NonNull
  public ViewAnimator getRoot() {
    return rootView;
  }

  /**
   * Order matters: each include is bound right after its root is found and before the next lookup,
   * so a nested bind runs even when a later required view turns out to be missing. Example: with
   * searchBarView absent, all three nested binds have already run, id ends as R.id.searchBarView,
   * and that name is reported.
   */
  @NonNull
  public static FragmentHistoryBinding bind(@NonNull View rootView) {
    // Written before each lookup and read only after the labeled block, so at a break it holds the
    // id of the view being looked for.
    int id;
    missingId: {
      id = R.id.activity_main__inner_fragments__noPermissions;
      View noPermissions = ViewBindings.findChildViewById(rootView, id);
      if (noPermissions == null) {
        break missingId;
      }
      // Lookups resume only after the nested bind returns.
      ActivityMainNoPermissionsBinding binding_noPermissions = ActivityMainNoPermissionsBinding.bind(noPermissions);

      id = R.id.appBarLayout;
      AppBarLayout appBarLayout = ViewBindings.findChildViewById(rootView, id);
      if (appBarLayout == null) {
        break missingId;
      }

      id = R.id.coordinatorLayout;
      CoordinatorLayout coordinatorLayout = ViewBindings.findChildViewById(rootView, id);
      if (coordinatorLayout == null) {
        break missingId;
      }

      // The fabs include is found by the id of its container, and that view is what
      // DeleteCancelFabsBinding.bind receives.
      id = R.id.delete_and_cancel_fabs__fabsContainer;
      View deleteAndCancelFabs = ViewBindings.findChildViewById(rootView, id);
      if (deleteAndCancelFabs == null) {
        break missingId;
      }
      DeleteCancelFabsBinding binding_deleteAndCancelFabs = DeleteCancelFabsBinding.bind(deleteAndCancelFabs);

      id = R.id.dialPadFab;
      FloatingActionButton dialPadFab = ViewBindings.findChildViewById(rootView, id);
      if (dialPadFab == null) {
        break missingId;
      }

      id = R.id.emptyView;
      FrameLayout emptyView = ViewBindings.findChildViewById(rootView, id);
      if (emptyView == null) {
        break missingId;
      }

      id = R.id.fragment_history__contentView;
      FrameLayout contentView = ViewBindings.findChildViewById(rootView, id);
      if (contentView == null) {
        break missingId;
      }

      id = R.id.fragment_history__initialView;
      View initialView = ViewBindings.findChildViewById(rootView, id);
      if (initialView == null) {
        break missingId;
      }
      FragmentHistoryInitialViewBinding binding_initialView = FragmentHistoryInitialViewBinding.bind(initialView);

      id = R.id.fragment_history__recent__emptyListImageView;
      AppCompatImageView emptyListImageView = ViewBindings.findChildViewById(rootView, id);
      if (emptyListImageView == null) {
        break missingId;
      }

      id = R.id.fragment_history__recent__emptyListTextView;
      AppCompatTextView emptyListTextView = ViewBindings.findChildViewById(rootView, id);
      if (emptyListTextView == null) {
        break missingId;
      }

      id = R.id.fragment_history__recent__filterToolbar;
      MaterialToolbar filterToolbar = ViewBindings.findChildViewById(rootView, id);
      if (filterToolbar == null) {
        break missingId;
      }

      // There is no lookup for the animator: it is the root cast to ViewAnimator. The cast comes
      // between the toolbar and loader checks, so a root of another type throws ClassCastException
      // only once the earlier views are found.
      ViewAnimator animator_ = (ViewAnimator) rootView;
      id = R.id.loaderContainer;
      LinearLayout loaderContainer = ViewBindings.findChildViewById(rootView, id);
      if (loaderContainer == null) {
        break missingId;
      }

      id = R.id.recyclerView;
      NoOverScrollWhenNotNeededRecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.searchBarView;
      SearchBarView searchBarView = ViewBindings.findChildViewById(rootView, id);
      if (searchBarView == null) {
        break missingId;
      }

      // The root is cast twice, here and as animator_, which gives the same object to both
      // rootView and animator.
      return new FragmentHistoryBinding((ViewAnimator) rootView, binding_noPermissions, appBarLayout,
          coordinatorLayout, binding_deleteAndCancelFabs, dialPadFab, emptyView, contentView,
          binding_initialView, emptyListImageView, emptyListTextView, filterToolbar, animator_,
          loaderContainer, recyclerView, searchBarView);
    }
    // Reached only when a required child view was not found
    String missingId = rootView.getResources().getResourceName(id);
    // Ending with an exception means a binding with a null field is never returned.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

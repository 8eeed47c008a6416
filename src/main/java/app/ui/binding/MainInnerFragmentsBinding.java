/*
 * Binds a layout whose root is a ViewAnimator. The root wraps an app bar, a top bar with text
 * buttons and image dividers, a RecyclerView with a fast scroller, a floating action button and
 * several containers. bind resolves each required descendant by ID in a fixed order and throws
 * with the resource name of the first one absent. Three entries are included sub-layouts: for
 * each, bind finds the container view and hands it to that sub-layout's own binding, storing the
 * binding rather than the view. The root is stored twice, as rootView and rootAnimator, which are
 * the same object.
 */
package app.ui.binding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ViewAnimator;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.dormezo.activities.main_activity.SearchBarView;
import com.dormezo.syncmeapp.R;
import com.dormezo.tools.ui.customViews.RecyclerViewFastScroller;
import com.dormezo.ui.NoOverScrollWhenNotNeededRecyclerView;

public final class MainInnerFragmentsBinding implements ViewBinding {
  @NonNull
  private final ViewAnimator rootView;

  /**
   * This is the binding of an included sub-layout, not a view; its own fields reach that
   * sub-layout's children.
   */
  @NonNull
  public final ActivityMainNoPermissionsBinding noPermissions;

  @NonNull
  public final AppBarLayout appBarLayout;

  @NonNull
  public final AppCompatTextView backupButton;

  @NonNull
  public final CoordinatorLayout coordinatorLayout;

  @NonNull
  public final FloatingActionButton createNewContactFab;

  /**
   * Also a nested binding, built from the view found under the delete-and-cancel container ID.
   */
  @NonNull
  public final DeleteCancelFabsBinding fabsContainer;

  @NonNull
  public final LinearLayout emptyView;

  @NonNull
  public final RecyclerViewFastScroller fastScroller;

  @NonNull
  public final AppCompatImageView emptyListImageView;

  @NonNull
  public final LinearLayout loaderContainer;

  @NonNull
  public final FrameLayout alreadySyncedLayout;

  /**
   * Nested binding for the not-yet-synced container, while the already-synced container is kept as
   * a plain FrameLayout.
   */
  @NonNull
  public final FragmentContactsSyncBinding notSyncedYetLayout;

  @NonNull
  public final AppCompatTextView mergeButton;

  @NonNull
  public final NoOverScrollWhenNotNeededRecyclerView recyclerView;

  @NonNull
  public final SearchBarView searchBarView;

  @NonNull
  public final AppCompatTextView themesButton;

  @NonNull
  public final ConstraintLayout topBar;

  @NonNull
  public final AppCompatImageView topBarBottomHorizontalDivider;

  @NonNull
  public final AppCompatImageView topBarTopHorizontalDivider;

  /**
   * Same object as the private root, exposed as a public field typed ViewAnimator, so it gives the
   * same access as getRoot.
   */
  @NonNull
  public final ViewAnimator rootAnimator;

  /**
   * Private; only bind calls it, passing the cast root for both rootView and rootAnimator.
   */
  private MainInnerFragmentsBinding(@NonNull ViewAnimator rootView,
      @NonNull ActivityMainNoPermissionsBinding noPermissions,
      @NonNull AppBarLayout appBarLayout, @NonNull AppCompatTextView backupButton,
      @NonNull CoordinatorLayout coordinatorLayout, @NonNull FloatingActionButton createNewContactFab,
      @NonNull DeleteCancelFabsBinding fabsContainer, @NonNull LinearLayout emptyView,
      @NonNull RecyclerViewFastScroller fastScroller, @NonNull AppCompatImageView emptyListImageView,
      @NonNull LinearLayout loaderContainer, @NonNull FrameLayout alreadySyncedLayout,
      @NonNull FragmentContactsSyncBinding notSyncedYetLayout, @NonNull AppCompatTextView mergeButton,
      @NonNull NoOverScrollWhenNotNeededRecyclerView recyclerView, @NonNull SearchBarView searchBarView,
      @NonNull AppCompatTextView themesButton, @NonNull ConstraintLayout topBar,
      @NonNull AppCompatImageView topBarBottomHorizontalDivider,
      @NonNull AppCompatImageView topBarTopHorizontalDivider, @NonNull ViewAnimator rootAnimator) {
    this.rootView = rootView;
    this.noPermissions = noPermissions;
    this.appBarLayout = appBarLayout;
    this.backupButton = backupButton;
    this.coordinatorLayout = coordinatorLayout;
    this.createNewContactFab = createNewContactFab;
    this.fabsContainer = fabsContainer;
    this.emptyView = emptyView;
    this.fastScroller = fastScroller;
    this.emptyListImageView = emptyListImageView;
    this.loaderContainer = loaderContainer;
    this.alreadySyncedLayout = alreadySyncedLayout;
    this.notSyncedYetLayout = notSyncedYetLayout;
    this.mergeButton = mergeButton;
    this.recyclerView = recyclerView;
    this.searchBarView = searchBarView;
    this.themesButton = themesButton;
    this.topBar = topBar;
    this.topBarBottomHorizontalDivider = topBarBottomHorizontalDivider;
    this.topBarTopHorizontalDivider = topBarTopHorizontalDivider;
    this.rootAnimator = rootAnimator;
  }

  @Override
  @NonNull
  public ViewAnimator getRoot() {
    return rootView;
  }

  @NonNull
  public static MainInnerFragmentsBinding bind(@NonNull View rootView) {
    // Set before every lookup and left unchanged by a break, so the throw after the block reports
    // the ID that failed.
    int id;
    missingId: {
      id = R.id.activity_main__inner_fragments__noPermissions;
      // Found as a plain View because the stored field is the included layout's binding, which is
      // built on the next step.
      View noPermissions = ViewBindings.findChildViewById(rootView, id);
      if (noPermissions == null) {
        break missingId;
      }
      // Any exception from the nested bind propagates out of this method directly, before later
      // IDs are checked, and is not reported through the missing-ID message below.
      ActivityMainNoPermissionsBinding binding_noPermissions = ActivityMainNoPermissionsBinding.bind(noPermissions);

      id = R.id.appBarLayout;
      AppBarLayout appBarLayout = ViewBindings.findChildViewById(rootView, id);
      if (appBarLayout == null) {
        break missingId;
      }

      id = R.id.backupButton;
      AppCompatTextView backupButton = ViewBindings.findChildViewById(rootView, id);
      if (backupButton == null) {
        break missingId;
      }

      id = R.id.coordinatorLayout;
      CoordinatorLayout coordinatorLayout = ViewBindings.findChildViewById(rootView, id);
      if (coordinatorLayout == null) {
        break missingId;
      }

      id = R.id.createNewContactFab;
      FloatingActionButton createNewContactFab = ViewBindings.findChildViewById(rootView, id);
      if (createNewContactFab == null) {
        break missingId;
      }

      id = R.id.delete_and_cancel_fabs__fabsContainer;
      View fabsContainer = ViewBindings.findChildViewById(rootView, id);
      if (fabsContainer == null) {
        break missingId;
      }
      // Same pattern: the container is checked for null here, then its children are resolved by
      // the nested binding.
      DeleteCancelFabsBinding binding_fabsContainer = DeleteCancelFabsBinding.bind(fabsContainer);

      id = R.id.emptyView;
      LinearLayout emptyView = ViewBindings.findChildViewById(rootView, id);
      if (emptyView == null) {
        break missingId;
      }

      id = R.id.fastScroller;
      RecyclerViewFastScroller fastScroller = ViewBindings.findChildViewById(rootView, id);
      if (fastScroller == null) {
        break missingId;
      }

      id = R.id.fragment_contact_list__emptyListImageView;
      AppCompatImageView emptyListImageView = ViewBindings.findChildViewById(rootView, id);
      if (emptyListImageView == null) {
        break missingId;
      }

      id = R.id.fragment_contact__loaderContainer;
      LinearLayout loaderContainer = ViewBindings.findChildViewById(rootView, id);
      if (loaderContainer == null) {
        break missingId;
      }

      // Kept as a FrameLayout with no nested binding, unlike the container looked up next.
      id = R.id.fragment_contacts__alreadySyncedLayout;
      FrameLayout alreadySyncedLayout = ViewBindings.findChildViewById(rootView, id);
      if (alreadySyncedLayout == null) {
        break missingId;
      }

      id = R.id.fragment_contacts__notSyncedYetLayout;
      View notSyncedYetLayout = ViewBindings.findChildViewById(rootView, id);
      if (notSyncedYetLayout == null) {
        break missingId;
      }
      // Third nested binding; its lookups run before the merge button and the later views are
      // checked.
      FragmentContactsSyncBinding binding_notSyncedYetLayout = FragmentContactsSyncBinding.bind(notSyncedYetLayout);

      id = R.id.mergeButton;
      AppCompatTextView mergeButton = ViewBindings.findChildViewById(rootView, id);
      if (mergeButton == null) {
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

      id = R.id.themesButton;
      AppCompatTextView themesButton = ViewBindings.findChildViewById(rootView, id);
      if (themesButton == null) {
        break missingId;
      }

      id = R.id.topBar;
      ConstraintLayout topBar = ViewBindings.findChildViewById(rootView, id);
      if (topBar == null) {
        break missingId;
      }

      id = R.id.topBarBottomHorizontalDivider;
      AppCompatImageView topBarBottomHorizontalDivider = ViewBindings.findChildViewById(rootView, id);
      if (topBarBottomHorizontalDivider == null) {
        break missingId;
      }

      id = R.id.topBarTopHorizontalDivider;
      AppCompatImageView topBarTopHorizontalDivider = ViewBindings.findChildViewById(rootView, id);
      if (topBarTopHorizontalDivider == null) {
        break missingId;
      }

      // The cast happens only after all lookups succeed, so a root of the wrong type gives
      // ClassCastException rather than the missing-view error.
      ViewAnimator rootAnimator = (ViewAnimator) rootView;

      // rootAnimator is passed twice, filling both the private root and the public animator field.
      return new MainInnerFragmentsBinding(rootAnimator, binding_noPermissions,
          appBarLayout, backupButton, coordinatorLayout, createNewContactFab, binding_fabsContainer,
          emptyView, fastScroller, emptyListImageView, loaderContainer, alreadySyncedLayout,
          binding_notSyncedYetLayout, mergeButton, recyclerView, searchBarView, themesButton,
          topBar, topBarBottomHorizontalDivider, topBarTopHorizontalDivider, rootAnimator);
    }
    // Example: if every view up to the fast scroller exists but that one is missing, id holds its
    // ID and the message ends with its package:type/entry resource name; later IDs are never
    // examined.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

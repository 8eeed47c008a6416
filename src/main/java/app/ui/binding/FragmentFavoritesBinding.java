/*
 * Resolves every view of the favorites screen under a ViewAnimator root, including three included
 * layouts that are wrapped in their own binding classes. bind() walks the ids in a fixed order;
 * for an include, the found view is passed straight to that layout's bind() before the next id is
 * searched, and the resulting binding is stored instead of the raw view. The first missing id ends
 * the walk and is reported in a NullPointerException. rootView and viewAnimator end up as the same
 * object.
 */
package app.ui.binding;

import android.view.View;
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
import com.dormezo.activities.main_activity.SearchBarView;
import com.dormezo.syncmeapp.R;
import com.dormezo.ui.NoOverScrollWhenNotNeededRecyclerView;

/**
 * Holds typed references to the favorites screen's views, all resolved once in bind(). Every field is
 * non-null once construction succeeds.
 */
public final class FragmentFavoritesBinding implements ViewBinding {
  @NonNull
  private final ViewAnimator rootView;

  /**
   * Binding for the included no-permissions layout, built from the view found under its include
   * id.
   */
  @NonNull
  public final ActivityMainNoPermissionsBinding activityMainInnerFragmentsNoPermissions;

  @NonNull
  public final AppBarLayout appBarLayout;

  @NonNull
  public final CoordinatorLayout contentView;

  @NonNull
  public final ConstraintLayout empty;

  @NonNull
  public final AppCompatImageView fragmentContactListEmptyListImageView;

  @NonNull
  public final AppCompatTextView fragmentContactListEmptyListTextView;

  @NonNull
  public final FragmentContactsSyncBinding fragmentContactsNotSyncedYetLayout;

  @NonNull
  public final FavoritesHeaderItemBinding fragmentFavoritesHeaderItem;

  @NonNull
  public final LinearLayout loaderContainer;

  @NonNull
  public final NoOverScrollWhenNotNeededRecyclerView recyclerView;

  @NonNull
  public final SearchBarView searchBarView;

  /**
   * Same object as rootView; it is not looked up by id.
   */
  @NonNull
  public final ViewAnimator viewAnimator;

  private FragmentFavoritesBinding(@NonNull ViewAnimator rootView,
      @NonNull ActivityMainNoPermissionsBinding activityMainInnerFragmentsNoPermissions,
      @NonNull AppBarLayout appBarLayout, @NonNull CoordinatorLayout contentView,
      @NonNull ConstraintLayout empty, @NonNull AppCompatImageView fragmentContactListEmptyListImageView,
      @NonNull AppCompatTextView fragmentContactListEmptyListTextView,
      @NonNull FragmentContactsSyncBinding fragmentContactsNotSyncedYetLayout,
      @NonNull FavoritesHeaderItemBinding fragmentFavoritesHeaderItem,
      @NonNull LinearLayout loaderContainer,
      @NonNull NoOverScrollWhenNotNeededRecyclerView recyclerView,
      @NonNull SearchBarView searchBarView, @NonNull ViewAnimator viewAnimator) {
    this.rootView = rootView;
    this.activityMainInnerFragmentsNoPermissions = activityMainInnerFragmentsNoPermissions;
    this.appBarLayout = appBarLayout;
    this.contentView = contentView;
    this.empty = empty;
    this.fragmentContactListEmptyListImageView = fragmentContactListEmptyListImageView;
    this.fragmentContactListEmptyListTextView = fragmentContactListEmptyListTextView;
    this.fragmentContactsNotSyncedYetLayout = fragmentContactsNotSyncedYetLayout;
    this.fragmentFavoritesHeaderItem = fragmentFavoritesHeaderItem;
    this.loaderContainer = loaderContainer;
    this.recyclerView = recyclerView;
    this.searchBarView = searchBarView;
    this.viewAnimator = viewAnimator;
  }

  @Override
  @NonNull
  public ViewAnimator getRoot() {
    return rootView;
  }

  /**
   * Precondition: rootView must be a ViewAnimator, but that cast runs only after all lookups
   * succeed, so a missing child is reported as a NullPointerException before a wrong root type
   * shows up as a ClassCastException.
   */
  @NonNull
  public static FragmentFavoritesBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    // id is set before each search, so on break it still names the failing view; with contentView
    // absent, for example, the message names contentView and nothing after it is searched.
    missingId: {
      id = R.id.activity_main__inner_fragments__noPermissions;
      View activityMainInnerFragmentsNoPermissions = ViewBindings.findChildViewById(rootView, id);
      if (activityMainInnerFragmentsNoPermissions == null) {
        break missingId;
      }
      // The child binding is built right away; if this call throws, none of the later ids are
      // searched.
      ActivityMainNoPermissionsBinding binding_activityMainInnerFragmentsNoPermissions = ActivityMainNoPermissionsBinding.bind(activityMainInnerFragmentsNoPermissions);

      id = R.id.appBarLayout;
      AppBarLayout appBarLayout = ViewBindings.findChildViewById(rootView, id);
      if (appBarLayout == null) {
        break missingId;
      }

      id = R.id.contentView;
      CoordinatorLayout contentView = ViewBindings.findChildViewById(rootView, id);
      if (contentView == null) {
        break missingId;
      }

      id = R.id.empty;
      ConstraintLayout empty = ViewBindings.findChildViewById(rootView, id);
      if (empty == null) {
        break missingId;
      }

      id = R.id.fragment_contact_list__emptyListImageView;
      AppCompatImageView fragmentContactListEmptyListImageView = ViewBindings.findChildViewById(rootView, id);
      if (fragmentContactListEmptyListImageView == null) {
        break missingId;
      }

      id = R.id.fragment_contact_list__emptyListTextView;
      AppCompatTextView fragmentContactListEmptyListTextView = ViewBindings.findChildViewById(rootView, id);
      if (fragmentContactListEmptyListTextView == null) {
        break missingId;
      }

      id = R.id.fragment_contacts__notSyncedYetLayout;
      // Looked up as a plain View because only the binding built from it is kept, not the view
      // itself.
      View fragmentContactsNotSyncedYetLayout = ViewBindings.findChildViewById(rootView, id);
      if (fragmentContactsNotSyncedYetLayout == null) {
        break missingId;
      }
      FragmentContactsSyncBinding binding_fragmentContactsNotSyncedYetLayout = FragmentContactsSyncBinding.bind(fragmentContactsNotSyncedYetLayout);

      // The header is an include too, so it is bound through FavoritesHeaderItemBinding before
      // loaderContainer is searched.
      id = R.id.fragment_favorites__header_item;
      View fragmentFavoritesHeaderItem = ViewBindings.findChildViewById(rootView, id);
      if (fragmentFavoritesHeaderItem == null) {
        break missingId;
      }
      FavoritesHeaderItemBinding binding_fragmentFavoritesHeaderItem = FavoritesHeaderItemBinding.bind(fragmentFavoritesHeaderItem);

      id = R.id.loaderContainer;
      LinearLayout loaderContainer = ViewBindings.findChildViewById(rootView, id);
      if (loaderContainer == null) {
        break missingId;
      }

      id = R.id.recyclerView;
      // The lookup is typed to the custom RecyclerView subclass; a plain RecyclerView under this
      // id would fail the implicit cast with ClassCastException.
      NoOverScrollWhenNotNeededRecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.searchBarView;
      SearchBarView searchBarView = ViewBindings.findChildViewById(rootView, id);
      if (searchBarView == null) {
        break missingId;
      }

      // Cast rather than searched: this field is the root itself.
      ViewAnimator viewAnimator = (ViewAnimator) rootView;

      return new FragmentFavoritesBinding((ViewAnimator) rootView, binding_activityMainInnerFragmentsNoPermissions,
          appBarLayout, contentView, empty, fragmentContactListEmptyListImageView,
          fragmentContactListEmptyListTextView, binding_fragmentContactsNotSyncedYetLayout,
          binding_fragmentFavoritesHeaderItem, loaderContainer, recyclerView, searchBarView,
          viewAnimator);
    }
    // Converts the numeric id left over from the break into its package:type/entry resource name
    // for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

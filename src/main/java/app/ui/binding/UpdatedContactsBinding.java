/*
 * Binds the views of the activity_updated_contacts layout, whose root is a CoordinatorLayout. Its
 * descendants include an app bar, a toolbar, a ViewAnimator, a RecyclerView with a fast scroller,
 * and empty and loader views. inflate builds the layout and passes its root to bind. bind finds
 * each required child by id in a fixed order and throws a NullPointerException naming the first
 * missing one; otherwise it calls the private constructor, which only stores the references.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ViewAnimator;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.MaterialToolbar;
import com.dormezo.syncmeapp.R;
import com.dormezo.tools.ui.customViews.RecyclerViewFastScroller;

public final class UpdatedContactsBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final AppBarLayout appBarLayout;

  @NonNull
  public final FrameLayout contentView;

  /**
   * Not a separate child: bind fills it with the root view itself, so it is the same object
   * getRoot returns.
   */
  @NonNull
  public final CoordinatorLayout coordinatorLayout;

  /**
   * Bound from R.id.empty, so the field name does not match its id. Renaming the id in the layout
   * means changing the lookup in bind, not this field.
   */
  @NonNull
  public final LinearLayout emptyView;

  @NonNull
  public final RecyclerViewFastScroller fastScroller;

  /**
   * Looked up by R.id.fragment_updates__emptyListImageView; the field name drops that prefix.
   */
  @NonNull
  public final AppCompatImageView emptyListImageView;

  @NonNull
  public final LinearLayout loaderContainer;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final MaterialToolbar toolbar;

  @NonNull
  public final ViewAnimator viewSwitcher;

  private UpdatedContactsBinding(@NonNull CoordinatorLayout rootView,
      @NonNull AppBarLayout appBarLayout, @NonNull FrameLayout contentView,
      @NonNull CoordinatorLayout coordinatorLayout, @NonNull LinearLayout emptyView,
      @NonNull RecyclerViewFastScroller fastScroller,
      @NonNull AppCompatImageView emptyListImageView, @NonNull LinearLayout loaderContainer,
      @NonNull RecyclerView recyclerView, @NonNull MaterialToolbar toolbar,
      @NonNull ViewAnimator viewSwitcher) {
    this.rootView = rootView;
    this.appBarLayout = appBarLayout;
    this.contentView = contentView;
    this.coordinatorLayout = coordinatorLayout;
    this.emptyView = emptyView;
    this.fastScroller = fastScroller;
    this.emptyListImageView = emptyListImageView;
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

  /**
   * No-parent form: the root is inflated detached and has no parent to build layout params from.
   */
  @NonNull
  public static UpdatedContactsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static UpdatedContactsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with false returns this layout's root rather than parent, and the addView below
    // then attaches it. parent must be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.activity_updated_contacts, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static UpdatedContactsBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first view that is missing.
    int id;
    missingId: {
      id = R.id.appBarLayout;
      AppBarLayout appBarLayout = ViewBindings.findChildViewById(rootView, id);
      if (appBarLayout == null) {
        break missingId;
      }

      id = R.id.contentView;
      FrameLayout contentView = ViewBindings.findChildViewById(rootView, id);
      if (contentView == null) {
        break missingId;
      }

      // The root is cast instead of looked up, with no null check and no change to id. A root that
      // is not a CoordinatorLayout throws ClassCastException here rather than the missing-view
      // error.
      CoordinatorLayout coordinatorLayout = (CoordinatorLayout) rootView;

      // The id differs from the field name, so a missing view here is reported as empty, not
      // emptyView.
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

      id = R.id.fragment_updates__emptyListImageView;
      AppCompatImageView emptyListImageView = ViewBindings.findChildViewById(rootView, id);
      if (emptyListImageView == null) {
        break missingId;
      }

      id = R.id.loaderContainer;
      LinearLayout loaderContainer = ViewBindings.findChildViewById(rootView, id);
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

      // Reached only when all nine lookups succeed. The root is cast a second time and passed both
      // as rootView and as coordinatorLayout, so the two fields hold the same object.
      return new UpdatedContactsBinding((CoordinatorLayout) rootView, appBarLayout, contentView,
          coordinatorLayout, emptyView, fastScroller, emptyListImageView, loaderContainer,
          recyclerView, toolbar, viewSwitcher);
    }
    // Reached only through a break. For example, a layout without the toolbar leaves id at
    // R.id.toolbar, and the message ends with that resource's full name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

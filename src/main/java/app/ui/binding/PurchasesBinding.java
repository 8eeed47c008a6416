/*
 * Binds the purchases screen. Its CoordinatorLayout root holds an app bar and toolbar, a
 * ViewAnimator named viewSwitcher, a progress bar, a RecyclerView, a content frame and an
 * empty-state view with a go-premium button. inflate, used alone or under a parent, builds the
 * tree, and bind resolves eight children by ID in a fixed order. The root itself also fills the
 * coordinatorLayout field. Any absent child stops bind with a NullPointerException naming its ID.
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
import com.google.android.material.button.MaterialButton;
import com.dormezo.syncmeapp.R;

public final class PurchasesBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final FrameLayout activityPurchasesContentView;

  @NonNull
  public final LinearLayout activityPurchasesNoItemsView;

  @NonNull
  public final MaterialButton activityPurchasesNoItemsViewGoPremiumButton;

  @NonNull
  public final AppBarLayout appBarLayout;

  /**
   * Same object as rootView and getRoot: bind casts the root instead of searching for it.
   */
  @NonNull
  public final CoordinatorLayout coordinatorLayout;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final MaterialToolbar toolbar;

  /**
   * Declared as ViewAnimator although named viewSwitcher. The lookup only needs the view to be a
   * ViewAnimator or one of its subclasses.
   */
  @NonNull
  public final ViewAnimator viewSwitcher;

  private PurchasesBinding(@NonNull CoordinatorLayout rootView,
      @NonNull FrameLayout activityPurchasesContentView,
      @NonNull LinearLayout activityPurchasesNoItemsView,
      @NonNull MaterialButton activityPurchasesNoItemsViewGoPremiumButton,
      @NonNull AppBarLayout appBarLayout, @NonNull CoordinatorLayout coordinatorLayout,
      @NonNull ProgressBar progressBar, @NonNull RecyclerView recyclerView,
      @NonNull MaterialToolbar toolbar, @NonNull ViewAnimator viewSwitcher) {
    this.rootView = rootView;
    this.activityPurchasesContentView = activityPurchasesContentView;
    this.activityPurchasesNoItemsView = activityPurchasesNoItemsView;
    this.activityPurchasesNoItemsViewGoPremiumButton = activityPurchasesNoItemsViewGoPremiumButton;
    this.appBarLayout = appBarLayout;
    this.coordinatorLayout = coordinatorLayout;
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
  public static PurchasesBinding inflate(@NonNull LayoutInflater inflater) {
    // Overload with no parent: the root gets no container layout params and is not attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PurchasesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false, so the layout root is returned and attaching is left to the addView
    // below. attachToParent true requires a non-null parent.
    View root = inflater.inflate(R.layout.activity_purchases, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PurchasesBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // Each ID is stored in id before its lookup, so a break leaves the first missing ID there for
    // the message after the block.
    missingId: {
      id = R.id.activity_purchases__contentView;
      FrameLayout activityPurchasesContentView = ViewBindings.findChildViewById(rootView, id);
      if (activityPurchasesContentView == null) {
        break missingId;
      }

      id = R.id.activity_purchases__noItemsView;
      LinearLayout activityPurchasesNoItemsView = ViewBindings.findChildViewById(rootView, id);
      if (activityPurchasesNoItemsView == null) {
        break missingId;
      }

      id = R.id.activity_purchases__noItemsView_goPremiumButton;
      MaterialButton activityPurchasesNoItemsViewGoPremiumButton = ViewBindings.findChildViewById(rootView, id);
      if (activityPurchasesNoItemsViewGoPremiumButton == null) {
        break missingId;
      }

      id = R.id.appBarLayout;
      AppBarLayout appBarLayout = ViewBindings.findChildViewById(rootView, id);
      if (appBarLayout == null) {
        break missingId;
      }

      // The cast sits between lookups. A root that is not a CoordinatorLayout throws
      // ClassCastException here, after the first four children have been found and before the rest
      // are checked.
      CoordinatorLayout coordinatorLayout = (CoordinatorLayout) rootView;

      // The ID is progress_bar while the field is progressBar, so this lookup must follow the ID
      // as the layout spells it.
      id = R.id.progress_bar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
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

      return new PurchasesBinding((CoordinatorLayout) rootView, activityPurchasesContentView,
          activityPurchasesNoItemsView, activityPurchasesNoItemsViewGoPremiumButton,
          appBarLayout, coordinatorLayout, progressBar, recyclerView, toolbar, viewSwitcher);
    }
    // If the toolbar is missing, for example, id holds R.id.toolbar and the message ends with that
    // resource's name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

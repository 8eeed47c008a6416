/*
 * Inflates or binds a list screen whose root is a CoordinatorLayout and exposes two toolbars, an
 * app bar, a bottom bar, the list, empty-state and loader views, two switchers and an included
 * no-permissions layout. The one-argument inflate forwards to the three-argument one, which
 * inflates and calls bind. bind looks up fifteen children by id in a fixed order and wraps the
 * included layout in its own binding. It returns only when all are found; otherwise it throws with
 * the first missing id. One field is the root itself.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.ViewAnimator;
import android.widget.ViewSwitcher;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.MaterialToolbar;
import com.dormezo.syncmeapp.R;
import com.dormezo.ui.NoOverScrollWhenNotNeededRecyclerView;

public final class PhoneCallRecordingListBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final MaterialToolbar actionModeToolbar;

  @NonNull
  public final AppBarLayout appBarLayout;

  @NonNull
  public final CoordinatorLayout coordinatorLayout;

  @NonNull
  public final AppCompatTextView deleteSelectedItemsButton;

  @NonNull
  public final ConstraintLayout empty;

  @NonNull
  public final AppCompatImageView imageView;

  @NonNull
  public final ProgressBar loaderContainer;

  @NonNull
  public final AppBarLayout multiSelectionBottomToolbar;

  @NonNull
  public final ActivityMainNoPermissionsBinding noPermissionsView;

  @NonNull
  public final NoOverScrollWhenNotNeededRecyclerView recyclerView;

  @NonNull
  public final AppCompatTextView shareSelectedItemsButton;

  @NonNull
  public final AppCompatTextView textView;

  @NonNull
  public final MaterialToolbar toolbar;

  @NonNull
  public final ViewSwitcher toolbarViewSwitcher;

  @NonNull
  public final ViewAnimator viewSwitcher;

  private PhoneCallRecordingListBinding(@NonNull CoordinatorLayout rootView,
      @NonNull MaterialToolbar actionModeToolbar, @NonNull AppBarLayout appBarLayout,
      @NonNull CoordinatorLayout coordinatorLayout,
      @NonNull AppCompatTextView deleteSelectedItemsButton, @NonNull ConstraintLayout empty,
      @NonNull AppCompatImageView imageView, @NonNull ProgressBar loaderContainer,
      @NonNull AppBarLayout multiSelectionBottomToolbar,
      @NonNull ActivityMainNoPermissionsBinding noPermissionsView,
      @NonNull NoOverScrollWhenNotNeededRecyclerView recyclerView,
      @NonNull AppCompatTextView shareSelectedItemsButton, @NonNull AppCompatTextView textView,
      @NonNull MaterialToolbar toolbar, @NonNull ViewSwitcher toolbarViewSwitcher,
      @NonNull ViewAnimator viewSwitcher) {
    this.rootView = rootView;
    this.actionModeToolbar = actionModeToolbar;
    this.appBarLayout = appBarLayout;
    this.coordinatorLayout = coordinatorLayout;
    this.deleteSelectedItemsButton = deleteSelectedItemsButton;
    this.empty = empty;
    this.imageView = imageView;
    this.loaderContainer = loaderContainer;
    this.multiSelectionBottomToolbar = multiSelectionBottomToolbar;
    this.noPermissionsView = noPermissionsView;
    this.recyclerView = recyclerView;
    this.shareSelectedItemsButton = shareSelectedItemsButton;
    this.textView = textView;
    this.toolbar = toolbar;
    this.toolbarViewSwitcher = toolbarViewSwitcher;
    this.viewSwitcher = viewSwitcher;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PhoneCallRecordingListBinding inflate(@NonNull LayoutInflater inflater) {
    // Forwards with a null parent and no attaching, giving a root with no parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PhoneCallRecordingListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params because attaching is always false here; addView below
    // does the attaching when asked.
    View root = inflater.inflate(R.layout.activity_phone_call_recording_list, parent, false);
    // A null parent with attachToParent true makes addView throw NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PhoneCallRecordingListBinding bind(@NonNull View rootView) {
    // On a missing view, leaves the block with id holding that view's id.
    int id;
    missingId: {
      // id is assigned before each lookup, so the break leaves it naming the first missing view,
      // from actionModeToolbar through viewSwitcher.
      id = R.id.actionModeToolbar;
      MaterialToolbar actionModeToolbar = ViewBindings.findChildViewById(rootView, id);
      if (actionModeToolbar == null) {
        break missingId;
      }

      id = R.id.appBarLayout;
      AppBarLayout appBarLayout = ViewBindings.findChildViewById(rootView, id);
      if (appBarLayout == null) {
        break missingId;
      }

      // Casting the root sets no id and cannot break; if the root is not a CoordinatorLayout,
      // ClassCastException is thrown here before the remaining lookups.
      CoordinatorLayout coordinatorLayout = (CoordinatorLayout) rootView;

      id = R.id.deleteSelectedItemsButton;
      AppCompatTextView deleteSelectedItemsButton = ViewBindings.findChildViewById(rootView, id);
      if (deleteSelectedItemsButton == null) {
        break missingId;
      }

      id = R.id.empty;
      ConstraintLayout empty = ViewBindings.findChildViewById(rootView, id);
      if (empty == null) {
        break missingId;
      }

      id = R.id.imageView;
      AppCompatImageView imageView = ViewBindings.findChildViewById(rootView, id);
      if (imageView == null) {
        break missingId;
      }

      id = R.id.loaderContainer;
      ProgressBar loaderContainer = ViewBindings.findChildViewById(rootView, id);
      if (loaderContainer == null) {
        break missingId;
      }

      id = R.id.multiSelectionBottomToolbar;
      AppBarLayout multiSelectionBottomToolbar = ViewBindings.findChildViewById(rootView, id);
      if (multiSelectionBottomToolbar == null) {
        break missingId;
      }

      id = R.id.noPermissionsView;
      // The included layout's root is found as a plain View, then handed to its binding type,
      // which resolves its own children.
      View noPermissionsView = ViewBindings.findChildViewById(rootView, id);
      if (noPermissionsView == null) {
        break missingId;
      }
      // Reached only when the included root exists; a failure inside the nested bind comes from
      // that type, not from this block.
      ActivityMainNoPermissionsBinding binding_noPermissionsView = ActivityMainNoPermissionsBinding.bind(noPermissionsView);

      id = R.id.recyclerView;
      NoOverScrollWhenNotNeededRecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.shareSelectedItemsButton;
      AppCompatTextView shareSelectedItemsButton = ViewBindings.findChildViewById(rootView, id);
      if (shareSelectedItemsButton == null) {
        break missingId;
      }

      id = R.id.textView;
      AppCompatTextView textView = ViewBindings.findChildViewById(rootView, id);
      if (textView == null) {
        break missingId;
      }

      id = R.id.toolbar;
      MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.toolbarViewSwitcher;
      ViewSwitcher toolbarViewSwitcher = ViewBindings.findChildViewById(rootView, id);
      if (toolbarViewSwitcher == null) {
        break missingId;
      }

      id = R.id.viewSwitcher;
      ViewAnimator viewSwitcher = ViewBindings.findChildViewById(rootView, id);
      if (viewSwitcher == null) {
        break missingId;
      }

      // The root appears twice: once as the private root field, once as coordinatorLayout from the
      // earlier cast.
      return new PhoneCallRecordingListBinding((CoordinatorLayout) rootView, actionModeToolbar,
          appBarLayout, coordinatorLayout, deleteSelectedItemsButton, empty, imageView,
          loaderContainer, multiSelectionBottomToolbar, binding_noPermissionsView, recyclerView,
          shareSelectedItemsButton, textView, toolbar, toolbarViewSwitcher, viewSwitcher);
    }
    // The numeric id left by the failed step becomes a package, type and entry name for the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

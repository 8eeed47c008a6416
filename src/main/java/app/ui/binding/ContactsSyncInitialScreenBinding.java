/*
 * Wraps the three image views of a layout whose root is a RelativeLayout. There is no inflate
 * method, so callers obtain the view tree elsewhere and pass its root to bind. bind finds the
 * three children by ID and stores them, with the root, in final fields. A missing child makes bind
 * throw a NullPointerException naming that ID.
 */
package app.ui.binding;

import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dormezo.syncmeapp.R;

public final class ContactsSyncInitialScreenBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout root;

  @NonNull
  public final AppCompatImageView bottomLeftAnimatedView;

  @NonNull
  public final AppCompatImageView mainImageView;

  @NonNull
  public final AppCompatImageView topRightAnimatedView;

  private ContactsSyncInitialScreenBinding(@NonNull RelativeLayout root,
      @NonNull AppCompatImageView bottomLeftAnimatedView, @NonNull AppCompatImageView mainImageView,
      @NonNull AppCompatImageView topRightAnimatedView) {
    this.root = root;
    this.bottomLeftAnimatedView = bottomLeftAnimatedView;
    this.mainImageView = mainImageView;
    this.topRightAnimatedView = topRightAnimatedView;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return root;
  }

  /**
   * rootView must be a RelativeLayout. Lookups run bottom-left, main, then top-right; if both the
   * main and top-right views are absent, only the main one is reported, since the block exits at
   * the first failure.
   */
  @NonNull
  public static ContactsSyncInitialScreenBinding bind(@NonNull View rootView) {
    // Leaves the block at the first missing child view and reports its ID.
    int id;
    missingId: {
      id = R.id.fragment_contacts_sync__initial_screen__image_bottomLeftAnimatedView;
      AppCompatImageView bottomLeftAnimatedView = ViewBindings.findChildViewById(rootView, id);
      if (bottomLeftAnimatedView == null) {
        break missingId;
      }

      id = R.id.fragment_contacts_sync__initial_screen__image_mainImageView;
      AppCompatImageView mainImageView = ViewBindings.findChildViewById(rootView, id);
      if (mainImageView == null) {
        break missingId;
      }

      id = R.id.fragment_contacts_sync__initial_screen__image_topRightAnimatedView;
      AppCompatImageView topRightAnimatedView = ViewBindings.findChildViewById(rootView, id);
      if (topRightAnimatedView == null) {
        break missingId;
      }

      // Reached only when all three views were found, so the constructor never receives null.
      return new ContactsSyncInitialScreenBinding((RelativeLayout) rootView,
          bottomLeftAnimatedView, mainImageView, topRightAnimatedView);
    }
    // id still holds the ID of the failed lookup, because each step sets it before searching.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

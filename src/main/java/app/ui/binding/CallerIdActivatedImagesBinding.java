/*
 * Wraps an already-inflated layout root so callers reach its three image views through typed
 * fields instead of id lookups. The static bind method is the only way to get an instance. It
 * resolves each child by id in a fixed order and casts the root to RelativeLayout. It then either
 * returns a binding holding all four views or throws, naming the first id it could not find.
 */
package app.ui.binding;

import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dormezo.syncmeapp.R;

public final class CallerIdActivatedImagesBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final AppCompatImageView bottomLeftAnimatedView;

  @NonNull
  public final AppCompatImageView mainImageView;

  @NonNull
  public final AppCompatImageView topRightAnimatedView;

  /**
   * Private, so every instance comes from bind, which passes only views it has checked for null.
   */
  private CallerIdActivatedImagesBinding(@NonNull RelativeLayout rootView,
      @NonNull AppCompatImageView bottomLeftAnimatedView, @NonNull AppCompatImageView mainImageView,
      @NonNull AppCompatImageView topRightAnimatedView) {
    this.rootView = rootView;
    this.bottomLeftAnimatedView = bottomLeftAnimatedView;
    this.mainImageView = mainImageView;
    this.topRightAnimatedView = topRightAnimatedView;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CallerIdActivatedImagesBinding bind(@NonNull View rootView) {
    // A missing child breaks out of the block with its id for the error message.
    int id;
    // Checks run in a fixed order, so only the first absent id is reported: if both the main and
    // top-right views are missing, the message names the main image view's id.
    missingId: {
      id = R.id.caller_id_activated_images__bottomLeftAnimatedView;
      AppCompatImageView bottomLeftAnimatedView = ViewBindings.findChildViewById(rootView, id);
      if (bottomLeftAnimatedView == null) {
        break missingId;
      }

      id = R.id.caller_id_activated_images__image_mainImageView;
      AppCompatImageView mainImageView = ViewBindings.findChildViewById(rootView, id);
      if (mainImageView == null) {
        break missingId;
      }

      id = R.id.caller_id_activated_images_topRightAnimatedView;
      AppCompatImageView topRightAnimatedView = ViewBindings.findChildViewById(rootView, id);
      if (topRightAnimatedView == null) {
        break missingId;
      }

      // The cast throws ClassCastException when the root is not a RelativeLayout, even if all
      // three children were found.
      return new CallerIdActivatedImagesBinding((RelativeLayout) rootView, bottomLeftAnimatedView,
          mainImageView, topRightAnimatedView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

/*
 * Holds typed references to the three image views under a RelativeLayout root, so each is found by
 * id once rather than on every use. bind is the only way to build an instance. It looks up each
 * child in a fixed order, then either returns a binding with all three views set or throws, naming
 * the first view it could not find. The root itself must be a RelativeLayout, because bind casts
 * it.
 */
package app.ui.binding;

import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dormezo.syncmeapp.R;

public final class CallerIdDisabledImageBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final AppCompatImageView bottomLeftAnimatedView;

  @NonNull
  public final AppCompatImageView mainImageView;

  @NonNull
  public final AppCompatImageView topRightAnimatedView;

  /**
   * Private, so every instance comes from bind, which has already checked each looked-up view for
   * null.
   */
  private CallerIdDisabledImageBinding(@NonNull RelativeLayout rootView,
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
  public static CallerIdDisabledImageBinding bind(@NonNull View rootView) {
    // Leaves the block at the first missing view; id then holds that view's resource id.
    int id;
    missingId: {
      id = R.id.fragment_block__caller_id_disabled__image_bottomLeftAnimatedView;
      AppCompatImageView bottomLeftAnimatedView = ViewBindings.findChildViewById(rootView, id);
      if (bottomLeftAnimatedView == null) {
        break missingId;
      }

      id = R.id.fragment_block__caller_id_disabled__image_mainImageView;
      AppCompatImageView mainImageView = ViewBindings.findChildViewById(rootView, id);
      if (mainImageView == null) {
        break missingId;
      }

      id = R.id.fragment_block__caller_id_disabled__image_topRightAnimatedView;
      AppCompatImageView topRightAnimatedView = ViewBindings.findChildViewById(rootView, id);
      if (topRightAnimatedView == null) {
        break missingId;
      }

      // Reached only after all three lookups succeed; the cast throws ClassCastException if the
      // bound root is not a RelativeLayout.
      return new CallerIdDisabledImageBinding((RelativeLayout) rootView, bottomLeftAnimatedView,
          mainImageView, topRightAnimatedView);
    }
    // Reached only through a break. For example, if mainImageView alone is absent, id still holds
    // its id and the message carries that id's full resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

/*
 * Holds direct references to the children of the action_view_vertical layout: an image, a title, a
 * subtitle and a frame container. inflate builds the layout and passes its root to bind. bind
 * finds each required child under that root in a fixed order, then either returns a binding that
 * holds all of them or throws naming the first id it could not find. The binding keeps no state
 * beyond these final references, which the private constructor sets once.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dormezo.syncmeapp.R;

public final class ActionViewVerticalBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView actionImageView;

  @NonNull
  public final AppCompatTextView actionSubtitleTextView;

  @NonNull
  public final AppCompatTextView actionTitleTextView;

  @NonNull
  public final FrameLayout iconAndBadgeContainer;

  /**
   * Private, so instances come only from bind, after every child has been found and checked for
   * null.
   */
  private ActionViewVerticalBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView actionImageView, @NonNull AppCompatTextView actionSubtitleTextView,
      @NonNull AppCompatTextView actionTitleTextView,
      @NonNull FrameLayout iconAndBadgeContainer) {
    this.rootView = rootView;
    this.actionImageView = actionImageView;
    this.actionSubtitleTextView = actionSubtitleTextView;
    this.actionTitleTextView = actionTitleTextView;
    this.iconAndBadgeContainer = iconAndBadgeContainer;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActionViewVerticalBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false means the inflater uses parent only to build layout params for the root, and
    // returns the root rather than parent. Attaching is then done by hand, so attachToParent true
    // needs a non-null parent.
    View root = inflater.inflate(R.layout.action_view_vertical, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActionViewVerticalBinding bind(@NonNull View rootView) {
    // A missing required child leaves the block with its id, which is reported below.
    int id;
    missingId: {
      id = R.id.actionImageView;
      ImageView actionImageView = ViewBindings.findChildViewById(rootView, id);
      if (actionImageView == null) {
        break missingId;
      }

      id = R.id.actionSubtitleTextView;
      AppCompatTextView actionSubtitleTextView = ViewBindings.findChildViewById(rootView, id);
      if (actionSubtitleTextView == null) {
        break missingId;
      }

      id = R.id.actionTitleTextView;
      AppCompatTextView actionTitleTextView = ViewBindings.findChildViewById(rootView, id);
      if (actionTitleTextView == null) {
        break missingId;
      }

      id = R.id.iconAndBadgeContainer;
      FrameLayout iconAndBadgeContainer = ViewBindings.findChildViewById(rootView, id);
      if (iconAndBadgeContainer == null) {
        break missingId;
      }

      // The cast runs only after all four lookups succeed, so a root of the wrong type throws
      // ClassCastException rather than the missing-view error.
      return new ActionViewVerticalBinding((ConstraintLayout) rootView, actionImageView,
          actionSubtitleTextView, actionTitleTextView, iconAndBadgeContainer);
    }
    // If only the subtitle is absent, the second step leaves the block with id set to
    // R.id.actionSubtitleTextView, and getResourceName gives a name of the form
    // package:id/actionSubtitleTextView. Later ids are never checked, so only one missing view is
    // reported.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

/*
 * Binds a close button and a description text under a linear-layout root. Only bind is offered, so
 * the caller supplies a hierarchy that is already inflated. bind finds both children in order,
 * then returns the binding or throws naming the first missing id.
 */
package app.ui.binding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dormezo.syncmeapp.R;

public final class ManualMatchingBottomTipBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AppCompatImageView closeDescriptionButton;

  @NonNull
  public final AppCompatTextView descriptionTextView;

  private ManualMatchingBottomTipBinding(@NonNull LinearLayout rootView,
      @NonNull AppCompatImageView closeDescriptionButton,
      @NonNull AppCompatTextView descriptionTextView) {
    this.rootView = rootView;
    this.closeDescriptionButton = closeDescriptionButton;
    this.descriptionTextView = descriptionTextView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ManualMatchingBottomTipBinding bind(@NonNull View rootView) {
    // A missing required child leaves the block with its id, which is reported below.
    int id;
    missingId: {
      // The close button is checked first, so when both children are absent the error names only
      // its id.
      id = R.id.manual_matching_bottom_tip__closeDescriptionButton;
      AppCompatImageView closeDescriptionButton = ViewBindings.findChildViewById(rootView, id);
      if (closeDescriptionButton == null) {
        break missingId;
      }

      id = R.id.manual_matching_bottom_tip__descriptionTextView;
      AppCompatTextView descriptionTextView = ViewBindings.findChildViewById(rootView, id);
      if (descriptionTextView == null) {
        break missingId;
      }

      // The root is cast only after both lookups succeed, so a non-LinearLayout root throws
      // ClassCastException here, not a missing-view error.
      return new ManualMatchingBottomTipBinding((LinearLayout) rootView, closeDescriptionButton,
          descriptionTextView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

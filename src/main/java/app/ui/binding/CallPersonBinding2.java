/*
 * Wraps an already-inflated call-person view, checking that its three children exist and exposing
 * them as typed fields. There is no inflate here, so callers must pass a view whose root is a
 * ConstraintLayout.
 */
package app.ui.binding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dormezo.syncmeapp.R;

public final class CallPersonBinding2 implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatImageView callPersonButton;

  @NonNull
  public final AppCompatImageView photoImageView;

  @NonNull
  public final AppCompatTextView titleTextView;

  private CallPersonBinding2(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatImageView callPersonButton, @NonNull AppCompatImageView photoImageView,
      @NonNull AppCompatTextView titleTextView) {
    this.rootView = rootView;
    this.callPersonButton = callPersonButton;
    this.photoImageView = photoImageView;
    this.titleTextView = titleTextView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CallPersonBinding2 bind(@NonNull View rootView) {
    // On a missing child view, id holds the ID that is reported.
    int id;
    // Lookups run callPersonButton, photoImageView, then titleTextView. The first null jumps to
    // the throw with id still set to that view's ID, so only one missing view is ever named.
    missingId: {
      id = R.id.callPersonButton;
      AppCompatImageView callPersonButton = ViewBindings.findChildViewById(rootView, id);
      if (callPersonButton == null) {
        break missingId;
      }

      id = R.id.photoImageView;
      AppCompatImageView photoImageView = ViewBindings.findChildViewById(rootView, id);
      if (photoImageView == null) {
        break missingId;
      }

      id = R.id.titleTextView;
      AppCompatTextView titleTextView = ViewBindings.findChildViewById(rootView, id);
      if (titleTextView == null) {
        break missingId;
      }

      // The root is cast, not looked up. A root that is not a ConstraintLayout fails here with
      // ClassCastException, only after all three children were found.
      return new CallPersonBinding2((ConstraintLayout) rootView, callPersonButton, photoImageView,
          titleTextView);
    }
    // The reported name is the full resource name from getResources, including package and type,
    // not just the bare entry.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

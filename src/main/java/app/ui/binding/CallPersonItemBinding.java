/*
 * Binds an already inflated person row. bind looks up a call button, a description text, a
 * CircularContactView photo and a title text under a ConstraintLayout root and returns them
 * together. With no inflate method here, the caller must inflate the layout and pass its root to
 * bind.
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
import com.dormezo.ui.CircularContactView;

public final class CallPersonItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatImageView callPersonButton;

  @NonNull
  public final AppCompatTextView descTextView;

  @NonNull
  public final CircularContactView photoImageView;

  @NonNull
  public final AppCompatTextView titleTextView;

  private CallPersonItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatImageView callPersonButton, @NonNull AppCompatTextView descTextView,
      @NonNull CircularContactView photoImageView, @NonNull AppCompatTextView titleTextView) {
    this.rootView = rootView;
    this.callPersonButton = callPersonButton;
    this.descTextView = descTextView;
    this.photoImageView = photoImageView;
    this.titleTextView = titleTextView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CallPersonItemBinding bind(@NonNull View rootView) {
    // Lookups run in field order and stop at the first null. id is overwritten before each lookup,
    // so the exception names exactly the missing view: a missing descTextView reports
    // R.id.descTextView even when later views exist.
    int id;
    missingId: {
      id = R.id.callPersonButton;
      AppCompatImageView callPersonButton = ViewBindings.findChildViewById(rootView, id);
      if (callPersonButton == null) {
        break missingId;
      }

      id = R.id.descTextView;
      AppCompatTextView descTextView = ViewBindings.findChildViewById(rootView, id);
      if (descTextView == null) {
        break missingId;
      }

      id = R.id.photoImageView;
      CircularContactView photoImageView = ViewBindings.findChildViewById(rootView, id);
      if (photoImageView == null) {
        break missingId;
      }

      id = R.id.titleTextView;
      AppCompatTextView titleTextView = ViewBindings.findChildViewById(rootView, id);
      if (titleTextView == null) {
        break missingId;
      }

      // Reached only when all four lookups succeed. The root must be a ConstraintLayout or the
      // cast throws ClassCastException.
      return new CallPersonItemBinding((ConstraintLayout) rootView, callPersonButton, descTextView,
          photoImageView, titleTextView);
    }
    // The label and this local share the name missingId, which Java allows because labels live in
    // their own namespace.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

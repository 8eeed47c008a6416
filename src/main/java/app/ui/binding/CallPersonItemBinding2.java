/*
 * Binds an already inflated list-item tree with a ConstraintLayout root to its call button, photo
 * and title views; only bind is offered, so the caller inflates the layout and passes its root
 * here.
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

public final class CallPersonItemBinding2 implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatImageView callPersonButton;

  @NonNull
  public final AppCompatImageView photoImageView;

  @NonNull
  public final AppCompatTextView titleTextView;

  private CallPersonItemBinding2(@NonNull ConstraintLayout rootView,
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
  public static CallPersonItemBinding2 bind(@NonNull View rootView) {
    int id;
    // Lookups run in field order and the first missing view ends the block, leaving id set to that
    // view's ID for the error message below.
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

      // Throws ClassCastException if the root is not a ConstraintLayout, even when all three
      // children were found.
      return new CallPersonItemBinding2((ConstraintLayout) rootView, callPersonButton,
          photoImageView, titleTextView);
    }
    // Reached only through a break, so the exception always names a view that the tree lacks.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

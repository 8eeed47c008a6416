/*
 * Wraps an already-inflated person-call row whose root is a ConstraintLayout, giving typed access
 * to its call button, photo and title. Only bind is offered, so the caller inflates the layout and
 * passes its root in.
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

public final class PersonCallItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout root;

  @NonNull
  public final AppCompatImageView callPersonButton;

  @NonNull
  public final AppCompatImageView photoImageView;

  @NonNull
  public final AppCompatTextView titleTextView;

  private PersonCallItemBinding(@NonNull ConstraintLayout root,
      @NonNull AppCompatImageView callPersonButton, @NonNull AppCompatImageView photoImageView,
      @NonNull AppCompatTextView titleTextView) {
    this.root = root;
    this.callPersonButton = callPersonButton;
    this.photoImageView = photoImageView;
    this.titleTextView = titleTextView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return root;
  }

  /**
   * Looks up the three children in field order. The first null aborts and the exception names that
   * id; otherwise the root is cast and all three views are stored.
   */
  @NonNull
  public static PersonCallItemBinding bind(@NonNull View rootView) {
    // The first missing view breaks out with its id kept for the error message.
    int id;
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

      // rootView must itself be a ConstraintLayout; any other type throws ClassCastException even
      // when all three children were found.
      return new PersonCallItemBinding((ConstraintLayout) rootView, callPersonButton,
          photoImageView, titleTextView);
    }
    // For a row lacking only titleTextView, id is still the title id when the block is left, so
    // the message names titleTextView.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

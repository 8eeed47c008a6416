/*
 * Wraps a layout whose ConstraintLayout root holds one image view. There is no inflate method, so
 * callers obtain the view tree elsewhere and pass its root to bind. bind finds the image by ID and
 * stores it, with the root, in final fields, or throws a NullPointerException naming the missing
 * ID.
 */
package app.ui.binding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dormezo.syncmeapp.R;

public final class SingleImageBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout root;

  @NonNull
  public final AppCompatImageView imageView;

  private SingleImageBinding(@NonNull ConstraintLayout root,
      @NonNull AppCompatImageView imageView) {
    this.root = root;
    this.imageView = imageView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return root;
  }

  /**
   * rootView must be a ConstraintLayout. The image is searched for under it by the unprefixed ID
   * imageView.
   */
  @NonNull
  public static SingleImageBinding bind(@NonNull View rootView) {
    // Leaves the block if the child view is missing and reports its ID.
    int id;
    missingId: {
      id = R.id.imageView;
      AppCompatImageView imageView = ViewBindings.findChildViewById(rootView, id);
      if (imageView == null) {
        break missingId;
      }

      // Reached only when the image was found; the cast fails with ClassCastException if the root
      // has another type.
      return new SingleImageBinding((ConstraintLayout) rootView, imageView);
    }
    // Expands the numeric ID into its resource name so the exception message identifies the
    // missing view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

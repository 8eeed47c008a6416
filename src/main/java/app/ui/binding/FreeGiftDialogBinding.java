/*
 * Binds a dialog layout with a scrolling NestedScrollViewEx root that holds a title, a description
 * and an image. Both inflate overloads end in bind. bind finds the three children by ID in a fixed
 * order and throws, naming the first one that is absent.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dormezo.syncmeapp.R;
import com.dormezo.tools.ui.customViews.NestedScrollViewEx;

public final class FreeGiftDialogBinding implements ViewBinding {
  @NonNull
  private final NestedScrollViewEx rootView;

  @NonNull
  public final AppCompatTextView descTextView;

  @NonNull
  public final AppCompatImageView imageView;

  @NonNull
  public final AppCompatTextView titleTextView;

  private FreeGiftDialogBinding(@NonNull NestedScrollViewEx rootView,
      @NonNull AppCompatTextView descTextView, @NonNull AppCompatImageView imageView,
      @NonNull AppCompatTextView titleTextView) {
    this.rootView = rootView;
    this.descTextView = descTextView;
    this.imageView = imageView;
    this.titleTextView = titleTextView;
  }

  @Override
  @NonNull
  public NestedScrollViewEx getRoot() {
    return rootView;
  }

  @NonNull
  public static FreeGiftDialogBinding inflate(@NonNull LayoutInflater inflater) {
    // Without a parent, the root is inflated with no parent layout parameters and left detached
    // for the caller to place.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FreeGiftDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is done separately after inflation so that inflate returns the root rather than
    // the parent; a true flag with a null parent fails at addView.
    View root = inflater.inflate(R.layout.dialog__free_gift_base, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FreeGiftDialogBinding bind(@NonNull View rootView) {
    // Holds the ID being looked up, so after a break it names the view that was not found.
    int id;
    missingId: {
      id = R.id.descTextView;
      AppCompatTextView descTextView = ViewBindings.findChildViewById(rootView, id);
      if (descTextView == null) {
        break missingId;
      }

      id = R.id.imageView;
      AppCompatImageView imageView = ViewBindings.findChildViewById(rootView, id);
      if (imageView == null) {
        break missingId;
      }

      id = R.id.titleTextView;
      AppCompatTextView titleTextView = ViewBindings.findChildViewById(rootView, id);
      if (titleTextView == null) {
        break missingId;
      }

      // The cast fails if the root is not a NestedScrollViewEx, even when all three children
      // exist.
      return new FreeGiftDialogBinding((NestedScrollViewEx) rootView, descTextView, imageView,
          titleTextView);
    }
    // Example: with the description present but no image, id still holds the image ID, so the
    // message names that resource and the title is never checked.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

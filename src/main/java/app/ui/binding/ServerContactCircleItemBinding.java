/*
 * Wraps a one-view layout whose root is itself the image, so bind makes no child lookups. inflate
 * builds the view and passes it to bind, which casts the root and stores it in both fields.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewbinding.ViewBinding;

import com.dormezo.syncmeapp.R;

public final class ServerContactCircleItemBinding implements ViewBinding {
  @NonNull
  private final AppCompatImageView rootView;

  /**
   * The same object as rootView, exposed publicly under the image's own name.
   */
  @NonNull
  public final AppCompatImageView imageView;

  private ServerContactCircleItemBinding(@NonNull AppCompatImageView rootView,
      @NonNull AppCompatImageView imageView) {
    this.rootView = rootView;
    this.imageView = imageView;
  }

  @Override
  @NonNull
  public AppCompatImageView getRoot() {
    return rootView;
  }

  @NonNull
  public static ServerContactCircleItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_server_contact_details__content__locked__circle_list_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ServerContactCircleItemBinding bind(@NonNull View rootView) {
    // This is the only check bind makes; a root that exists but is not an AppCompatImageView
    // throws ClassCastException at the cast below.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    AppCompatImageView imageView = (AppCompatImageView) rootView;

    return new ServerContactCircleItemBinding((AppCompatImageView) rootView, imageView);
  }
}

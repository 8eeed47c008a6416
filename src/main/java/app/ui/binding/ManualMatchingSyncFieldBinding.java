/*
 * Binds a single-view layout whose root is itself the AppCompatImageView, so there are no children
 * to look up and the binding exposes only getRoot.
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

public final class ManualMatchingSyncFieldBinding implements ViewBinding {
  @NonNull
  private final AppCompatImageView rootView;

  private ManualMatchingSyncFieldBinding(@NonNull AppCompatImageView rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public AppCompatImageView getRoot() {
    return rootView;
  }

  @NonNull
  public static ManualMatchingSyncFieldBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // A true attachToParent with a null parent makes the addView below throw a
    // NullPointerException.
    View root = inflater.inflate(R.layout.fragment_manual_matching__listview_item__sync_field, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ManualMatchingSyncFieldBinding bind(@NonNull View rootView) {
    // With no child lookups to fail, this explicit check is the only guard: a null root fails here
    // with the message "rootView", and a non-null root of another type fails the cast below.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    return new ManualMatchingSyncFieldBinding((AppCompatImageView) rootView);
  }
}

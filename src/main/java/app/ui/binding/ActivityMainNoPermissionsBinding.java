/*
 * Gives typed access to the toolbar, button, image and text of the no-permissions layout. Only
 * bind exists, so the caller must pass a view tree that is already inflated and whose root is a
 * FrameLayout. bind looks up four children by id in a fixed order and stores them, throwing a
 * NullPointerException named after the first id it cannot find.
 */
package app.ui.binding;

import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;
import com.dormezo.syncmeapp.R;

public final class ActivityMainNoPermissionsBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootLayout;

  @NonNull
  public final MaterialToolbar hamburgerToolbar;

  @NonNull
  public final MaterialButton permissionButton;

  @NonNull
  public final AppCompatImageView permissionImageView;

  @NonNull
  public final AppCompatTextView permissionTextView;

  private ActivityMainNoPermissionsBinding(@NonNull FrameLayout rootLayout,
      @NonNull MaterialToolbar hamburgerToolbar, @NonNull MaterialButton permissionButton,
      @NonNull AppCompatImageView permissionImageView,
      @NonNull AppCompatTextView permissionTextView) {
    this.rootLayout = rootLayout;
    this.hamburgerToolbar = hamburgerToolbar;
    this.permissionButton = permissionButton;
    this.permissionImageView = permissionImageView;
    this.permissionTextView = permissionTextView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootLayout;
  }

  @NonNull
  public static ActivityMainNoPermissionsBinding bind(@NonNull View rootView) {
    // Each lookup stores its id first so a missing view can be named in the exception.
    int id;
    missingId: {
      // The toolbar lookup comes first, so if it and later views are all absent, only its id is
      // reported.
      id = R.id.activity_main__inner_fragments__noPermissions__hamburgerToolbar;
      MaterialToolbar hamburgerToolbar = ViewBindings.findChildViewById(rootView, id);
      if (hamburgerToolbar == null) {
        break missingId;
      }

      id = R.id.permissionButton;
      MaterialButton permissionButton = ViewBindings.findChildViewById(rootView, id);
      if (permissionButton == null) {
        break missingId;
      }

      id = R.id.permissionImageView;
      AppCompatImageView permissionImageView = ViewBindings.findChildViewById(rootView, id);
      if (permissionImageView == null) {
        break missingId;
      }

      id = R.id.permissionTextView;
      AppCompatTextView permissionTextView = ViewBindings.findChildViewById(rootView, id);
      if (permissionTextView == null) {
        break missingId;
      }

      // The cast fails with ClassCastException when the root is another type, even after all four
      // children were found.
      return new ActivityMainNoPermissionsBinding((FrameLayout) rootView, hamburgerToolbar,
          permissionButton, permissionImageView, permissionTextView);
    }
    // getResourceName yields the package:type/entry form; for example, the name ends in
    // id/permissionButton when that button is missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

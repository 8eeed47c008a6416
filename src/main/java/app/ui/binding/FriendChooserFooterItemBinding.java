/*
 * Inflates or binds a one-button list footer layout whose root is a FrameLayout. inflate builds
 * the tree and passes it to bind. bind returns an instance holding the button, or throws if the
 * button id is not found.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.dormezo.syncmeapp.R;

public final class FriendChooserFooterItemBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final MaterialButton openWebViewButton;

  private FriendChooserFooterItemBinding(@NonNull FrameLayout rootView,
      @NonNull MaterialButton openWebViewButton) {
    this.rootView = rootView;
    this.openWebViewButton = openWebViewButton;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FriendChooserFooterItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used only for layout params; attaching waits for the explicit addView below.
    View root = inflater.inflate(R.layout.activity_friend_chooser__footer_list_item, parent, false);
    // With attachToParent true, parent must be non-null, otherwise addView throws
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FriendChooserFooterItemBinding bind(@NonNull View rootView) {
    // On a missing view, leaves the block with id holding that view's id.
    int id;
    missingId: {
      // Set before the lookup so a failed search leaves this id for the exception message.
      id = R.id.openWebViewButton;
      MaterialButton openWebViewButton = ViewBindings.findChildViewById(rootView, id);
      if (openWebViewButton == null) {
        break missingId;
      }

      // Throws ClassCastException if the root is not a FrameLayout.
      return new FriendChooserFooterItemBinding((FrameLayout) rootView, openWebViewButton);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

/*
 * Wraps an already inflated view tree whose root is a FrameLayout and exposes a button, a toolbar
 * and an included sub-layout's binding as final fields. bind is the only way to build one, since
 * the constructor is private; it either returns an instance with every field set or throws.
 */
package app.ui.binding;

import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;
import com.dormezo.syncmeapp.R;

public final class CallerIdDisabledBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final MaterialButton callerIdUnavailableButton;

  @NonNull
  public final MaterialToolbar hamburgerToolbar;

  @NonNull
  public final CallerIdDisabledImageBinding image;

  private CallerIdDisabledBinding(@NonNull FrameLayout rootView,
      @NonNull MaterialButton callerIdUnavailableButton,
      @NonNull MaterialToolbar hamburgerToolbar, @NonNull CallerIdDisabledImageBinding image) {
    this.rootView = rootView;
    this.callerIdUnavailableButton = callerIdUnavailableButton;
    this.hamburgerToolbar = hamburgerToolbar;
    this.image = image;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CallerIdDisabledBinding bind(@NonNull View rootView) {
    // On a missing view, leaves the block with id holding that view's id.
    int id;
    missingId: {
      // Each id is assigned before its lookup, so a break names the view that was not found; when
      // several are absent, this order decides which is reported.
      id = R.id.fragment_block__caller_id_disabled__callerIdUnavailableButton;
      MaterialButton callerIdUnavailableButton = ViewBindings.findChildViewById(rootView, id);
      if (callerIdUnavailableButton == null) {
        break missingId;
      }

      id = R.id.fragment_block__caller_id_disabled__hamburgerToolbar;
      MaterialToolbar hamburgerToolbar = ViewBindings.findChildViewById(rootView, id);
      if (hamburgerToolbar == null) {
        break missingId;
      }

      id = R.id.fragment_block__caller_id_disabled__image;
      View image = ViewBindings.findChildViewById(rootView, id);
      if (image == null) {
        break missingId;
      }
      // Reached only once the included root exists; that type's own bind handles anything missing
      // inside it.
      CallerIdDisabledImageBinding binding_image = CallerIdDisabledImageBinding.bind(image);

      // The cast throws ClassCastException, after all lookups succeed, if the view passed in is
      // not a FrameLayout.
      return new CallerIdDisabledBinding((FrameLayout) rootView, callerIdUnavailableButton,
          hamburgerToolbar, binding_image);
    }
    // Turns the numeric id into its full resource name, as package, type and entry, for the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

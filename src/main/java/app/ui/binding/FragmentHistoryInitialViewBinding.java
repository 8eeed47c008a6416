/*
 * Holds typed references for a FrameLayout-rooted layout with a toolbar, two buttons, and an
 * included layout that is bound through CallerIdActivatedImagesBinding. bind finds the four
 * required children in order and builds the object only if all are present. Otherwise it throws a
 * NullPointerException naming the first missing id. FragmentHistoryBinding calls this bind for its
 * initial view.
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

public final class FragmentHistoryInitialViewBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  /**
   * Nested binding of the include, so its inner views are reached through its fields.
   */
  @NonNull
  public final CallerIdActivatedImagesBinding activatedImages;

  @NonNull
  public final MaterialToolbar hamburgerToolbar;

  @NonNull
  public final MaterialButton activateButton;

  @NonNull
  public final MaterialButton showDemoButton;

  private FragmentHistoryInitialViewBinding(@NonNull FrameLayout rootView,
      @NonNull CallerIdActivatedImagesBinding activatedImages,
      @NonNull MaterialToolbar hamburgerToolbar, @NonNull MaterialButton activateButton,
      @NonNull MaterialButton showDemoButton) {
    this.rootView = rootView;
    this.activatedImages = activatedImages;
    this.hamburgerToolbar = hamburgerToolbar;
    this.activateButton = activateButton;
    this.showDemoButton = showDemoButton;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentHistoryInitialViewBinding bind(@NonNull View rootView) {
    // On the first required view that is missing, break out and report its id.
    int id;
    missingId: {
      id = R.id.caller_id_activated_images;
      // Found as a plain View, since only the include's root is needed here; typed access comes
      // from the nested bind below.
      View activatedImages = ViewBindings.findChildViewById(rootView, id);
      if (activatedImages == null) {
        break missingId;
      }
      CallerIdActivatedImagesBinding binding_activatedImages = CallerIdActivatedImagesBinding.bind(activatedImages);

      id = R.id.fragment_history_initial_screen__hamburgerToolbar;
      MaterialToolbar hamburgerToolbar = ViewBindings.findChildViewById(rootView, id);
      if (hamburgerToolbar == null) {
        break missingId;
      }

      id = R.id.fragment_history__initialView__activateButton;
      MaterialButton activateButton = ViewBindings.findChildViewById(rootView, id);
      if (activateButton == null) {
        break missingId;
      }

      id = R.id.fragment_history__initialView__showDemoButton;
      MaterialButton showDemoButton = ViewBindings.findChildViewById(rootView, id);
      if (showDemoButton == null) {
        break missingId;
      }

      // The cast to FrameLayout happens only now, after every lookup has succeeded.
      return new FragmentHistoryInitialViewBinding((FrameLayout) rootView, binding_activatedImages,
          hamburgerToolbar, activateButton, showDemoButton);
    }
    // getResourceName turns the int id into a readable resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

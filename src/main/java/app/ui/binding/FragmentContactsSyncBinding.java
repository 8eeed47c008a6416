/*
 * Binds an already inflated contacts sync fragment view; there are no inflate methods, so the
 * caller inflates the layout and passes its root to bind. bind finds the toolbar, the initial
 * screen and the two buttons by id, handing the initial screen to
 * ContactsSyncInitialScreenBinding. It throws a NullPointerException naming the first missing id's
 * resource.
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

/**
 * A utility class that provides access to view entities of the layout.
 */
@SuppressWarnings({"unused", "RedundantSuppression"})
public final class FragmentContactsSyncBinding implements ViewBinding {
  @NonNull
  private final FrameLayout root;

  // Holds the same FrameLayout instance as root, since bind passes rootView for both.
  @NonNull
  public final FrameLayout frameLayout;

  @NonNull
  public final MaterialToolbar toolbar;

  // A nested binding rather than a view, built from the child found under the initial screen image
  // id.
  @NonNull
  public final ContactsSyncInitialScreenBinding initialScreen;

  @NonNull
  public final MaterialButton notNowButton;

  @NonNull
  public final MaterialButton syncButton;

  private FragmentContactsSyncBinding(@NonNull FrameLayout root, @NonNull FrameLayout frameLayout,
      @NonNull MaterialToolbar toolbar, @NonNull ContactsSyncInitialScreenBinding initialScreen,
      @NonNull MaterialButton notNowButton, @NonNull MaterialButton syncButton) {
    this.root = root;
    this.frameLayout = frameLayout;
    this.toolbar = toolbar;
    this.initialScreen = initialScreen;
    this.notNowButton = notNowButton;
    this.syncButton = syncButton;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return root;
  }

  @NonNull
  public static FragmentContactsSyncBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first required view that is missing.
    int id;
    missingId: {
      // The toolbar field is filled from the hamburger toolbar id, so renaming that id in the
      // layout breaks this lookup.
      id = R.id.fragment_contacts_sync__hamburgerToolbar;
      MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.fragment_contacts_sync__initial_screen__image;
      // Only found as a plain View here; its own children are resolved by the nested bind call
      // below, which runs before the button lookups.
      View initialScreen = ViewBindings.findChildViewById(rootView, id);
      if (initialScreen == null) {
        break missingId;
      }
      ContactsSyncInitialScreenBinding binding_initialScreen = ContactsSyncInitialScreenBinding.bind(initialScreen);

      id = R.id.fragment_contacts_sync__notNowButton;
      MaterialButton notNowButton = ViewBindings.findChildViewById(rootView, id);
      if (notNowButton == null) {
        break missingId;
      }

      id = R.id.fragment_contacts_sync__syncButton;
      MaterialButton syncButton = ViewBindings.findChildViewById(rootView, id);
      if (syncButton == null) {
        break missingId;
      }

      // The root must be a FrameLayout; the same cast object fills both root and frameLayout.
      return new FragmentContactsSyncBinding((FrameLayout) rootView, (FrameLayout) rootView,
          toolbar, binding_initialScreen, notNowButton, syncButton);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

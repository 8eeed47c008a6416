/*
 * Binds a LinearLayout root to its continue and not-now buttons; with no inflate method, callers
 * inflate the tree themselves and pass its root to bind.
 */
package app.ui.binding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.dormezo.syncmeapp.R;

public final class FragmentXiaomiSpecialPermissionsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MaterialButton continueButton;

  @NonNull
  public final MaterialButton notNowButton;

  private FragmentXiaomiSpecialPermissionsBinding(@NonNull LinearLayout rootView,
      @NonNull MaterialButton continueButton, @NonNull MaterialButton notNowButton) {
    this.rootView = rootView;
    this.continueButton = continueButton;
    this.notNowButton = notNowButton;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentXiaomiSpecialPermissionsBinding bind(@NonNull View rootView) {
    int id;
    // continueButton is checked first, so if both buttons are missing the exception names
    // continueButton's ID.
    missingId: {
      id = R.id.continueButton;
      MaterialButton continueButton = ViewBindings.findChildViewById(rootView, id);
      if (continueButton == null) {
        break missingId;
      }

      id = R.id.notNowButton;
      MaterialButton notNowButton = ViewBindings.findChildViewById(rootView, id);
      if (notNowButton == null) {
        break missingId;
      }

      // Requires the root to be a LinearLayout, or the cast throws ClassCastException after both
      // lookups succeed.
      return new FragmentXiaomiSpecialPermissionsBinding((LinearLayout) rootView, continueButton, notNowButton);
    }
    // id still holds the ID whose lookup returned null, so the message points at that button.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

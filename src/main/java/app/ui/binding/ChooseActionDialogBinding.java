/*
 * Binds a LinearLayout-rooted view tree to two buttons, found by id, in the fixed order shown in
 * bind. bind throws rather than returning a partly filled instance, so both fields are never null
 * on a returned object.
 */
package app.ui.binding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.dormezo.syncmeapp.R;

public final class ChooseActionDialogBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MaterialButton viewProfileButton;

  @NonNull
  public final MaterialButton wrongProfileButton;

  private ChooseActionDialogBinding(@NonNull LinearLayout rootView,
      @NonNull MaterialButton viewProfileButton, @NonNull MaterialButton wrongProfileButton) {
    this.rootView = rootView;
    this.viewProfileButton = viewProfileButton;
    this.wrongProfileButton = wrongProfileButton;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ChooseActionDialogBinding bind(@NonNull View rootView) {
    // On a missing view, leaves the block with id holding that view's id.
    int id;
    missingId: {
      // id is set before each lookup so a missing view is the one named in the exception; with
      // both absent, the first button is reported.
      id = R.id.choose_action_dialog_view_profile_button;
      MaterialButton viewProfileButton = ViewBindings.findChildViewById(rootView, id);
      if (viewProfileButton == null) {
        break missingId;
      }

      id = R.id.choose_action_dialog_wrong_profile_button;
      MaterialButton wrongProfileButton = ViewBindings.findChildViewById(rootView, id);
      if (wrongProfileButton == null) {
        break missingId;
      }

      // The root itself is not looked up by id, only cast, so a root of another type fails here
      // with ClassCastException.
      return new ChooseActionDialogBinding((LinearLayout) rootView, viewProfileButton,
          wrongProfileButton);
    }
    // Reached only by a break, when id still holds the failed lookup's id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

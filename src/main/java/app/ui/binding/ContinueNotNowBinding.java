/*
 * Wraps an already-inflated view holding a description text and two buttons, checking each child
 * exists before building the binding. Only bind is offered, so inflation happens elsewhere.
 */
package app.ui.binding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.dormezo.syncmeapp.R;

public final class ContinueNotNowBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MaterialButton continueButton;

  @NonNull
  public final AppCompatTextView descTextView;

  @NonNull
  public final MaterialButton notNowButton;

  private ContinueNotNowBinding(@NonNull LinearLayout rootView,
      @NonNull MaterialButton continueButton, @NonNull AppCompatTextView descTextView,
      @NonNull MaterialButton notNowButton) {
    this.rootView = rootView;
    this.continueButton = continueButton;
    this.descTextView = descTextView;
    this.notNowButton = notNowButton;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ContinueNotNowBinding bind(@NonNull View rootView) {
    // On a missing child view, id holds the ID that is reported.
    int id;
    // Each lookup sets id before calling findChildViewById, so the throw after the block always
    // names the child that failed. For example, if descTextView and notNowButton are both absent,
    // only descTextView is reported.
    missingId: {
      id = R.id.continueButton;
      MaterialButton continueButton = ViewBindings.findChildViewById(rootView, id);
      if (continueButton == null) {
        break missingId;
      }

      id = R.id.descTextView;
      AppCompatTextView descTextView = ViewBindings.findChildViewById(rootView, id);
      if (descTextView == null) {
        break missingId;
      }

      id = R.id.notNowButton;
      MaterialButton notNowButton = ViewBindings.findChildViewById(rootView, id);
      if (notNowButton == null) {
        break missingId;
      }

      // The root must be a LinearLayout. Otherwise the cast throws ClassCastException, and only
      // after every child check has passed.
      return new ContinueNotNowBinding((LinearLayout) rootView, continueButton, descTextView,
          notNowButton);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

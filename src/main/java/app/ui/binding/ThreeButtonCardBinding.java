/*
 * Binds an existing card view that holds three text buttons. Unlike the other bindings it offers
 * no inflate, so the caller passes an already inflated MaterialCardView to bind. bind resolves the
 * three buttons and reuses the root as cardView.
 */
package app.ui.binding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.card.MaterialCardView;
import com.dormezo.syncmeapp.R;

public final class ThreeButtonCardBinding implements ViewBinding {
  @NonNull
  private final MaterialCardView rootView;

  @NonNull
  public final AppCompatTextView button1;

  @NonNull
  public final AppCompatTextView button2;

  @NonNull
  public final AppCompatTextView button3;

  /**
   * Same object as rootView, set from the cast root in bind.
   */
  @NonNull
  public final MaterialCardView cardView;

  private ThreeButtonCardBinding(@NonNull MaterialCardView rootView,
      @NonNull AppCompatTextView button1, @NonNull AppCompatTextView button2,
      @NonNull AppCompatTextView button3, @NonNull MaterialCardView cardView) {
    this.rootView = rootView;
    this.button1 = button1;
    this.button2 = button2;
    this.button3 = button3;
    this.cardView = cardView;
  }

  @Override
  @NonNull
  public MaterialCardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ThreeButtonCardBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // button1 to button3 are checked in order, and the first missing one is the one reported.
    missingId: {
      id = R.id.button1;
      AppCompatTextView button1 = ViewBindings.findChildViewById(rootView, id);
      if (button1 == null) {
        break missingId;
      }

      id = R.id.button2;
      AppCompatTextView button2 = ViewBindings.findChildViewById(rootView, id);
      if (button2 == null) {
        break missingId;
      }

      id = R.id.button3;
      AppCompatTextView button3 = ViewBindings.findChildViewById(rootView, id);
      if (button3 == null) {
        break missingId;
      }

      // A root that is not a MaterialCardView throws ClassCastException here, but only after all
      // three buttons were found.
      MaterialCardView cardView = (MaterialCardView) rootView;

      return new ThreeButtonCardBinding((MaterialCardView) rootView, button1, button2, button3,
          cardView);
    }
    // Reached only after a break, with id naming the button that was not found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

/*
 * Binds a layout whose LinearLayout root holds a single Lottie animation view, exposing that view
 * and the root as typed fields. bind looks up the animation view by id and either returns the
 * binding or throws naming that id. A root that is not a LinearLayout fails the cast with
 * ClassCastException.
 */
package app.ui.binding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.airbnb.lottie.LottieAnimationView;
import com.dormezo.syncmeapp.R;

public final class LottieProgressBarBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LottieAnimationView lottieProgressBarView;

  private LottieProgressBarBinding(@NonNull LinearLayout rootView,
      @NonNull LottieAnimationView lottieProgressBarView) {
    this.rootView = rootView;
    this.lottieProgressBarView = lottieProgressBarView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LottieProgressBarBinding bind(@NonNull View rootView) {
    // A missing child breaks out of the block with its id for the error message.
    int id;
    missingId: {
      // With a single lookup, the error message can only ever name this id.
      id = R.id.lottieProgressBarView;
      LottieAnimationView lottieProgressBarView = ViewBindings.findChildViewById(rootView, id);
      if (lottieProgressBarView == null) {
        break missingId;
      }

      return new LottieProgressBarBinding((LinearLayout) rootView, lottieProgressBarView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

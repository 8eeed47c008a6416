/*
 * Holds direct references to the views of the floating_view layout so callers reach them without
 * repeated lookups. A caller either calls inflate, which inflates the layout with no parent and
 * binds it, or calls bind on a view it already has. Both paths end in the private constructor,
 * which casts the root and resolves each child view by id once.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ViewAnimator;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;

import com.airbnb.lottie.LottieAnimationView;
import com.dormezo.syncmeapp.R;

/** Views of layout floating_view: the call-recording bubble. */
public final class FloatingViewBinding implements ViewBinding {
  @NonNull private final FrameLayout rootView;
  @NonNull public final AppCompatImageView pulseView;
  @NonNull public final ViewAnimator viewSwitcher;
  @NonNull public final FrameLayout idleRecordingContainer;
  @NonNull public final FrameLayout recordingContainer;
  @NonNull public final AppCompatTextView timerTextView;
  @NonNull public final LottieAnimationView saveRecordingAnimationView;

  private FloatingViewBinding(@NonNull View root) {
    // The cast throws ClassCastException when the view given to bind is not a FrameLayout.
    rootView = (FrameLayout) root;
    pulseView = root.findViewById(R.id.pulseView);
    viewSwitcher = root.findViewById(R.id.viewSwitcher);
    idleRecordingContainer = root.findViewById(R.id.idleRecordingContainer);
    recordingContainer = root.findViewById(R.id.recordingContainer);
    timerTextView = root.findViewById(R.id.timerTextView);
    saveRecordingAnimationView = root.findViewById(R.id.saveRecordingAnimationView);
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FloatingViewBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent and attachToRoot false, the inflated root comes back unattached, so the
    // caller must add it to a window or container itself.
    return bind(inflater.inflate(R.layout.floating_view, null, false));
  }

  @NonNull
  public static FloatingViewBinding bind(@NonNull View root) {
    return new FloatingViewBinding(root);
  }
}

/*
 * Wraps the general loading progress bar layout, whose root FrameLayout is the only view it
 * exposes.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.dormezo.syncmeapp.R;

public final class LoadingProgressBarBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  /**
   * Same object as rootView; bind() makes no child lookups.
   */
  @NonNull
  public final FrameLayout container;

  private LoadingProgressBarBinding(@NonNull FrameLayout rootView, @NonNull FrameLayout container) {
    this.rootView = rootView;
    this.container = container;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LoadingProgressBarBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LoadingProgressBarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed with attachToRoot false so it supplies layout params without attaching;
    // the view is attached by addView below only when attachToParent is true.
    View root = inflater.inflate(R.layout.general_loading_progress_bar, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LoadingProgressBarBinding bind(@NonNull View rootView) {
    // Explicit check so a null root fails with a NullPointerException naming rootView instead of
    // at the cast.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    FrameLayout container = (FrameLayout) rootView;

    return new LoadingProgressBarBinding((FrameLayout) rootView, container);
  }
}

/*
 * Gives typed access to the single photo viewer layout: a FrameLayout root with a low-quality
 * image view and a TouchImageView. The one-argument inflate delegates with no parent. Both paths
 * end in bind, which requires both children and throws NullPointerException naming the first one
 * it cannot find.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dormezo.syncmeapp.R;
import com.dormezo.ui.TouchImageView;

public final class ActivitySinglePhotoViewerBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final AppCompatImageView lowQualityImageView;

  @NonNull
  public final TouchImageView touchImageView;

  private ActivitySinglePhotoViewerBinding(@NonNull FrameLayout rootView,
      @NonNull AppCompatImageView lowQualityImageView, @NonNull TouchImageView touchImageView) {
    this.rootView = rootView;
    this.lowQualityImageView = lowQualityImageView;
    this.touchImageView = touchImageView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySinglePhotoViewerBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root's own layout attributes get no params object until some container
    // adds it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySinglePhotoViewerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_single_photo_viewer, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySinglePhotoViewerBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Looked up first, so if both views are missing the exception names lowQualityImageView.
      id = R.id.lowQualityImageView;
      AppCompatImageView lowQualityImageView = ViewBindings.findChildViewById(rootView, id);
      if (lowQualityImageView == null) {
        break missingId;
      }

      id = R.id.touchImageView;
      // Declared as TouchImageView, so a plain ImageView with this ID fails with
      // ClassCastException.
      TouchImageView touchImageView = ViewBindings.findChildViewById(rootView, id);
      if (touchImageView == null) {
        break missingId;
      }

      // The root cast assumes the layout's top view is a FrameLayout; anything else throws
      // ClassCastException.
      return new ActivitySinglePhotoViewerBinding((FrameLayout) rootView, lowQualityImageView,
          touchImageView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

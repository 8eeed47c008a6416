/*
 * Binds a full-screen background made of a Lottie animation view, an image view and a TextureView.
 * Unlike the other inflate methods, this inflate adds the layout's views straight into a required
 * parent and then binds that parent, so the binding's root is the caller's container rather than a
 * view created from the layout.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.airbnb.lottie.LottieAnimationView;
import com.dormezo.caller_id.full_screen_caller_id.ScaleCropImageView;
import com.dormezo.syncmeapp.R;

/**
 * A binding class for the following layout files:
 * <ul>
 * <li>res/layout/full_screen_call__background.xml
 * </ul>
 */
public final class FullScreenCallBackgroundBinding implements ViewBinding {
  /**
   * Typed as View because bind accepts whatever container it is given and performs no cast on it.
   */
  @NonNull
  private final View rootView;

  @NonNull
  public final LottieAnimationView animationView;

  @NonNull
  public final ScaleCropImageView backgroundImageView;

  @NonNull
  public final TextureView textureView;

  private FullScreenCallBackgroundBinding(@NonNull View rootView,
      @NonNull LottieAnimationView animationView,
      @NonNull ScaleCropImageView backgroundImageView, @NonNull TextureView textureView) {
    this.rootView = rootView;
    this.animationView = animationView;
    this.backgroundImageView = backgroundImageView;
    this.textureView = textureView;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static FullScreenCallBackgroundBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // The inflated views are attached to parent and parent itself is then bound as the root, so
    // there is nothing to bind without it.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // The two-argument inflate attaches the new views to parent because parent is non-null; its
    // return value is unused since parent is bound next.
    inflater.inflate(R.layout.full_screen_call__background, parent);
    return bind(parent);
  }

  @NonNull
  public static FullScreenCallBackgroundBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.animationView;
      LottieAnimationView animationView = ViewBindings.findChildViewById(rootView, id);
      if (animationView == null) {
        break missingId;
      }

      id = R.id.backgroundImageView;
      ScaleCropImageView backgroundImageView = ViewBindings.findChildViewById(rootView, id);
      if (backgroundImageView == null) {
        break missingId;
      }

      id = R.id.textureView;
      TextureView textureView = ViewBindings.findChildViewById(rootView, id);
      if (textureView == null) {
        break missingId;
      }

      // rootView is stored without a cast, so bind never fails on root type; only a missing child
      // makes it throw.
      return new FullScreenCallBackgroundBinding(rootView, animationView, backgroundImageView,
          textureView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

/*
 * Binds a social login button layout. inflate builds it, and bind resolves a RoundedImageView
 * avatar, a network logo image and a status image beneath a ConstraintLayout root. The layout
 * field is the root itself rather than a child, so getRoot and layout return the same view. Any
 * missing image view makes bind throw a NullPointerException naming it.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dormezo.syncmeapp.R;
import com.dormezo.ui.rounded_corners_imageview.RoundedImageView;

public final class SocialLoginButtonBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final RoundedImageView avatarImageView;

  @NonNull
  public final AppCompatImageView networkLogoImageView;

  @NonNull
  public final ConstraintLayout layout;

  @NonNull
  public final AppCompatImageView statusImageView;

  private SocialLoginButtonBinding(@NonNull ConstraintLayout rootView,
      @NonNull RoundedImageView avatarImageView,
      @NonNull AppCompatImageView networkLogoImageView, @NonNull ConstraintLayout layout,
      @NonNull AppCompatImageView statusImageView) {
    this.rootView = rootView;
    this.avatarImageView = avatarImageView;
    this.networkLogoImageView = networkLogoImageView;
    this.layout = layout;
    this.statusImageView = statusImageView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SocialLoginButtonBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is applied by addView after inflation, so a true value with a null parent
    // throws.
    View root = inflater.inflate(R.layout.fragment_networks_chooser__social_login_button, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SocialLoginButtonBinding bind(@NonNull View rootView) {
    int id;
    // id tracks the lookup in progress. If avatarImageView and networkLogoImageView resolve but
    // statusImageView does not, the block breaks with id equal to R.id.statusImageView, and that
    // name appears in the error.
    missingId: {
      id = R.id.avatarImageView;
      RoundedImageView avatarImageView = ViewBindings.findChildViewById(rootView, id);
      if (avatarImageView == null) {
        break missingId;
      }

      id = R.id.networkLogoImageView;
      AppCompatImageView networkLogoImageView = ViewBindings.findChildViewById(rootView, id);
      if (networkLogoImageView == null) {
        break missingId;
      }

      // No search is done for layout: it is the root cast to ConstraintLayout. This throws
      // ClassCastException for another root type and leaves id unchanged.
      ConstraintLayout layout = (ConstraintLayout) rootView;

      id = R.id.statusImageView;
      AppCompatImageView statusImageView = ViewBindings.findChildViewById(rootView, id);
      if (statusImageView == null) {
        break missingId;
      }

      return new SocialLoginButtonBinding((ConstraintLayout) rootView, avatarImageView,
          networkLogoImageView, layout, statusImageView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

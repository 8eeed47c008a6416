/*
 * Binds a list item layout whose root is itself the login button, so bind needs no child lookup.
 * inflate passes the parent only for layout params, attaches by hand when asked, and hands the
 * root to bind, which casts it.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.dormezo.activities.custom_views.DormeZoSocialLoginButton;
import com.dormezo.syncmeapp.R;

public final class LoginButtonItemBinding implements ViewBinding {
  @NonNull
  private final DormeZoSocialLoginButton rootView;

  /**
   * Same object as rootView; both refer to the single view in this layout.
   */
  @NonNull
  public final DormeZoSocialLoginButton button;

  private LoginButtonItemBinding(@NonNull DormeZoSocialLoginButton rootView,
      @NonNull DormeZoSocialLoginButton button) {
    this.rootView = rootView;
    this.button = button;
  }

  @Override
  @NonNull
  public DormeZoSocialLoginButton getRoot() {
    return rootView;
  }

  @NonNull
  public static LoginButtonItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_networks_chooser__login_button_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LoginButtonItemBinding bind(@NonNull View rootView) {
    // The explicit check gives an exception naming the argument. A non-null root of another type
    // fails at the cast below with ClassCastException.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    DormeZoSocialLoginButton button = (DormeZoSocialLoginButton) rootView;

    return new LoginButtonItemBinding((DormeZoSocialLoginButton) rootView, button);
  }
}

/*
 * Binds a screen with a NestedScrollViewEx root that holds two buttons. The one-argument inflate
 * creates it with no parent, the three-argument form can attach it to one, and both end in bind,
 * which resolves the login button and then the not-now button before casting the root.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.dormezo.syncmeapp.R;
import com.dormezo.tools.ui.customViews.NestedScrollViewEx;

public final class GoogleSignInPromotionBinding implements ViewBinding {
  @NonNull
  private final NestedScrollViewEx rootView;

  @NonNull
  public final MaterialButton loginButton;

  @NonNull
  public final MaterialButton notNowButton;

  private GoogleSignInPromotionBinding(@NonNull NestedScrollViewEx rootView,
      @NonNull MaterialButton loginButton, @NonNull MaterialButton notNowButton) {
    this.rootView = rootView;
    this.loginButton = loginButton;
    this.notNowButton = notNowButton;
  }

  @Override
  @NonNull
  public NestedScrollViewEx getRoot() {
    return rootView;
  }

  @NonNull
  public static GoogleSignInPromotionBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent the root gets no layout parameters from a container. A container that
    // adds it later supplies its own default parameters.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static GoogleSignInPromotionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false lets the binding keep the new view as its root; any
    // attaching happens below.
    View root = inflater.inflate(R.layout.activity_google_sign_in_promotion, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static GoogleSignInPromotionBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so the error can name the missing one.
    int id;
    missingId: {
      id = R.id.loginButton;
      MaterialButton loginButton = ViewBindings.findChildViewById(rootView, id);
      if (loginButton == null) {
        break missingId;
      }

      id = R.id.notNowButton;
      MaterialButton notNowButton = ViewBindings.findChildViewById(rootView, id);
      if (notNowButton == null) {
        break missingId;
      }

      // The cast runs only after both buttons are found, so a root of the wrong class is reported
      // after the lookups succeed.
      return new GoogleSignInPromotionBinding((NestedScrollViewEx) rootView, loginButton,
          notNowButton);
    }
    // Only reached through a break. The message names the button that was being sought when the
    // lookup failed.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

/*
 * Binds an already inflated login-buttons view whose root is a NestedScrollViewEx and exposes its
 * label and button container. bind is the only factory, so the caller obtains the root view
 * elsewhere and passes it in. bind resolves both children by ID and throws a NullPointerException
 * naming the first one it cannot find.
 */
package app.ui.binding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dormezo.syncmeapp.R;
import com.dormezo.tools.ui.customViews.NestedScrollViewEx;

public final class LoginButtonsBinding implements ViewBinding {
  @NonNull
  private final NestedScrollViewEx rootView;

  @NonNull
  public final AppCompatTextView labelTextView;

  /**
   * The binding only references this LinearLayout; nothing here adds children to it.
   */
  @NonNull
  public final LinearLayout loginButtonsContainer;

  private LoginButtonsBinding(@NonNull NestedScrollViewEx rootView,
      @NonNull AppCompatTextView labelTextView, @NonNull LinearLayout loginButtonsContainer) {
    this.rootView = rootView;
    this.labelTextView = labelTextView;
    this.loginButtonsContainer = loginButtonsContainer;
  }

  @Override
  @NonNull
  public NestedScrollViewEx getRoot() {
    return rootView;
  }

  @NonNull
  public static LoginButtonsBinding bind(@NonNull View rootView) {
    // Breaks out with the ID of the first required view that is missing.
    int id;
    // If labelTextView is absent, the container is never looked up and the message names
    // labelTextView's ID.
    missingId: {
      id = R.id.labelTextView;
      AppCompatTextView labelTextView = ViewBindings.findChildViewById(rootView, id);
      if (labelTextView == null) {
        break missingId;
      }

      id = R.id.loginButtonsContainer;
      LinearLayout loginButtonsContainer = ViewBindings.findChildViewById(rootView, id);
      if (loginButtonsContainer == null) {
        break missingId;
      }

      // The cast to NestedScrollViewEx runs after both lookups and throws ClassCastException for
      // any other root type.
      return new LoginButtonsBinding((NestedScrollViewEx) rootView, labelTextView,
          loginButtonsContainer);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

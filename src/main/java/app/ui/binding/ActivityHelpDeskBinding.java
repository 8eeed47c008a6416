/*
 * Binds a layout whose root is a CoordinatorLayout to typed fields. inflate loads the layout and
 * delegates to bind. bind checks four required children in order, and the private constructor only
 * stores them. The root also fills the coordinatorLayout field. If any child is absent, bind
 * throws a NullPointerException naming that id, so callers never receive a partly filled binding.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.MaterialToolbar;
import com.dormezo.syncmeapp.R;
import com.dormezo.syncmecore.ui.WebViewContainer;

public final class ActivityHelpDeskBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final AppBarLayout appBarLayout;

  /**
   * Refers to the same view as rootView; both come from the cast of the root in bind.
   */
  @NonNull
  public final CoordinatorLayout coordinatorLayout;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final MaterialToolbar toolbar;

  @NonNull
  public final WebViewContainer webViewContainer;

  private ActivityHelpDeskBinding(@NonNull CoordinatorLayout rootView,
      @NonNull AppBarLayout appBarLayout, @NonNull CoordinatorLayout coordinatorLayout,
      @NonNull ProgressBar progressBar, @NonNull MaterialToolbar toolbar,
      @NonNull WebViewContainer webViewContainer) {
    this.rootView = rootView;
    this.appBarLayout = appBarLayout;
    this.coordinatorLayout = coordinatorLayout;
    this.progressBar = progressBar;
    this.toolbar = toolbar;
    this.webViewContainer = webViewContainer;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityHelpDeskBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent means the root gets no parent layout params and is not attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityHelpDeskBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attachToRoot false, parent only provides layout params here. Attaching is left to the
    // next step when attachToParent is true, and bind receives the inflated root either way.
    View root = inflater.inflate(R.layout.activity_help_desk, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityHelpDeskBinding bind(@NonNull View rootView) {
    int id;
    // The lookup order decides which id is reported: if both the progress bar and the toolbar are
    // gone, the break happens at the progress bar, and its id is the one in the message.
    missingId: {
      id = R.id.appBarLayout;
      AppBarLayout appBarLayout = ViewBindings.findChildViewById(rootView, id);
      if (appBarLayout == null) {
        break missingId;
      }

      // This cast comes after the app bar lookup, so a missing app bar is reported as a missing
      // view before a wrong root type can raise ClassCastException.
      CoordinatorLayout coordinatorLayout_ = (CoordinatorLayout) rootView;

      id = R.id.progressBar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.toolbar;
      MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.webViewContainer;
      // The result is cast to the variable's type at the call, so a view of another class under
      // this id raises ClassCastException instead of giving null.
      WebViewContainer webViewContainer = ViewBindings.findChildViewById(rootView, id);
      if (webViewContainer == null) {
        break missingId;
      }

      return new ActivityHelpDeskBinding((CoordinatorLayout) rootView, appBarLayout, coordinatorLayout_, progressBar, toolbar, webViewContainer);
    }
    // Reached only when a required child view was not found
    String missingId = rootView.getResources().getResourceName(id);
    // id still holds the value set just before the failed lookup, so the message names exactly
    // that view.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

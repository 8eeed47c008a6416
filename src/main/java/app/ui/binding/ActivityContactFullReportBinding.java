/*
 * Holds typed references to the views of the contact full report layout, whose root is a
 * LinearLayout. The inflate overloads build the layout unattached, add it to the parent only on
 * request, and pass the root to bind. bind looks up the six required children by id in a fixed
 * order. If any lookup returns null it throws a NullPointerException naming that id's resource, so
 * a returned binding never holds a null view.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ViewAnimator;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.MaterialToolbar;
import com.dormezo.syncmeapp.R;
import com.dormezo.syncmecore.ui.WebViewContainer;
import com.dormezo.tools.ui.customViews.NestedScrollViewEx;

/**
 * A utility class that provides access to view entities of the layout.
 */
@SuppressWarnings({"unused", "RedundantSuppression"})
public final class ActivityContactFullReportBinding implements ViewBinding {
  // Kept private and reached only through getRoot; it is the same object bind received, cast to
  // LinearLayout.
  @NonNull
  private final LinearLayout root;

  @NonNull
  public final NestedScrollViewEx errorView;

  @NonNull
  public final AppCompatTextView retryButton;

  @NonNull
  public final WebViewContainer webViewContainer;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final MaterialToolbar toolbar;

  @NonNull
  public final ViewAnimator viewSwitcher;

  private ActivityContactFullReportBinding(@NonNull LinearLayout root,
      @NonNull NestedScrollViewEx errorView, @NonNull AppCompatTextView retryButton,
      @NonNull WebViewContainer webViewContainer, @NonNull ProgressBar progressBar,
      @NonNull MaterialToolbar toolbar, @NonNull ViewAnimator viewSwitcher) {
    this.root = root;
    this.errorView = errorView;
    this.retryButton = retryButton;
    this.webViewContainer = webViewContainer;
    this.progressBar = progressBar;
    this.toolbar = toolbar;
    this.viewSwitcher = viewSwitcher;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return root;
  }

  // Convenience overload with no parent; because attachToParent is false, the null parent is never
  // dereferenced.
  @NonNull
  public static ActivityContactFullReportBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityContactFullReportBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToParent false still lets a non-null parent supply layout params, while
    // the add happens only below; a true flag with a null parent fails at addView.
    View root = inflater.inflate(R.layout.activity_contact_full_report, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityContactFullReportBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first required view that is missing.
    int id;
    // The lookup order fixes which id is reported: if both the error view and the toolbar are
    // missing, the exception names the error view's id.
    missingId: {
      id = R.id.activity_contact_full_report__errorView;
      NestedScrollViewEx errorView = ViewBindings.findChildViewById(rootView, id);
      if (errorView == null) {
        break missingId;
      }

      id = R.id.activity_contact_full_report__errorView__retryButton;
      AppCompatTextView retryButton = ViewBindings.findChildViewById(rootView, id);
      if (retryButton == null) {
        break missingId;
      }

      id = R.id.activity_contact_full_report__webViewContainer;
      WebViewContainer webViewContainer = ViewBindings.findChildViewById(rootView, id);
      if (webViewContainer == null) {
        break missingId;
      }

      id = R.id.progress_bar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.toolbar;
      MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.viewSwitcher;
      ViewAnimator viewSwitcher = ViewBindings.findChildViewById(rootView, id);
      if (viewSwitcher == null) {
        break missingId;
      }

      // Reached only after all six lookups succeed; the cast throws ClassCastException if the root
      // view is not a LinearLayout.
      return new ActivityContactFullReportBinding((LinearLayout) rootView, errorView, retryButton,
          webViewContainer, progressBar, toolbar, viewSwitcher);
    }
    // The numeric id is turned into its package-qualified resource name so the message identifies
    // the view readably.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

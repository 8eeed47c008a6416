/*
 * Binds the web-view login layout: a FrameLayout root holding a WebViewContainer and an included
 * loading overlay. inflate builds the tree and calls bind. bind finds the web view and then the
 * overlay, and wraps the overlay view in its own LinearRootBinding.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dormezo.syncmeapp.R;
import com.dormezo.syncmecore.ui.WebViewContainer;

public final class WebViewLoginBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final WebViewContainer webView;

  /**
   * A nested binding for the included overlay, not the raw view; the overlay's children are
   * reached through it.
   */
  @NonNull
  public final LinearRootBinding loadingOverlay;

  private WebViewLoginBinding(@NonNull FrameLayout rootView, @NonNull WebViewContainer webView,
      @NonNull LinearRootBinding loadingOverlay) {
    this.rootView = rootView;
    this.webView = webView;
    this.loadingOverlay = loadingOverlay;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WebViewLoginBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WebViewLoginBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.webview_login, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WebViewLoginBinding bind(@NonNull View rootView) {
    // A missing child breaks out of the block with its id for the error message.
    int id;
    missingId: {
      id = R.id.web_view;
      WebViewContainer webView = ViewBindings.findChildViewById(rootView, id);
      if (webView == null) {
        break missingId;
      }

      id = R.id.webview_login_loadingOverlay;
      View loadingOverlay = ViewBindings.findChildViewById(rootView, id);
      // Checked before the nested bind, so an absent overlay is reported under this id.
      if (loadingOverlay == null) {
        break missingId;
      }
      // If the nested bind throws, the exception leaves this method directly instead of going
      // through the missing-id message below.
      LinearRootBinding loadingOverlayBinding = LinearRootBinding.bind(loadingOverlay);

      // The root cast comes only after both lookups, so a non-FrameLayout root with both children
      // present throws ClassCastException here.
      return new WebViewLoginBinding((FrameLayout) rootView, webView, loadingOverlayBinding);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

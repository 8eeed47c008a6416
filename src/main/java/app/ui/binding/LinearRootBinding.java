/*
 * Wraps a root LinearLayout that has no bound children; bind rejects null and casts the root.
 */
package app.ui.binding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class LinearRootBinding implements ViewBinding {
  @NonNull
  private final LinearLayout root;

  private LinearRootBinding(@NonNull LinearLayout root) {
    this.root = root;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return root;
  }

  @NonNull
  public static LinearRootBinding bind(@NonNull View rootView) {
    // No children are looked up, so this check and the cast are the only ways to fail: null gives
    // a NullPointerException with the message rootView, and a root that is not a LinearLayout
    // gives a ClassCastException.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    return new LinearRootBinding((LinearLayout) rootView);
  }
}

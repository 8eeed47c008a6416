/*
 * Holds references to a tab's indicator image and text view under a FrameLayout root. The class
 * offers only bind, so the caller inflates the layout itself and passes its root in. bind looks up
 * both ids in order and throws, naming the first one it cannot find.
 */
package app.ui.binding;

import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dormezo.syncmeapp.R;

public final class TabItemBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final AppCompatImageView tabIndicator;

  @NonNull
  public final AppCompatTextView tabTextView;

  private TabItemBinding(@NonNull FrameLayout rootView, @NonNull AppCompatImageView tabIndicator,
      @NonNull AppCompatTextView tabTextView) {
    this.rootView = rootView;
    this.tabIndicator = tabIndicator;
    this.tabTextView = tabTextView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TabItemBinding bind(@NonNull View rootView) {
    // id is set before each lookup, so the first missing view can be reported by name.
    int id;
    // If tabIndicator is missing, control breaks out before tabTextView is checked, and id keeps
    // the indicator's value for the message below.
    missingId: {
      id = R.id.tabIndicator;
      AppCompatImageView tabIndicator = ViewBindings.findChildViewById(rootView, id);
      if (tabIndicator == null) {
        break missingId;
      }

      id = R.id.tabTextView;
      AppCompatTextView tabTextView = ViewBindings.findChildViewById(rootView, id);
      if (tabTextView == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the root passed in is not a FrameLayout.
      return new TabItemBinding((FrameLayout) rootView, tabIndicator, tabTextView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

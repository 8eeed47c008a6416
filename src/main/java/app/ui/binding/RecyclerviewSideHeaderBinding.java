/*
 * Binds the side header layout: a FrameLayout root holding one required AppCompatTextView, exposed
 * as headerText so callers can set the label.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dormezo.syncmeapp.R;

public final class RecyclerviewSideHeaderBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final AppCompatTextView headerText;

  private RecyclerviewSideHeaderBinding(@NonNull FrameLayout rootView,
      @NonNull AppCompatTextView headerText) {
    this.rootView = rootView;
    this.headerText = headerText;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RecyclerviewSideHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false and adding afterwards hands bind the header's own root. With attachToParent
    // true, parent must not be null.
    View root = inflater.inflate(R.layout.recyclerview_side_header, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RecyclerviewSideHeaderBinding bind(@NonNull View rootView) {
    int id;
    // With a single lookup, the label routes only one failure: a missing header_text jumps to the
    // message naming that ID instead of constructing the binding.
    missingId: {
      id = R.id.header_text;
      AppCompatTextView headerText = ViewBindings.findChildViewById(rootView, id);
      if (headerText == null) {
        break missingId;
      }

      // The FrameLayout cast throws ClassCastException if the layout root has another type.
      return new RecyclerviewSideHeaderBinding((FrameLayout) rootView, headerText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

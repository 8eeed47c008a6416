/*
 * Wraps the grid text button layout, a FrameLayout holding one required TextView. inflate creates
 * the layout unattached, adds it to the parent only when asked, then calls bind. bind fails with a
 * NullPointerException naming the id's resource if the text view is absent.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dormezo.syncmeapp.R;

/**
 * A utility class that provides access to view entities of the layout.
 */
@SuppressWarnings({"unused", "RedundantSuppression"})
public final class ActivitySearchGridTextButtonBinding implements ViewBinding {
  @NonNull
  private final FrameLayout root;

  @NonNull
  public final TextView textView;

  private ActivitySearchGridTextButtonBinding(@NonNull FrameLayout root,
      @NonNull TextView textView) {
    this.root = root;
    this.textView = textView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return root;
  }

  // The only inflate overload here; passing attachToParent as true requires a non-null parent,
  // since addView is called on it.
  @NonNull
  public static ActivitySearchGridTextButtonBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_search__grid_text_button, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySearchGridTextButtonBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first required view that is missing.
    int id;
    // With a single lookup, the error path always reports the textView id.
    missingId: {
      id = R.id.textView;
      TextView textView = ViewBindings.findChildViewById(rootView, id);
      if (textView == null) {
        break missingId;
      }

      // The root itself must be a FrameLayout, otherwise the cast throws ClassCastException.
      return new ActivitySearchGridTextButtonBinding((FrameLayout) rootView, textView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

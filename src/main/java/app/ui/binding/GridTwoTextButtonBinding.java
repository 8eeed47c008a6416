/*
 * Wraps a two-text layout (activity_search__grid_two_text_button) whose root is a
 * ConstraintLayout. inflate builds the tree and hands its root to bind. bind finds smallTextView
 * then textView by ID and stores both, with the root, in final fields. bind throws a
 * NullPointerException naming the first ID it cannot find.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dormezo.syncmeapp.R;

public final class GridTwoTextButtonBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout root;

  @NonNull
  public final TextView smallTextView;

  @NonNull
  public final TextView textView;

  private GridTwoTextButtonBinding(@NonNull ConstraintLayout root,
      @NonNull TextView smallTextView, @NonNull TextView textView) {
    this.root = root;
    this.smallTextView = smallTextView;
    this.textView = textView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return root;
  }

  @NonNull
  public static GridTwoTextButtonBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the ConstraintLayout root itself is returned for bind to cast.
    // addView then attaches it when asked, which requires a non-null parent.
    View root = inflater.inflate(R.layout.activity_search__grid_two_text_button, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static GridTwoTextButtonBinding bind(@NonNull View rootView) {
    // Leaves the block at the first missing child view and reports its ID.
    int id;
    missingId: {
      // Both IDs are unprefixed. If both views are missing, only smallTextView is reported, since
      // it is looked up first.
      id = R.id.smallTextView;
      TextView smallTextView = ViewBindings.findChildViewById(rootView, id);
      if (smallTextView == null) {
        break missingId;
      }

      id = R.id.textView;
      TextView textView = ViewBindings.findChildViewById(rootView, id);
      if (textView == null) {
        break missingId;
      }

      // The cast requires the layout's top-level element to be a ConstraintLayout, or
      // ClassCastException is thrown.
      return new GridTwoTextButtonBinding((ConstraintLayout) rootView, smallTextView, textView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

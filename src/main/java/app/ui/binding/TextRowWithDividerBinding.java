/*
 * Binds a text row layout whose LinearLayout root holds a divider image and a text view. inflate
 * leaves attachment to an explicit addView when asked, then calls bind. bind fetches the divider
 * first and the text second and throws, naming whichever is absent first.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dormezo.syncmeapp.R;

public final class TextRowWithDividerBinding implements ViewBinding {
  @NonNull
  private final LinearLayout root;

  /**
   * Although it is a divider, this is typed as an AppCompatImageView, so the layout's view under
   * this id must be one.
   */
  @NonNull
  public final AppCompatImageView actionDivider;

  @NonNull
  public final AppCompatTextView textView;

  private TextRowWithDividerBinding(@NonNull LinearLayout root,
      @NonNull AppCompatImageView actionDivider, @NonNull AppCompatTextView textView) {
    this.root = root;
    this.actionDivider = actionDivider;
    this.textView = textView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return root;
  }

  @NonNull
  public static TextRowWithDividerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is passed for layout params only; with attachToParent true and a null parent, addView
    // throws.
    View root = inflater.inflate(R.layout.text_row_with_divider_on_top, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TextRowWithDividerBinding bind(@NonNull View rootView) {
    // The first missing view breaks out with its id kept for the error message.
    int id;
    missingId: {
      // The id uses the underscore form action_divider, which differs from the camel-case field
      // name.
      id = R.id.action_divider;
      AppCompatImageView actionDivider = ViewBindings.findChildViewById(rootView, id);
      if (actionDivider == null) {
        break missingId;
      }

      id = R.id.textView;
      AppCompatTextView textView = ViewBindings.findChildViewById(rootView, id);
      if (textView == null) {
        break missingId;
      }

      return new TextRowWithDividerBinding((LinearLayout) rootView, actionDivider, textView);
    }
    // If both children are missing, id still names action_divider, because the block exits at the
    // first failure.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

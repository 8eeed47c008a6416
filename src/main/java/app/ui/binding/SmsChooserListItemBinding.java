/*
 * Binds the icon and text views of one row of the
 * fragment_after_call_activity_sms_chooser__list_item layout, whose root is a LinearLayout.
 * inflate builds the row and hands its root to bind, which throws a NullPointerException naming
 * the first missing child.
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

public final class SmsChooserListItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AppCompatImageView imageView;

  @NonNull
  public final AppCompatTextView textView;

  private SmsChooserListItemBinding(@NonNull LinearLayout rootView,
      @NonNull AppCompatImageView imageView, @NonNull AppCompatTextView textView) {
    this.rootView = rootView;
    this.imageView = imageView;
    this.textView = textView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SmsChooserListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating without attaching returns the row's own root, while parent still supplies its
    // layout params. When attachToParent is true, parent must be non-null for the addView call.
    View root = inflater.inflate(R.layout.fragment_after_call_activity_sms_chooser__list_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SmsChooserListItemBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first view that is missing.
    int id;
    // If imageView is present but textView is not, id holds R.id.textView at the break, so the
    // error names textView.
    missingId: {
      id = R.id.imageView;
      AppCompatImageView imageView = ViewBindings.findChildViewById(rootView, id);
      if (imageView == null) {
        break missingId;
      }

      id = R.id.textView;
      AppCompatTextView textView = ViewBindings.findChildViewById(rootView, id);
      if (textView == null) {
        break missingId;
      }

      // A root that is not a LinearLayout fails this cast with ClassCastException instead of the
      // missing-view error.
      return new SmsChooserListItemBinding((LinearLayout) rootView, imageView, textView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

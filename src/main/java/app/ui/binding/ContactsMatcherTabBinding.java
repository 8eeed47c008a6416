/*
 * Binds a tab view made of a label and a badge inside a LinearLayout root. inflate creates the tab
 * layout and hands it to bind, which finds the badge and then the label by id. It returns a
 * binding with both set, or throws with the name of the first absent id.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dormezo.syncmeapp.R;

public final class ContactsMatcherTabBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AppCompatTextView badgeTextView;

  @NonNull
  public final AppCompatTextView textView;

  private ContactsMatcherTabBinding(@NonNull LinearLayout rootView,
      @NonNull AppCompatTextView badgeTextView, @NonNull AppCompatTextView textView) {
    this.rootView = rootView;
    this.badgeTextView = badgeTextView;
    this.textView = textView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ContactsMatcherTabBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false here, so a given parent only supplies layout parameters; adding the
    // view to it is left to the attachToParent check below.
    View root = inflater.inflate(R.layout.fragment_contacts_matcher__tab_with_badge, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ContactsMatcherTabBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first view that is missing.
    int id;
    missingId: {
      id = R.id.badgeTextView;
      AppCompatTextView badgeTextView = ViewBindings.findChildViewById(rootView, id);
      if (badgeTextView == null) {
        break missingId;
      }

      id = R.id.textView;
      AppCompatTextView textView = ViewBindings.findChildViewById(rootView, id);
      if (textView == null) {
        break missingId;
      }

      // The LinearLayout cast happens only after both children are found, so a missing child is
      // always reported ahead of a wrong root type.
      return new ContactsMatcherTabBinding((LinearLayout) rootView, badgeTextView, textView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

/*
 * Holds typed references to one row of the missed call assistant exclusion list: a circular
 * contact view, a name text view and a phone text view under a ConstraintLayout root. Only the
 * three-argument inflate exists here, so callers always choose the parent and whether to attach.
 * It inflates detached and passes the row root to bind.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dormezo.syncmeapp.R;
import com.dormezo.ui.CircularContactView;

public final class MissedCallExclusionItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final CircularContactView circularContactView;

  @NonNull
  public final AppCompatTextView nameTextView;

  @NonNull
  public final AppCompatTextView phoneTextView;

  private MissedCallExclusionItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull CircularContactView circularContactView, @NonNull AppCompatTextView nameTextView,
      @NonNull AppCompatTextView phoneTextView) {
    this.rootView = rootView;
    this.circularContactView = circularContactView;
    this.nameTextView = nameTextView;
    this.phoneTextView = phoneTextView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MissedCallExclusionItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the inflater from attaching, so parent only supplies layout params for
    // the row root, and bind receives that root.
    View root = inflater.inflate(R.layout.fragment_missed_call_assistant_exclusion_list__list_item, parent, false);
    // A true flag needs a non-null parent, since addView is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MissedCallExclusionItemBinding bind(@NonNull View rootView) {
    // The first missing view breaks out with its id, which is reported below.
    int id;
    // With phoneTextView absent but the other two present, id ends as the phone text view's id,
    // and that is the name given in the exception.
    missingId: {
      id = R.id.circularContactView;
      CircularContactView circularContactView = ViewBindings.findChildViewById(rootView, id);
      if (circularContactView == null) {
        break missingId;
      }

      id = R.id.nameTextView;
      AppCompatTextView nameTextView = ViewBindings.findChildViewById(rootView, id);
      if (nameTextView == null) {
        break missingId;
      }

      id = R.id.phoneTextView;
      AppCompatTextView phoneTextView = ViewBindings.findChildViewById(rootView, id);
      if (phoneTextView == null) {
        break missingId;
      }

      return new MissedCallExclusionItemBinding((ConstraintLayout) rootView, circularContactView,
          nameTextView, phoneTextView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

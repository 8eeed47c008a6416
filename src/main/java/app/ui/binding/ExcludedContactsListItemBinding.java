/*
 * Binds one row of a contact list made of a CheckBox, a CircularContactView and name and
 * description texts. There is only the three-argument inflate, so every caller chooses the parent
 * and whether to attach. It inflates the row resource and passes the root to bind, which resolves
 * the four children by id and requires the root to be a ConstraintLayout. Any missing child ends
 * bind with a NullPointerException naming that id.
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
import com.dormezo.ui.CheckBox;
import com.dormezo.ui.CircularContactView;

public final class ExcludedContactsListItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootLayout;

  @NonNull
  public final CheckBox checkBox;

  @NonNull
  public final CircularContactView circularContactView;

  @NonNull
  public final AppCompatTextView descTextView;

  @NonNull
  public final AppCompatTextView nameTextView;

  private ExcludedContactsListItemBinding(@NonNull ConstraintLayout rootLayout,
      @NonNull CheckBox checkBox, @NonNull CircularContactView circularContactView,
      @NonNull AppCompatTextView descTextView, @NonNull AppCompatTextView nameTextView) {
    this.rootLayout = rootLayout;
    this.checkBox = checkBox;
    this.circularContactView = circularContactView;
    this.descTextView = descTextView;
    this.nameTextView = nameTextView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootLayout;
  }

  @NonNull
  public static ExcludedContactsListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // A non-null parent gives the row its layout params even when attachToParent is false, so the
    // row can be added later with matching params.
    View root = inflater.inflate(R.layout.fragment_missed_call_assistant_add_excluded_contacts__list_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ExcludedContactsListItemBinding bind(@NonNull View rootView) {
    // Each lookup stores its id first so a missing view can be named in the exception.
    int id;
    missingId: {
      // The id is R.id.checkbox in lower case while the field is checkBox; the lookup goes by this
      // id.
      id = R.id.checkbox;
      CheckBox checkBox = ViewBindings.findChildViewById(rootView, id);
      if (checkBox == null) {
        break missingId;
      }

      id = R.id.circularContactView;
      CircularContactView circularContactView = ViewBindings.findChildViewById(rootView, id);
      if (circularContactView == null) {
        break missingId;
      }

      id = R.id.descTextView;
      AppCompatTextView descTextView = ViewBindings.findChildViewById(rootView, id);
      if (descTextView == null) {
        break missingId;
      }

      id = R.id.nameTextView;
      AppCompatTextView nameTextView = ViewBindings.findChildViewById(rootView, id);
      if (nameTextView == null) {
        break missingId;
      }

      return new ExcludedContactsListItemBinding((ConstraintLayout) rootView, checkBox,
          circularContactView, descTextView, nameTextView);
    }
    // For example, a row whose layout lacks descTextView passes the checkbox and contact view
    // lookups, then fails here with the descTextView id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

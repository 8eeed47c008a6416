/*
 * Binds a contact row with a checkbox, a contact name and a circular contact photo under a
 * ConstraintLayout root. inflate creates the row without attaching it during inflation and then,
 * if asked, adds it to parent before delegating to bind. bind requires all three children and
 * throws a NullPointerException naming the first missing id, so every public field is non-null
 * once an instance exists.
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

import com.google.android.material.checkbox.MaterialCheckBox;
import com.dormezo.syncmeapp.R;
import com.dormezo.ui.CircularContactView;

public final class FreeGiftContactsListItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout root;

  @NonNull
  public final MaterialCheckBox checkbox;

  @NonNull
  public final AppCompatTextView contactNameTextView;

  @NonNull
  public final CircularContactView contactPhotoImageView;

  private FreeGiftContactsListItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull MaterialCheckBox checkbox, @NonNull AppCompatTextView contactNameTextView,
      @NonNull CircularContactView contactPhotoImageView) {
    this.root = rootView;
    this.checkbox = checkbox;
    this.contactNameTextView = contactNameTextView;
    this.contactPhotoImageView = contactPhotoImageView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return root;
  }

  @NonNull
  public static FreeGiftContactsListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false, so the inflated view is the row itself. parent may be null only when
    // attachToParent is false.
    View root = inflater.inflate(R.layout.fragment_free_gift_contacts_list_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FreeGiftContactsListItemBinding bind(@NonNull View rootView) {
    // On a missing child view, id holds the id that was not found.
    int id;
    missingId: {
      // Checks run checkbox, then name, then photo, and if several ids are absent only the first
      // missing one is reported.
      id = R.id.checkbox;
      MaterialCheckBox checkbox = ViewBindings.findChildViewById(rootView, id);
      if (checkbox == null) {
        break missingId;
      }

      id = R.id.contactNameTextView;
      AppCompatTextView contactNameTextView = ViewBindings.findChildViewById(rootView, id);
      if (contactNameTextView == null) {
        break missingId;
      }

      id = R.id.contactPhotoImageView;
      CircularContactView contactPhotoImageView = ViewBindings.findChildViewById(rootView, id);
      if (contactPhotoImageView == null) {
        break missingId;
      }

      // The root is cast only after all children are found, so a wrong root type shows up as
      // ClassCastException rather than as a missing-id message.
      return new FreeGiftContactsListItemBinding((ConstraintLayout) rootView, checkbox,
          contactNameTextView, contactPhotoImageView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

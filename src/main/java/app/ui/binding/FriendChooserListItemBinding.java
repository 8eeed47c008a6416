/*
 * Binds a list row showing a contact name, a circular contact photo and a small indicator image,
 * all under a ConstraintLayout root. inflate builds the row and passes it to bind, and bind looks
 * up the three children in order and throws a NullPointerException naming the first missing id.
 * The instance only holds references, and the caller fills in the views.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dormezo.syncmeapp.R;
import com.dormezo.ui.CircularContactView;

public final class FriendChooserListItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout root;

  @NonNull
  public final AppCompatTextView contactNameTextView;

  @NonNull
  public final CircularContactView contactPhotoImageView;

  @NonNull
  public final AppCompatImageView socialNetworkIndicator;

  private FriendChooserListItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatTextView contactNameTextView,
      @NonNull CircularContactView contactPhotoImageView,
      @NonNull AppCompatImageView socialNetworkIndicator) {
    this.root = rootView;
    this.contactNameTextView = contactNameTextView;
    this.contactPhotoImageView = contactPhotoImageView;
    this.socialNetworkIndicator = socialNetworkIndicator;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return root;
  }

  @NonNull
  public static FriendChooserListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating unattached keeps the row as the view handed to bind. The manual addView needs a
    // non-null parent whenever attachToParent is true.
    View root = inflater.inflate(R.layout.activity_friend_chooser__list_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FriendChooserListItemBinding bind(@NonNull View rootView) {
    // On a missing child view, id holds the id that was not found.
    int id;
    missingId: {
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

      // The indicator image is required like the others: a layout without socialNetworkIndicator
      // makes bind throw even if the name and photo are present.
      id = R.id.socialNetworkIndicator;
      AppCompatImageView socialNetworkIndicator = ViewBindings.findChildViewById(rootView, id);
      if (socialNetworkIndicator == null) {
        break missingId;
      }

      // The cast to ConstraintLayout runs only after all three lookups succeed, so a wrong root
      // type raises ClassCastException.
      return new FriendChooserListItemBinding((ConstraintLayout) rootView, contactNameTextView,
          contactPhotoImageView, socialNetworkIndicator);
    }
    // For example, with contactPhotoImageView absent, the break leaves id set to
    // R.id.contactPhotoImageView, and the message ends with that id's resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

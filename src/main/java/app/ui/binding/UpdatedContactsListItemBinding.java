/*
 * Binds one item of an updated-contacts list: a LinearLayout root holding a contact photo, a name,
 * a divider and a container for updates. inflate builds the tree detached, adds it to parent only
 * when asked, and calls bind. bind looks up the four children in order and either returns a full
 * binding or throws, naming the first absent id.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dormezo.syncmeapp.R;
import com.dormezo.ui.CircularContactView;

public final class UpdatedContactsListItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout root;

  /**
   * Despite its name, this field is a CircularContactView, so the layout's view under this id must
   * be that class or a subclass.
   */
  @NonNull
  public final CircularContactView contactPhotoImageView;

  @NonNull
  public final AppCompatTextView friendNameTextView;

  @NonNull
  public final ImageView horizontalDivider;

  /**
   * Only the container itself is bound; its children, if any, are not exposed by this binding.
   */
  @NonNull
  public final LinearLayout updatesContainer;

  private UpdatedContactsListItemBinding(@NonNull LinearLayout root,
      @NonNull CircularContactView contactPhotoImageView,
      @NonNull AppCompatTextView friendNameTextView, @NonNull ImageView horizontalDivider,
      @NonNull LinearLayout updatesContainer) {
    this.root = root;
    this.contactPhotoImageView = contactPhotoImageView;
    this.friendNameTextView = friendNameTextView;
    this.horizontalDivider = horizontalDivider;
    this.updatesContainer = updatesContainer;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return root;
  }

  @NonNull
  public static UpdatedContactsListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToParent false lets parent supply layout params without adding the
    // view; a true flag with a null parent fails at addView.
    View root = inflater.inflate(R.layout.activity_updated_contacts__listview_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static UpdatedContactsListItemBinding bind(@NonNull View rootView) {
    // The first missing view breaks out with its id kept for the error message.
    int id;
    missingId: {
      id = R.id.contactPhotoImageView;
      CircularContactView contactPhotoImageView = ViewBindings.findChildViewById(rootView, id);
      if (contactPhotoImageView == null) {
        break missingId;
      }

      id = R.id.friendNameTextView;
      AppCompatTextView friendNameTextView = ViewBindings.findChildViewById(rootView, id);
      if (friendNameTextView == null) {
        break missingId;
      }

      id = R.id.horizontalDivider;
      ImageView horizontalDivider = ViewBindings.findChildViewById(rootView, id);
      if (horizontalDivider == null) {
        break missingId;
      }

      id = R.id.updatesContainer;
      LinearLayout updatesContainer = ViewBindings.findChildViewById(rootView, id);
      if (updatesContainer == null) {
        break missingId;
      }

      // Runs only when all four lookups returned views; a root that is not a LinearLayout throws
      // ClassCastException here.
      return new UpdatedContactsListItemBinding((LinearLayout) rootView, contactPhotoImageView,
          friendNameTextView, horizontalDivider, updatesContainer);
    }
    // For an item missing just horizontalDivider, the message names that resource, since the block
    // was left right after its lookup and updatesContainer was never checked.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

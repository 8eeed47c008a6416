/*
 * Binds one row of a contact list with a LinearLayout root, exposing a name text view, a photo
 * view, two image views and two frame containers. inflate creates the row without attaching it,
 * adds it to a parent only on request, and hands the new root to bind. bind resolves the six
 * children in a fixed order, fails on the first one missing, and only then casts the root.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dormezo.syncmeapp.R;
import com.dormezo.ui.CircularContactView;

public final class ContactListItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AppCompatTextView friendNameView;

  @NonNull
  public final CircularContactView friendPhotoView;

  @NonNull
  public final AppCompatImageView selectionCheckView;

  @NonNull
  public final FrameLayout selectionContainer;

  @NonNull
  public final AppCompatImageView socialNetworkIndicator;

  @NonNull
  public final FrameLayout unselectedContainer;

  private ContactListItemBinding(@NonNull LinearLayout rootView,
      @NonNull AppCompatTextView friendNameView, @NonNull CircularContactView friendPhotoView,
      @NonNull AppCompatImageView selectionCheckView, @NonNull FrameLayout selectionContainer,
      @NonNull AppCompatImageView socialNetworkIndicator, @NonNull FrameLayout unselectedContainer) {
    this.rootView = rootView;
    this.friendNameView = friendNameView;
    this.friendPhotoView = friendPhotoView;
    this.selectionCheckView = selectionCheckView;
    this.selectionContainer = selectionContainer;
    this.socialNetworkIndicator = socialNetworkIndicator;
    this.unselectedContainer = unselectedContainer;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ContactListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false stops inflate from attaching. A non-null parent still supplies the layout
    // parameters for the root, and any attaching is done explicitly below.
    View root = inflater.inflate(R.layout.fragment_contact__listview_item, parent, false);
    // parent may be null only when attachToParent is false. With true and a null parent, addView
    // throws NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    // bind receives the inflated row, not parent, so the binding's root is the row's own
    // LinearLayout whether or not it was attached.
    return bind(root);
  }

  @NonNull
  public static ContactListItemBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so the error can name the missing one.
    int id;
    // Each missing child breaks out with id naming it. For example, a layout without the photo
    // view stops after the name lookup succeeds, and the message names the photo ID.
    missingId: {
      id = R.id.fragment_contact__listview_item__friendNameTextView;
      // The target type of this lookup is inferred from the variable, so a child with this ID but
      // another view class throws ClassCastException here.
      AppCompatTextView friendNameView = ViewBindings.findChildViewById(rootView, id);
      if (friendNameView == null) {
        break missingId;
      }

      id = R.id.fragment_contact__listview_item__friendPhotoImageView;
      CircularContactView friendPhotoView = ViewBindings.findChildViewById(rootView, id);
      if (friendPhotoView == null) {
        break missingId;
      }

      id = R.id.fragment_contact__listview_item__selectionVView;
      AppCompatImageView selectionCheckView = ViewBindings.findChildViewById(rootView, id);
      if (selectionCheckView == null) {
        break missingId;
      }

      id = R.id.fragment_contact__listview_item__selectionView;
      FrameLayout selectionContainer = ViewBindings.findChildViewById(rootView, id);
      if (selectionContainer == null) {
        break missingId;
      }

      id = R.id.fragment_contact__listview_item__socialNetworkIndicator;
      AppCompatImageView socialNetworkIndicator = ViewBindings.findChildViewById(rootView, id);
      if (socialNetworkIndicator == null) {
        break missingId;
      }

      id = R.id.fragment_contact__listview_item__unselectedView;
      FrameLayout unselectedContainer = ViewBindings.findChildViewById(rootView, id);
      if (unselectedContainer == null) {
        break missingId;
      }

      // The root cast is the last step, so a root that is not a LinearLayout is reported only
      // after all six children have been found.
      return new ContactListItemBinding((LinearLayout) rootView, friendNameView, friendPhotoView,
          selectionCheckView, selectionContainer, socialNetworkIndicator, unselectedContainer);
    }
    // The ID is turned into its resource name only on this failure path, so successful binds never
    // resolve names.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

/*
 * Binds one row of the contact matcher list, which shows a friend's name, photo, network icon,
 * synced fields and a match checkbox inside a wrapper layout. inflate builds the row and passes
 * its root to bind. bind resolves each child by its prefixed ID and throws a NullPointerException
 * naming the first one that is absent. The root LinearLayout is both getRoot's result and the
 * itemLayout field.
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

import com.google.android.material.checkbox.MaterialCheckBox;
import com.dormezo.syncmeapp.R;
import com.dormezo.ui.CircularContactView;

public final class PersonMatchItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Not a child: bind assigns the root view itself here, so itemLayout and getRoot return the same
   * LinearLayout.
   */
  @NonNull
  public final LinearLayout itemLayout;

  @NonNull
  public final AppCompatTextView friendNameTextView;

  @NonNull
  public final CircularContactView friendPhotoImageView;

  @NonNull
  public final MaterialCheckBox isMatchCheckBox;

  @NonNull
  public final AppCompatImageView networkIconImage;

  @NonNull
  public final AppCompatTextView syncFieldsTextView;

  @NonNull
  public final LinearLayout wrapperLayout;

  private PersonMatchItemBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout itemLayout, @NonNull AppCompatTextView friendNameTextView,
      @NonNull CircularContactView friendPhotoImageView, @NonNull MaterialCheckBox isMatchCheckBox,
      @NonNull AppCompatImageView networkIconImage, @NonNull AppCompatTextView syncFieldsTextView,
      @NonNull LinearLayout wrapperLayout) {
    this.rootView = rootView;
    this.itemLayout = itemLayout;
    this.friendNameTextView = friendNameTextView;
    this.friendPhotoImageView = friendPhotoImageView;
    this.isMatchCheckBox = isMatchCheckBox;
    this.networkIconImage = networkIconImage;
    this.syncFieldsTextView = syncFieldsTextView;
    this.wrapperLayout = wrapperLayout;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PersonMatchItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params. When attachToParent is true, the row is attached by
    // addView, which needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_contact_matcher__person_match_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PersonMatchItemBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    missingId: {
      // The cast happens before any ID lookup, so a root that is not a LinearLayout throws
      // ClassCastException even when all children exist.
      LinearLayout itemLayout = (LinearLayout) rootView;

      // From here on, each ID is set before its lookup, so a break reports the right one. The
      // field names drop the long prefix that the IDs carry.
      id = R.id.fragment_contact_matcher__listview_item__friendNameTextView;
      AppCompatTextView friendNameTextView = ViewBindings.findChildViewById(rootView, id);
      if (friendNameTextView == null) {
        break missingId;
      }

      id = R.id.fragment_contact_matcher__listview_item__friendPhotoImageView;
      CircularContactView friendPhotoImageView = ViewBindings.findChildViewById(rootView, id);
      if (friendPhotoImageView == null) {
        break missingId;
      }

      id = R.id.fragment_contact_matcher__listview_item__isMatchView;
      // The ID ends in isMatchView, but the view under it must be a MaterialCheckBox for the
      // assignment to succeed.
      MaterialCheckBox isMatchCheckBox = ViewBindings.findChildViewById(rootView, id);
      if (isMatchCheckBox == null) {
        break missingId;
      }

      id = R.id.fragment_contact_matcher__listview_item__networkIconImage;
      AppCompatImageView networkIconImage = ViewBindings.findChildViewById(rootView, id);
      if (networkIconImage == null) {
        break missingId;
      }

      id = R.id.fragment_contact_matcher__listview_item__syncFieldsTextView;
      AppCompatTextView syncFieldsTextView = ViewBindings.findChildViewById(rootView, id);
      if (syncFieldsTextView == null) {
        break missingId;
      }

      // The wrapper is looked up last, so it is reported missing only when all earlier children
      // were found.
      id = R.id.fragment_contact_matcher__listview_item__Wrapper;
      LinearLayout wrapperLayout = ViewBindings.findChildViewById(rootView, id);
      if (wrapperLayout == null) {
        break missingId;
      }

      return new PersonMatchItemBinding((LinearLayout) rootView, itemLayout, friendNameTextView,
          friendPhotoImageView, isMatchCheckBox, networkIconImage, syncFieldsTextView, wrapperLayout);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

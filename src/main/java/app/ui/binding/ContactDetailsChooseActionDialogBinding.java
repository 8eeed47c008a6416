/*
 * Wraps a ConstraintLayout-rooted view and exposes six of its descendants as typed final fields:
 * two image views, two frames, a rounded image view and a text view. bind resolves them one at a
 * time in declaration order and stops at the first id that does not resolve. A single call
 * therefore either returns a fully populated binding or throws; there is no partial result.
 * Callers read the fields directly and use getRoot to reach the container itself.
 */
package app.ui.binding;

import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dormezo.syncmeapp.R;
import com.dormezo.ui.rounded_corners_imageview.RoundedImageView;

public final class ContactDetailsChooseActionDialogBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatImageView blurImage;

  @NonNull
  public final AppCompatImageView imagePerson;

  @NonNull
  public final FrameLayout imagePersonFrame;

  @NonNull
  public final RoundedImageView socialNetwork;

  @NonNull
  public final FrameLayout blurImageFrame;

  @NonNull
  public final AppCompatTextView personName;

  /**
   * Only bind calls this, and only after every lookup has returned non-null.
   */
  private ContactDetailsChooseActionDialogBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatImageView blurImage, @NonNull AppCompatImageView imagePerson,
      @NonNull FrameLayout imagePersonFrame, @NonNull RoundedImageView socialNetwork,
      @NonNull FrameLayout blurImageFrame, @NonNull AppCompatTextView personName) {
    this.rootView = rootView;
    this.blurImage = blurImage;
    this.imagePerson = imagePerson;
    this.imagePersonFrame = imagePersonFrame;
    this.socialNetwork = socialNetwork;
    this.blurImageFrame = blurImageFrame;
    this.personName = personName;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ContactDetailsChooseActionDialogBinding bind(@NonNull View rootView) {
    // Leaves the block at the first missing view; id then holds that view's resource id.
    int id;
    missingId: {
      id = R.id.activity_contact_details_choose_action_dialog_blur_image;
      AppCompatImageView blurImage = ViewBindings.findChildViewById(rootView, id);
      if (blurImage == null) {
        break missingId;
      }

      id = R.id.activity_contact_details_choose_action_dialog_img_person;
      AppCompatImageView imagePerson = ViewBindings.findChildViewById(rootView, id);
      if (imagePerson == null) {
        break missingId;
      }

      id = R.id.activity_contact_details_choose_action_dialog_img_person_framelayout;
      FrameLayout imagePersonFrame = ViewBindings.findChildViewById(rootView, id);
      if (imagePersonFrame == null) {
        break missingId;
      }

      // The lookup is generic, so assigning its result to this type makes the layout use
      // RoundedImageView or a subclass for this id; any other class makes this assignment throw
      // ClassCastException.
      id = R.id.activity_contact_details_choose_action_dialog_social_network;
      RoundedImageView socialNetwork = ViewBindings.findChildViewById(rootView, id);
      if (socialNetwork == null) {
        break missingId;
      }

      // Lookups go on in this order after the dialog-prefixed ids. If several ids are absent, the
      // exception names the earliest in this sequence, not all of them.
      id = R.id.blur_image_framelayout;
      FrameLayout blurImageFrame = ViewBindings.findChildViewById(rootView, id);
      if (blurImageFrame == null) {
        break missingId;
      }

      id = R.id.txt_person_name;
      AppCompatTextView personName = ViewBindings.findChildViewById(rootView, id);
      if (personName == null) {
        break missingId;
      }

      return new ContactDetailsChooseActionDialogBinding((ConstraintLayout) rootView, blurImage,
          imagePerson, imagePersonFrame, socialNetwork, blurImageFrame, personName);
    }
    // Builds a message of "Missing required view with ID: " followed by the full package:type/name
    // string of the id that failed.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

/*
 * Binds the views of one social-network entry on the contact details screen: a rounded contact
 * photo, a progress image, a wrong-profile image and two indicator images inside a FrameLayout
 * root. inflate creates the layout and passes it to bind, which resolves each child by id in a
 * fixed order and either returns a fully populated binding or throws, naming the first absent id.
 * The container field and getRoot both refer to the root view itself, not to a child.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dormezo.syncmeapp.R;
import com.dormezo.ui.rounded_corners_imageview.RoundedImageView;

public final class ContactDetailsSocialNetworkItemBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final RoundedImageView activityContactDetailsSocialNetworkItemContactPhotoImageView;

  /**
   * Same object as rootView: bind casts the root for this field rather than looking it up by id.
   */
  @NonNull
  public final FrameLayout activityContactDetailsSocialNetworkItemContainer;

  @NonNull
  public final AppCompatImageView activityContactDetailsSocialNetworkItemProgressBarImageView;

  @NonNull
  public final AppCompatImageView activityContactDetailsSocialNetworkItemWrongProfile;

  @NonNull
  public final AppCompatImageView socialNetworkIndicator;

  @NonNull
  public final AppCompatImageView socialNetworkIndicatorBg;

  private ContactDetailsSocialNetworkItemBinding(@NonNull FrameLayout rootView,
      @NonNull RoundedImageView activityContactDetailsSocialNetworkItemContactPhotoImageView,
      @NonNull FrameLayout activityContactDetailsSocialNetworkItemContainer,
      @NonNull AppCompatImageView activityContactDetailsSocialNetworkItemProgressBarImageView,
      @NonNull AppCompatImageView activityContactDetailsSocialNetworkItemWrongProfile,
      @NonNull AppCompatImageView socialNetworkIndicator,
      @NonNull AppCompatImageView socialNetworkIndicatorBg) {
    this.rootView = rootView;
    this.activityContactDetailsSocialNetworkItemContactPhotoImageView = activityContactDetailsSocialNetworkItemContactPhotoImageView;
    this.activityContactDetailsSocialNetworkItemContainer = activityContactDetailsSocialNetworkItemContainer;
    this.activityContactDetailsSocialNetworkItemProgressBarImageView = activityContactDetailsSocialNetworkItemProgressBarImageView;
    this.activityContactDetailsSocialNetworkItemWrongProfile = activityContactDetailsSocialNetworkItemWrongProfile;
    this.socialNetworkIndicator = socialNetworkIndicator;
    this.socialNetworkIndicatorBg = socialNetworkIndicatorBg;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with attachToRoot false even when a parent is given, so the parent only supplies
   * layout parameters. The view is added to the parent only when attachToParent is true, and in
   * either case bind then resolves the children.
   */
  @NonNull
  public static ContactDetailsSocialNetworkItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_contact_details__social_network_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Lookups run in the order photo, progress bar, wrong profile, indicator, indicator background;
   * reordering them changes which id is reported when several are absent.
   */
  @NonNull
  public static ContactDetailsSocialNetworkItemBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first view that is missing.
    int id;
    missingId: {
      id = R.id.activity_contact_details__social_network_item__contactPhotoImageView;
      RoundedImageView activityContactDetailsSocialNetworkItemContactPhotoImageView = ViewBindings.findChildViewById(rootView, id);
      if (activityContactDetailsSocialNetworkItemContactPhotoImageView == null) {
        break missingId;
      }

      // If the photo is missing, the NullPointerException below is thrown first. If the photo
      // exists and the root is not a FrameLayout, ClassCastException is thrown here before the
      // remaining children are checked.
      FrameLayout activityContactDetailsSocialNetworkItemContainer = (FrameLayout) rootView;

      id = R.id.activity_contact_details__social_network_item__progressBarImageView;
      AppCompatImageView activityContactDetailsSocialNetworkItemProgressBarImageView = ViewBindings.findChildViewById(rootView, id);
      if (activityContactDetailsSocialNetworkItemProgressBarImageView == null) {
        break missingId;
      }

      id = R.id.activity_contact_details__social_network_item__wrong_profile;
      AppCompatImageView activityContactDetailsSocialNetworkItemWrongProfile = ViewBindings.findChildViewById(rootView, id);
      if (activityContactDetailsSocialNetworkItemWrongProfile == null) {
        break missingId;
      }

      id = R.id.social_network_indicator;
      AppCompatImageView socialNetworkIndicator = ViewBindings.findChildViewById(rootView, id);
      if (socialNetworkIndicator == null) {
        break missingId;
      }

      id = R.id.social_network_indicator_bg;
      AppCompatImageView socialNetworkIndicatorBg = ViewBindings.findChildViewById(rootView, id);
      if (socialNetworkIndicatorBg == null) {
        break missingId;
      }

      // The root is passed twice, once as the private root and once as the container field.
      return new ContactDetailsSocialNetworkItemBinding(activityContactDetailsSocialNetworkItemContainer,
          activityContactDetailsSocialNetworkItemContactPhotoImageView,
          activityContactDetailsSocialNetworkItemContainer,
          activityContactDetailsSocialNetworkItemProgressBarImageView,
          activityContactDetailsSocialNetworkItemWrongProfile, socialNetworkIndicator,
          socialNetworkIndicatorBg);
    }
    // Example: if only social_network_indicator is absent, the first three lookups succeed, id is
    // left at R.id.social_network_indicator, and the message names that entry.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

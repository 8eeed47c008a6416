/*
 * Binds a dialog layout whose LinearLayout root holds a blurred image, a person photo and name, a
 * social network image, a small view-profile button, a ViewSwitcher and two included sub-layouts.
 * The inflate overloads create the layout and pass it to bind, which walks ten ids in a fixed
 * order. For the two included sub-layouts, bind finds the included view and hands it to
 * ChooseActionDialogBinding.bind or ScrapeFriendsDialogBinding.bind, keeping the nested bindings
 * rather than the raw views. The first absent id stops bind with a NullPointerException naming it;
 * otherwise every field is set.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ViewSwitcher;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dormezo.syncmeapp.R;
import com.dormezo.ui.rounded_corners_imageview.RoundedImageView;

public final class LoggedInNetworkInviteDialogBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AppCompatImageView activityContactDetailsChooseActionDialogBlurImage;

  @NonNull
  public final AppCompatImageView activityContactDetailsChooseActionDialogImgPerson;

  @NonNull
  public final FrameLayout activityContactDetailsChooseActionDialogImgPersonFramelayout;

  @NonNull
  public final RoundedImageView activityContactDetailsChooseActionDialogSocialNetwork;

  @NonNull
  public final FrameLayout blurImageFramelayout;

  /**
   * A nested binding produced by ChooseActionDialogBinding.bind from the view found under its id,
   * not that view itself.
   */
  @NonNull
  public final ChooseActionDialogBinding contactDetailsViewProfileOrWrongProfileDialogActionButtons;

  /**
   * Likewise a nested ScrapeFriendsDialogBinding, built from the view found under
   * R.id.rich_dialog.
   */
  @NonNull
  public final ScrapeFriendsDialogBinding richDialog;

  @NonNull
  public final AppCompatTextView smallViewProfileButton;

  @NonNull
  public final AppCompatTextView txtPersonName;

  @NonNull
  public final ViewSwitcher viewSwitcher;

  private LoggedInNetworkInviteDialogBinding(@NonNull LinearLayout rootView,
      @NonNull AppCompatImageView activityContactDetailsChooseActionDialogBlurImage,
      @NonNull AppCompatImageView activityContactDetailsChooseActionDialogImgPerson,
      @NonNull FrameLayout activityContactDetailsChooseActionDialogImgPersonFramelayout,
      @NonNull RoundedImageView activityContactDetailsChooseActionDialogSocialNetwork,
      @NonNull FrameLayout blurImageFramelayout,
      @NonNull ChooseActionDialogBinding contactDetailsViewProfileOrWrongProfileDialogActionButtons,
      @NonNull ScrapeFriendsDialogBinding richDialog,
      @NonNull AppCompatTextView smallViewProfileButton, @NonNull AppCompatTextView txtPersonName,
      @NonNull ViewSwitcher viewSwitcher) {
    this.rootView = rootView;
    this.activityContactDetailsChooseActionDialogBlurImage = activityContactDetailsChooseActionDialogBlurImage;
    this.activityContactDetailsChooseActionDialogImgPerson = activityContactDetailsChooseActionDialogImgPerson;
    this.activityContactDetailsChooseActionDialogImgPersonFramelayout = activityContactDetailsChooseActionDialogImgPersonFramelayout;
    this.activityContactDetailsChooseActionDialogSocialNetwork = activityContactDetailsChooseActionDialogSocialNetwork;
    this.blurImageFramelayout = blurImageFramelayout;
    this.contactDetailsViewProfileOrWrongProfileDialogActionButtons = contactDetailsViewProfileOrWrongProfileDialogActionButtons;
    this.richDialog = richDialog;
    this.smallViewProfileButton = smallViewProfileButton;
    this.txtPersonName = txtPersonName;
    this.viewSwitcher = viewSwitcher;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Overload with no parent and no attaching, so the inflated root carries no parent layout
   * parameters and is not added anywhere.
   */
  @NonNull
  public static LoggedInNetworkInviteDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LoggedInNetworkInviteDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here; the add to the parent happens below and only when
    // attachToParent is true, so bind receives the same root either way.
    View root = inflater.inflate(R.layout.dialog_logged_in_network_with_invite_friends, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LoggedInNetworkInviteDialogBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first view that is missing.
    int id;
    // The ten lookups run in field order; with several ids absent, the earliest in this order is
    // the one reported.
    missingId: {
      id = R.id.activity_contact_details_choose_action_dialog_blur_image;
      AppCompatImageView activityContactDetailsChooseActionDialogBlurImage = ViewBindings.findChildViewById(rootView, id);
      if (activityContactDetailsChooseActionDialogBlurImage == null) {
        break missingId;
      }

      id = R.id.activity_contact_details_choose_action_dialog_img_person;
      AppCompatImageView activityContactDetailsChooseActionDialogImgPerson = ViewBindings.findChildViewById(rootView, id);
      if (activityContactDetailsChooseActionDialogImgPerson == null) {
        break missingId;
      }

      id = R.id.activity_contact_details_choose_action_dialog_img_person_framelayout;
      FrameLayout activityContactDetailsChooseActionDialogImgPersonFramelayout = ViewBindings.findChildViewById(rootView, id);
      if (activityContactDetailsChooseActionDialogImgPersonFramelayout == null) {
        break missingId;
      }

      id = R.id.activity_contact_details_choose_action_dialog_social_network;
      RoundedImageView activityContactDetailsChooseActionDialogSocialNetwork = ViewBindings.findChildViewById(rootView, id);
      if (activityContactDetailsChooseActionDialogSocialNetwork == null) {
        break missingId;
      }

      id = R.id.blur_image_framelayout;
      FrameLayout blurImageFramelayout = ViewBindings.findChildViewById(rootView, id);
      if (blurImageFramelayout == null) {
        break missingId;
      }

      id = R.id.contact_details_view_profile_or_wrong_profile_dialog_action_buttons;
      View contactDetailsViewProfileOrWrongProfileDialogActionButtons = ViewBindings.findChildViewById(rootView, id);
      if (contactDetailsViewProfileOrWrongProfileDialogActionButtons == null) {
        break missingId;
      }
      // This nested bind runs only after the null check and before the later lookups, so whatever
      // it throws is raised ahead of any missing id further down the list.
      ChooseActionDialogBinding binding_contactDetailsViewProfileOrWrongProfileDialogActionButtons = ChooseActionDialogBinding.bind(contactDetailsViewProfileOrWrongProfileDialogActionButtons);

      id = R.id.rich_dialog;
      View richDialog = ViewBindings.findChildViewById(rootView, id);
      if (richDialog == null) {
        break missingId;
      }
      // Same pattern: the found view is handed to ScrapeFriendsDialogBinding.bind and only the
      // resulting binding is kept.
      ScrapeFriendsDialogBinding binding_richDialog = ScrapeFriendsDialogBinding.bind(richDialog);

      id = R.id.smallViewProfileButton;
      AppCompatTextView smallViewProfileButton = ViewBindings.findChildViewById(rootView, id);
      if (smallViewProfileButton == null) {
        break missingId;
      }

      id = R.id.txt_person_name;
      AppCompatTextView txtPersonName = ViewBindings.findChildViewById(rootView, id);
      if (txtPersonName == null) {
        break missingId;
      }

      id = R.id.viewSwitcher;
      ViewSwitcher viewSwitcher = ViewBindings.findChildViewById(rootView, id);
      if (viewSwitcher == null) {
        break missingId;
      }

      // The LinearLayout cast runs last, after every lookup and both nested binds have succeeded.
      return new LoggedInNetworkInviteDialogBinding((LinearLayout) rootView,
          activityContactDetailsChooseActionDialogBlurImage,
          activityContactDetailsChooseActionDialogImgPerson,
          activityContactDetailsChooseActionDialogImgPersonFramelayout,
          activityContactDetailsChooseActionDialogSocialNetwork, blurImageFramelayout,
          binding_contactDetailsViewProfileOrWrongProfileDialogActionButtons, binding_richDialog,
          smallViewProfileButton, txtPersonName, viewSwitcher);
    }
    // For example, if blur_image_framelayout is absent, the first four lookups succeed, id stays
    // at R.id.blur_image_framelayout, and neither nested bind has run yet.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

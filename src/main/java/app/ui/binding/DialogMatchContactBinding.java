/*
 * Binds the match-contact dialog layout. inflate builds it from the layout resource, then bind
 * resolves eleven child views by ID and passes them, with the root, to the private constructor.
 * Only the three-argument inflate exists, so callers must give a parent (or null) and say whether
 * to attach. The lookup order in bind differs from the field and constructor order. That matters
 * only for which ID gets reported when more than one child is missing.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ViewAnimator;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.dormezo.syncmeapp.R;
import com.dormezo.tools.ui.customViews.NestedScrollViewEx;
import com.dormezo.ui.rounded_corners_imageview.RoundedImageView;

/**
 * Every public field is final and set only by the constructor, so each reference stays fixed for
 * the binding's life.
 */
public final class DialogMatchContactBinding implements ViewBinding {
  @NonNull
  private final NestedScrollViewEx rootView;

  @NonNull
  public final RoundedImageView circularContactThumbImageView;

  @NonNull
  public final AppCompatImageView contactImageView;

  @NonNull
  public final AppCompatTextView contactNameLetterTextView;

  @NonNull
  public final AppCompatImageView contactPhotoLoaderImageView;

  @NonNull
  public final ViewAnimator contactPhotoViewSwitcher;

  @NonNull
  public final AppCompatImageView loadingIcon;

  @NonNull
  public final AppCompatTextView matchContactName;

  @NonNull
  public final ImageView matchContactSocialNetwork;

  @NonNull
  public final AppCompatTextView questionTextView;

  @NonNull
  public final MaterialButton setProfileButton;

  /**
   * Typed as plain View, so callers need their own cast for any subclass-specific calls.
   */
  @NonNull
  public final View topContent;

  private DialogMatchContactBinding(@NonNull NestedScrollViewEx rootView,
      @NonNull RoundedImageView circularContactThumbImageView,
      @NonNull AppCompatImageView contactImageView,
      @NonNull AppCompatTextView contactNameLetterTextView,
      @NonNull AppCompatImageView contactPhotoLoaderImageView,
      @NonNull ViewAnimator contactPhotoViewSwitcher, @NonNull AppCompatImageView loadingIcon,
      @NonNull AppCompatTextView matchContactName, @NonNull ImageView matchContactSocialNetwork,
      @NonNull AppCompatTextView questionTextView, @NonNull MaterialButton setProfileButton,
      @NonNull View topContent) {
    this.rootView = rootView;
    this.circularContactThumbImageView = circularContactThumbImageView;
    this.contactImageView = contactImageView;
    this.contactNameLetterTextView = contactNameLetterTextView;
    this.contactPhotoLoaderImageView = contactPhotoLoaderImageView;
    this.contactPhotoViewSwitcher = contactPhotoViewSwitcher;
    this.loadingIcon = loadingIcon;
    this.matchContactName = matchContactName;
    this.matchContactSocialNetwork = matchContactSocialNetwork;
    this.questionTextView = questionTextView;
    this.setProfileButton = setProfileButton;
    this.topContent = topContent;
  }

  @Override
  @NonNull
  public NestedScrollViewEx getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogMatchContactBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attach set to false lets the inflater apply layout params suited to that
    // parent without adding the root. Attaching, if asked for, happens next.
    View root = inflater.inflate(R.layout.fragment_dialog_match_contact, parent, false);
    // When attachToParent is true, parent must be non-null, or addView throws a
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogMatchContactBinding bind(@NonNull View rootView) {
    // On a missing child view, id holds the ID that is reported.
    int id;
    // The eleven lookups run in the sequence below, not the constructor's. The first null breaks
    // out with id naming that view. For example, if setProfileButton and loadingIcon are both
    // absent, setProfileButton is reported because it is checked earlier.
    missingId: {
      id = R.id.dialog_match_contact__contactImageView;
      AppCompatImageView contactImageView = ViewBindings.findChildViewById(rootView, id);
      if (contactImageView == null) {
        break missingId;
      }

      id = R.id.dialog_match_contact__contactPhotoLoaderImageView;
      AppCompatImageView contactPhotoLoaderImageView = ViewBindings.findChildViewById(rootView, id);
      if (contactPhotoLoaderImageView == null) {
        break missingId;
      }

      id = R.id.dialog_match_contact__contactPhotoViewSwitcher;
      ViewAnimator contactPhotoViewSwitcher = ViewBindings.findChildViewById(rootView, id);
      if (contactPhotoViewSwitcher == null) {
        break missingId;
      }

      id = R.id.dialog_match_contact__questionTextView;
      AppCompatTextView questionTextView = ViewBindings.findChildViewById(rootView, id);
      if (questionTextView == null) {
        break missingId;
      }

      id = R.id.dialog_match_contact__setProfileButton;
      MaterialButton setProfileButton = ViewBindings.findChildViewById(rootView, id);
      if (setProfileButton == null) {
        break missingId;
      }

      id = R.id.dialog_match_contact__top_content;
      // Any view type is accepted for this ID, so this check proves only that the view is present,
      // not its type.
      View topContent = ViewBindings.findChildViewById(rootView, id);
      if (topContent == null) {
        break missingId;
      }

      id = R.id.fragment_dialog_match_contact__circularContactThumbImageView;
      RoundedImageView circularContactThumbImageView = ViewBindings.findChildViewById(rootView, id);
      if (circularContactThumbImageView == null) {
        break missingId;
      }

      id = R.id.fragment_dialog_match_contact__contactNameLetterTextView;
      AppCompatTextView contactNameLetterTextView = ViewBindings.findChildViewById(rootView, id);
      if (contactNameLetterTextView == null) {
        break missingId;
      }

      id = R.id.loading_icon;
      AppCompatImageView loadingIcon = ViewBindings.findChildViewById(rootView, id);
      if (loadingIcon == null) {
        break missingId;
      }

      id = R.id.match_contact_name;
      AppCompatTextView matchContactName = ViewBindings.findChildViewById(rootView, id);
      if (matchContactName == null) {
        break missingId;
      }

      id = R.id.match_contact_social_network;
      ImageView matchContactSocialNetwork = ViewBindings.findChildViewById(rootView, id);
      if (matchContactSocialNetwork == null) {
        break missingId;
      }

      // The root is cast to NestedScrollViewEx. A different root type throws ClassCastException
      // here, even though every child was found.
      return new DialogMatchContactBinding((NestedScrollViewEx) rootView,
          circularContactThumbImageView, contactImageView, contactNameLetterTextView,
          contactPhotoLoaderImageView, contactPhotoViewSwitcher, loadingIcon, matchContactName,
          matchContactSocialNetwork, questionTextView, setProfileButton, topContent);
    }
    // The failing ID is expanded to its full resource name so the message identifies the exact
    // view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

/*
 * Binds a list item that shows a contact photo, two network-type indicator images, a progress
 * image and a wrong-profile image inside a FrameLayout root. inflate creates the item layout and
 * passes it to bind, which casts the root first and then looks up the five children by id in
 * order. A returned binding has every field set, and its containerFrame and getRoot are the same
 * root view. The first absent child ends bind with a NullPointerException naming its id.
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

public final class SocialNetworkListItemBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  /**
   * Same object as rootView; bind takes it by casting the root rather than by an id lookup.
   */
  @NonNull
  public final FrameLayout containerFrame;

  @NonNull
  public final AppCompatImageView contactPhotoImageView;

  @NonNull
  public final AppCompatImageView networkTypeIndicatorBgImageView;

  @NonNull
  public final AppCompatImageView networkTypeIndicatorImageView;

  @NonNull
  public final AppCompatImageView progressBarImageView;

  @NonNull
  public final AppCompatImageView wrongProfileImageView;

  private SocialNetworkListItemBinding(@NonNull FrameLayout rootView,
      @NonNull FrameLayout containerFrame, @NonNull AppCompatImageView contactPhotoImageView,
      @NonNull AppCompatImageView networkTypeIndicatorBgImageView,
      @NonNull AppCompatImageView networkTypeIndicatorImageView,
      @NonNull AppCompatImageView progressBarImageView,
      @NonNull AppCompatImageView wrongProfileImageView) {
    this.rootView = rootView;
    this.containerFrame = containerFrame;
    this.contactPhotoImageView = contactPhotoImageView;
    this.networkTypeIndicatorBgImageView = networkTypeIndicatorBgImageView;
    this.networkTypeIndicatorImageView = networkTypeIndicatorImageView;
    this.progressBarImageView = progressBarImageView;
    this.wrongProfileImageView = wrongProfileImageView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SocialNetworkListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated with attachToRoot false, so a given parent only supplies layout parameters; the
    // item is added to the parent below only when attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_main_activity_contacts_sync__social_network_list_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SocialNetworkListItemBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first view that is missing.
    int id;
    missingId: {
      // This cast runs before any child is checked, so a root that is not a FrameLayout throws
      // ClassCastException even if children are also missing. containerFrame needs no null check
      // because rootView is non-null.
      FrameLayout containerFrame = (FrameLayout) rootView;

      id = R.id.contactPhotoImageView;
      AppCompatImageView contactPhotoImageView = ViewBindings.findChildViewById(rootView, id);
      if (contactPhotoImageView == null) {
        break missingId;
      }

      id = R.id.networkTypeIndicatorBgImageView;
      AppCompatImageView networkTypeIndicatorBgImageView = ViewBindings.findChildViewById(rootView, id);
      if (networkTypeIndicatorBgImageView == null) {
        break missingId;
      }

      id = R.id.networkTypeIndicatorImageView;
      AppCompatImageView networkTypeIndicatorImageView = ViewBindings.findChildViewById(rootView, id);
      if (networkTypeIndicatorImageView == null) {
        break missingId;
      }

      id = R.id.progressBarImageView;
      AppCompatImageView progressBarImageView = ViewBindings.findChildViewById(rootView, id);
      if (progressBarImageView == null) {
        break missingId;
      }

      id = R.id.wrongProfileImageView;
      AppCompatImageView wrongProfileImageView = ViewBindings.findChildViewById(rootView, id);
      if (wrongProfileImageView == null) {
        break missingId;
      }

      // rootView is cast a second time for the private root, giving the same object as
      // containerFrame.
      return new SocialNetworkListItemBinding((FrameLayout) rootView, containerFrame,
          contactPhotoImageView, networkTypeIndicatorBgImageView, networkTypeIndicatorImageView,
          progressBarImageView, wrongProfileImageView);
    }
    // Example: with progressBarImageView and wrongProfileImageView both absent, the checks stop at
    // the progress bar, so id holds R.id.progressBarImageView and only that name is reported.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

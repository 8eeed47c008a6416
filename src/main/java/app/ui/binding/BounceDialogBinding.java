/*
 * Wraps a dialog layout whose root is a container supplied by the caller, and gives typed access
 * to four child views, three of them wrapped in nested binding objects. inflate adds the layout's
 * views straight into the given parent and then runs bind on that parent, so the parent itself
 * becomes the root. bind looks each child up in a fixed order. It either builds the holder or
 * throws, naming the first missing ID.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ViewSwitcher;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dormezo.syncmeapp.R;

public final class BounceDialogBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  /**
   * Not a raw view: the child that was found is wrapped in its own binding, so its inner views are
   * reached through this object.
   */
  @NonNull
  public final ContactDetailsChooseActionDialogBinding profileDialog;

  @NonNull
  public final ChooseActionDialogBinding actionButtons;

  @NonNull
  public final ScrapeFriendsDialogBinding richDialog;

  @NonNull
  public final ViewSwitcher viewSwitcher;

  private BounceDialogBinding(@NonNull View rootView,
      @NonNull ContactDetailsChooseActionDialogBinding profileDialog,
      @NonNull ChooseActionDialogBinding actionButtons,
      @NonNull ScrapeFriendsDialogBinding richDialog, @NonNull ViewSwitcher viewSwitcher) {
    this.rootView = rootView;
    this.profileDialog = profileDialog;
    this.actionButtons = actionButtons;
    this.richDialog = richDialog;
    this.viewSwitcher = viewSwitcher;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static BounceDialogBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // The explicit check turns a null parent into an exception that names the argument, before any
    // inflation, because the views have to land in an existing container.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // The two-argument inflate attaches the inflated views to parent, so no separate addView is
    // needed, and getRoot later returns parent rather than a newly created view.
    inflater.inflate(R.layout.custom_bounce_dialog, parent);
    return bind(parent);
  }

  @NonNull
  public static BounceDialogBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so the error can name the missing one.
    int id;
    // Each failed lookup breaks out of this labeled block with id still set to the view just
    // sought. The block returns on success, so the code after it runs only for a missing view.
    missingId: {
      id = R.id.contact_details_view_profile_or_wrong_profile_dialog;
      View profileDialog = ViewBindings.findChildViewById(rootView, id);
      if (profileDialog == null) {
        break missingId;
      }
      ContactDetailsChooseActionDialogBinding binding_profileDialog = ContactDetailsChooseActionDialogBinding.bind(profileDialog);

      id = R.id.contact_details_view_profile_or_wrong_profile_dialog_action_buttons;
      View actionButtons = ViewBindings.findChildViewById(rootView, id);
      if (actionButtons == null) {
        break missingId;
      }
      ChooseActionDialogBinding binding_actionButtons = ChooseActionDialogBinding.bind(actionButtons);

      id = R.id.rich_dialog;
      View richDialog = ViewBindings.findChildViewById(rootView, id);
      if (richDialog == null) {
        break missingId;
      }
      ScrapeFriendsDialogBinding binding_richDialog = ScrapeFriendsDialogBinding.bind(richDialog);

      id = R.id.viewSwitcher;
      ViewSwitcher viewSwitcher = ViewBindings.findChildViewById(rootView, id);
      if (viewSwitcher == null) {
        break missingId;
      }

      return new BounceDialogBinding(rootView, binding_profileDialog, binding_actionButtons,
          binding_richDialog, viewSwitcher);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

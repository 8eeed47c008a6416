/*
 * Binds the gift-from-being-invited dialog layout. inflate builds it from the layout resource, and
 * bind checks the contact image, button, message and title children before constructing the
 * binding. Only the three-argument inflate exists. Any missing child aborts binding with a
 * NullPointerException naming that child's ID, so every public field is non-null once a binding
 * exists.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.dormezo.syncmeapp.R;
import com.dormezo.ui.CircularContactView;

public final class GiftFromBeingInvitedDialogBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final CircularContactView contactImageView;

  @NonNull
  public final MaterialButton gotItButton;

  @NonNull
  public final AppCompatTextView message;

  @NonNull
  public final AppCompatTextView title;

  private GiftFromBeingInvitedDialogBinding(@NonNull LinearLayout rootView,
      @NonNull CircularContactView contactImageView, @NonNull MaterialButton gotItButton,
      @NonNull AppCompatTextView message, @NonNull AppCompatTextView title) {
    this.rootView = rootView;
    this.contactImageView = contactImageView;
    this.gotItButton = gotItButton;
    this.message = message;
    this.title = title;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static GiftFromBeingInvitedDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is given to the inflater only for layout params. Attachment is left to the
    // explicit addView below, which needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.activity_main__gift_from_being_invited_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static GiftFromBeingInvitedDialogBinding bind(@NonNull View rootView) {
    // On a missing child view, id holds the ID that is reported.
    int id;
    // Checks run contactImageView, gotItButton, message, then title. The first null leaves the
    // block with id set to its ID, and the remaining checks are skipped.
    missingId: {
      id = R.id.activity_main__gift_from_being_invited_dialog__contactImageView;
      CircularContactView contactImageView = ViewBindings.findChildViewById(rootView, id);
      if (contactImageView == null) {
        break missingId;
      }

      id = R.id.activity_main__gift_from_being_invited_dialog__gotItButton;
      MaterialButton gotItButton = ViewBindings.findChildViewById(rootView, id);
      if (gotItButton == null) {
        break missingId;
      }

      id = R.id.activity_main__gift_from_being_invited_dialog__message;
      AppCompatTextView message = ViewBindings.findChildViewById(rootView, id);
      if (message == null) {
        break missingId;
      }

      id = R.id.activity_main__gift_from_being_invited_dialog__title;
      AppCompatTextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      // A root that is not a LinearLayout throws ClassCastException here, after all four children
      // were found.
      return new GiftFromBeingInvitedDialogBinding((LinearLayout) rootView, contactImageView,
          gotItButton, message, title);
    }
    // The numeric ID is turned into its full resource name so the message shows which view is
    // absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

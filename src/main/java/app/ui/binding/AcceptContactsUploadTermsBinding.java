/*
 * Wraps an inflated accept/decline layout whose root is a LinearLayout and holds typed references
 * to its two buttons. The inflate overloads create the view and end in bind; callers with an
 * existing root call bind directly. bind does every lookup once, so later code reads the public
 * fields without searching again.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.dormezo.syncmeapp.R;

public final class AcceptContactsUploadTermsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MaterialButton acceptButton;

  @NonNull
  public final MaterialButton declineButton;

  private AcceptContactsUploadTermsBinding(@NonNull LinearLayout rootView,
      @NonNull MaterialButton acceptButton, @NonNull MaterialButton declineButton) {
    this.rootView = rootView;
    this.acceptButton = acceptButton;
    this.declineButton = declineButton;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent and without attaching, so the root gets no layout params from a
   * parent.
   */
  @NonNull
  public static AcceptContactsUploadTermsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AcceptContactsUploadTermsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is always told not to attach; the view is added by hand below instead.
    // attachToParent may be true only with a non-null parent, because addView is called on it.
    View root = inflater.inflate(R.layout.activity_accept_contacts_upload_terms, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AcceptContactsUploadTermsBinding bind(@NonNull View rootView) {
    // Breaks out with the ID of the first required view that is missing.
    int id;
    // If the accept button is found but the decline button is not, id still holds the decline ID
    // when the block is left, so the exception names that view.
    missingId: {
      id = R.id.activity_accept_contacts_upload_terms__acceptButton;
      MaterialButton acceptButton = ViewBindings.findChildViewById(rootView, id);
      if (acceptButton == null) {
        break missingId;
      }

      id = R.id.activity_accept_contacts_upload_terms__declineButton;
      MaterialButton declineButton = ViewBindings.findChildViewById(rootView, id);
      if (declineButton == null) {
        break missingId;
      }

      // The cast runs only after both lookups succeed and throws ClassCastException if the root is
      // not a LinearLayout.
      return new AcceptContactsUploadTermsBinding((LinearLayout) rootView, acceptButton,
          declineButton);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

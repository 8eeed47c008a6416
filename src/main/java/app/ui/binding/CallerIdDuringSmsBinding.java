/*
 * Binds a FrameLayout-rooted layout holding a CircularContactView, a logo image, and country,
 * message and name text views. inflate inflates it detached, can add it to the parent, and passes
 * the root to bind. bind finds the five children in order and builds the binding only when all of
 * them exist. A missing child stops the search and is reported by resource name in a
 * NullPointerException; the FrameLayout cast of the root happens only after every child is found.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dormezo.syncmeapp.R;
import com.dormezo.ui.CircularContactView;

public final class CallerIdDuringSmsBinding implements ViewBinding {
  @NonNull
  private final FrameLayout root;

  /**
   * CircularContactView is a custom view class; bind only locates it and does not configure it.
   */
  @NonNull
  public final CircularContactView circularContactView;

  @NonNull
  public final AppCompatTextView countryTextView;

  @NonNull
  public final AppCompatImageView logoImageView;

  @NonNull
  public final AppCompatTextView messageTextView;

  @NonNull
  public final AppCompatTextView nameTextView;

  private CallerIdDuringSmsBinding(@NonNull FrameLayout root,
      @NonNull CircularContactView circularContactView,
      @NonNull AppCompatTextView countryTextView, @NonNull AppCompatImageView logoImageView,
      @NonNull AppCompatTextView messageTextView, @NonNull AppCompatTextView nameTextView) {
    this.root = root;
    this.circularContactView = circularContactView;
    this.countryTextView = countryTextView;
    this.logoImageView = logoImageView;
    this.messageTextView = messageTextView;
    this.nameTextView = nameTextView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return root;
  }

  @NonNull
  public static CallerIdDuringSmsBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the inflated root gets no parent layout params and is left unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CallerIdDuringSmsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot false makes inflate return the FrameLayout root itself; the parent contributes
    // only layout params, and attaching is done by addView, which needs a non-null parent.
    View root = inflater.inflate(R.layout.caller_id_during_sms, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CallerIdDuringSmsBinding bind(@NonNull View rootView) {
    // A missing child breaks out with its id so the error can name it.
    int id;
    missingId: {
      id = R.id.circularContactView;
      CircularContactView circularContactView = ViewBindings.findChildViewById(rootView, id);
      if (circularContactView == null) {
        break missingId;
      }

      // Field names differ from some layout ids: countryTextView is bound from id countryText and
      // logoImageView from img_logo, so error messages show the id and not the field name.
      id = R.id.countryText;
      AppCompatTextView countryTextView = ViewBindings.findChildViewById(rootView, id);
      if (countryTextView == null) {
        break missingId;
      }

      id = R.id.img_logo;
      AppCompatImageView logoImageView = ViewBindings.findChildViewById(rootView, id);
      if (logoImageView == null) {
        break missingId;
      }

      id = R.id.messageTextView;
      AppCompatTextView messageTextView = ViewBindings.findChildViewById(rootView, id);
      if (messageTextView == null) {
        break missingId;
      }

      id = R.id.nameTextView;
      AppCompatTextView nameTextView = ViewBindings.findChildViewById(rootView, id);
      if (nameTextView == null) {
        break missingId;
      }

      return new CallerIdDuringSmsBinding((FrameLayout) rootView, circularContactView,
          countryTextView, logoImageView, messageTextView, nameTextView);
    }
    // For example, if img_logo is absent while the circular view and country text exist, id holds
    // img_logo's id, the message ends with package:id/img_logo, and the later children are never
    // looked up.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

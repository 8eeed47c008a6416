/*
 * Binds a list row with an image view and two text views, for the phone number and its type, under
 * a ConstraintLayout root. inflate uses the parent only for layout params and attaches by hand,
 * then bind checks three ids in order. It throws naming the first id not found, and casts the root
 * only once all three are present.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dormezo.syncmeapp.R;

public final class PhoneListItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatImageView imageView;

  @NonNull
  public final AppCompatTextView phoneNumberTextView;

  @NonNull
  public final AppCompatTextView phoneTypeTextView;

  private PhoneListItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatImageView imageView, @NonNull AppCompatTextView phoneNumberTextView,
      @NonNull AppCompatTextView phoneTypeTextView) {
    this.rootView = rootView;
    this.imageView = imageView;
    this.phoneNumberTextView = phoneNumberTextView;
    this.phoneTypeTextView = phoneTypeTextView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PhoneListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing the parent while leaving attachToRoot false lets the root's layout attributes be
    // resolved against the parent's layout type, yet returns the row itself rather than the
    // parent.
    View root = inflater.inflate(R.layout.fragment_favorites__context_menu__phone_list_item, parent, false);
    if (attachToParent) {
      // A true attachToParent with a null parent throws NullPointerException here.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PhoneListItemBinding bind(@NonNull View rootView) {
    // Any required child that is missing breaks out to the exception below with its id.
    int id;
    missingId: {
      id = R.id.imageView;
      AppCompatImageView imageView = ViewBindings.findChildViewById(rootView, id);
      if (imageView == null) {
        break missingId;
      }

      id = R.id.phoneNumberTextView;
      AppCompatTextView phoneNumberTextView = ViewBindings.findChildViewById(rootView, id);
      if (phoneNumberTextView == null) {
        break missingId;
      }

      id = R.id.phoneTypeTextView;
      AppCompatTextView phoneTypeTextView = ViewBindings.findChildViewById(rootView, id);
      if (phoneTypeTextView == null) {
        break missingId;
      }

      // The root is cast only here, after all three lookups succeed. A root of another type throws
      // ClassCastException instead of the missing-id error.
      return new PhoneListItemBinding((ConstraintLayout) rootView, imageView, phoneNumberTextView,
          phoneTypeTextView);
    }
    // For example, if phoneNumberTextView and phoneTypeTextView are both absent, id holds the
    // phoneNumberTextView id, and only that name appears in the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

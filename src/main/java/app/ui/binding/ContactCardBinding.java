/*
 * Holds typed references to the four child views of a contact card whose root is a
 * ConstraintLayout, built by the static bind from a view the caller has already inflated. bind
 * looks up each child in a fixed order, and on the first miss turns the id it was searching for
 * into a resource name and throws, so a returned binding has every field set. getRoot hands back
 * the same root view that was passed to bind.
 */
package app.ui.binding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dormezo.syncmeapp.R;
import com.dormezo.ui.CircularContactView;

public final class ContactCardBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatImageView callPersonButton;

  @NonNull
  public final AppCompatTextView descTextView;

  @NonNull
  public final CircularContactView photoImageView;

  @NonNull
  public final AppCompatTextView titleTextView;

  private ContactCardBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatImageView callPersonButton, @NonNull AppCompatTextView descTextView,
      @NonNull CircularContactView photoImageView, @NonNull AppCompatTextView titleTextView) {
    this.rootView = rootView;
    this.callPersonButton = callPersonButton;
    this.descTextView = descTextView;
    this.photoImageView = photoImageView;
    this.titleTextView = titleTextView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * The cast to ConstraintLayout runs only after all four lookups succeed, so a missing child is
   * reported before a root of the wrong type could raise ClassCastException.
   */
  @NonNull
  public static ContactCardBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first view that is missing.
    int id;
    missingId: {
      id = R.id.callPersonButton;
      AppCompatImageView callPersonButton = ViewBindings.findChildViewById(rootView, id);
      if (callPersonButton == null) {
        break missingId;
      }

      id = R.id.descTextView;
      AppCompatTextView descTextView = ViewBindings.findChildViewById(rootView, id);
      if (descTextView == null) {
        break missingId;
      }

      id = R.id.photoImageView;
      CircularContactView photoImageView = ViewBindings.findChildViewById(rootView, id);
      if (photoImageView == null) {
        break missingId;
      }

      id = R.id.titleTextView;
      AppCompatTextView titleTextView = ViewBindings.findChildViewById(rootView, id);
      if (titleTextView == null) {
        break missingId;
      }

      return new ContactCardBinding((ConstraintLayout) rootView, callPersonButton, descTextView,
          photoImageView, titleTextView);
    }
    // For example, if only descTextView is absent, the callPersonButton lookup succeeds, the break
    // leaves id at R.id.descTextView, and getResourceName turns it into its full package:id/entry
    // name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

/*
 * Binds one dialer address-book row: a ConstraintLayout with a call image, a CircularContactView
 * photo and two text views. inflate builds the row without letting the inflater attach it, adds it
 * to the parent if asked, and hands the root to bind. bind resolves all four children by ID, or
 * throws naming the first one it cannot find. The binding only keeps references; it sets no text,
 * images or listeners.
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
import com.dormezo.ui.CircularContactView;

public final class DialerAddressBookItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatImageView callPersonButton;

  @NonNull
  public final AppCompatTextView descTextView;

  /**
   * bind assigns the looked-up view to this type, so the view under photoImageView must be a
   * CircularContactView or subclass, or the assignment throws ClassCastException.
   */
  @NonNull
  public final CircularContactView photoImageView;

  @NonNull
  public final AppCompatTextView titleTextView;

  private DialerAddressBookItemBinding(@NonNull ConstraintLayout rootView,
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
   * Only this three-argument overload is provided, so callers always pass the parent argument;
   * when parent is non-null, the inflater uses it to build the row's layout params even though it
   * does not attach.
   */
  @NonNull
  public static DialerAddressBookItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_dialer__address_book_item, parent, false);
    // A true attachToParent with a null parent fails at addView, so attaching needs a real parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialerAddressBookItemBinding bind(@NonNull View rootView) {
    // Breaks out with the ID of the first required view that is missing.
    int id;
    // Children are checked in the order callPersonButton, descTextView, photoImageView,
    // titleTextView. If both text views are absent, only descTextView is reported, because the
    // block is left at the first null.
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

      return new DialerAddressBookItemBinding((ConstraintLayout) rootView, callPersonButton,
          descTextView, photoImageView, titleTextView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

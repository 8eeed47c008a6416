/*
 * Binds the contact search list item row: four children found by id under a ConstraintLayout root,
 * plus an inflate() that creates the row from its layout first. bind() stops at the first id it
 * cannot find and throws a NullPointerException naming it.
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

public final class SearchListItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatTextView phoneTextView;

  /**
   * Typed to the custom CircularContactView; a different view class under photoImageView fails the
   * lookup's implicit cast with ClassCastException.
   */
  @NonNull
  public final CircularContactView photoImageView;

  @NonNull
  public final AppCompatImageView socialNetworkIndicator;

  @NonNull
  public final AppCompatTextView titleTextView;

  private SearchListItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatTextView phoneTextView, @NonNull CircularContactView photoImageView,
      @NonNull AppCompatImageView socialNetworkIndicator, @NonNull AppCompatTextView titleTextView) {
    this.rootView = rootView;
    this.phoneTextView = phoneTextView;
    this.photoImageView = photoImageView;
    this.socialNetworkIndicator = socialNetworkIndicator;
    this.titleTextView = titleTextView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SearchListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated with attachToRoot false so the parent only supplies layout params; addView attaches
    // it when attachToParent is set, then bind resolves the children.
    View root = inflater.inflate(R.layout.activity_contacts_search__list_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Precondition: rootView must be a ConstraintLayout, but it is cast only once all four children
   * are found.
   */
  @NonNull
  public static SearchListItemBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    // id holds the last id searched, so if titleTextView alone is missing, the first three lookups
    // succeed and the message names titleTextView.
    missingId: {
      id = R.id.phoneTextView;
      AppCompatTextView phoneTextView = ViewBindings.findChildViewById(rootView, id);
      if (phoneTextView == null) {
        break missingId;
      }

      id = R.id.photoImageView;
      CircularContactView photoImageView = ViewBindings.findChildViewById(rootView, id);
      if (photoImageView == null) {
        break missingId;
      }

      id = R.id.socialNetworkIndicator;
      AppCompatImageView socialNetworkIndicator = ViewBindings.findChildViewById(rootView, id);
      if (socialNetworkIndicator == null) {
        break missingId;
      }

      id = R.id.titleTextView;
      AppCompatTextView titleTextView = ViewBindings.findChildViewById(rootView, id);
      if (titleTextView == null) {
        break missingId;
      }

      return new SearchListItemBinding((ConstraintLayout) rootView, phoneTextView, photoImageView,
          socialNetworkIndicator, titleTextView);
    }
    // Resource name of the id that ended the search, used in the exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

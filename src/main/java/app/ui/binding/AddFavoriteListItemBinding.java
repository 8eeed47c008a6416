/*
 * Wraps the add-favorite list item layout. inflate builds the view tree from
 * R.layout.activity_add_favorite__list_item and hands its root to bind. bind looks up the name
 * text view and the CircularContactView photo and keeps them with the root LinearLayout. Callers
 * that already hold an inflated item view can call bind directly.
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

import com.dormezo.syncmeapp.R;
import com.dormezo.ui.CircularContactView;

public final class AddFavoriteListItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AppCompatTextView contactNameTextView;

  @NonNull
  public final CircularContactView contactPhotoImageView;

  private AddFavoriteListItemBinding(@NonNull LinearLayout rootView,
      @NonNull AppCompatTextView contactNameTextView,
      @NonNull CircularContactView contactPhotoImageView) {
    this.rootView = rootView;
    this.contactNameTextView = contactNameTextView;
    this.contactPhotoImageView = contactPhotoImageView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AddFavoriteListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false to the inflater lets parent supply layout params but returns the item's own
    // root rather than parent. Attaching is then done by addView, so attachToParent true needs a
    // non-null parent.
    View root = inflater.inflate(R.layout.activity_add_favorite__list_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AddFavoriteListItemBinding bind(@NonNull View rootView) {
    // id always holds the last ID tried, so a break out of the labeled block reports the first
    // view that was missing. For example, a found name view with no photo leaves id at
    // R.id.contactPhotoImageView.
    int id;
    missingId: {
      id = R.id.contactNameTextView;
      AppCompatTextView contactNameTextView = ViewBindings.findChildViewById(rootView, id);
      if (contactNameTextView == null) {
        break missingId;
      }

      id = R.id.contactPhotoImageView;
      CircularContactView contactPhotoImageView = ViewBindings.findChildViewById(rootView, id);
      if (contactPhotoImageView == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the layout's root is not a LinearLayout.
      return new AddFavoriteListItemBinding((LinearLayout) rootView, contactNameTextView,
          contactPhotoImageView);
    }
    // getResourceName turns the numeric ID into its package:type/entry name for the exception
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

/*
 * Binds a row layout with a country image and a country label under a LinearLayout root. inflate
 * builds the row and forwards it to bind, which requires both children and throws a
 * NullPointerException naming the first missing id.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dormezo.syncmeapp.R;

public final class CountryItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout root;

  @NonNull
  public final AppCompatImageView countryImage;

  @NonNull
  public final AppCompatTextView countryText;

  private CountryItemBinding(@NonNull LinearLayout rootView,
      @NonNull AppCompatImageView countryImage, @NonNull AppCompatTextView countryText) {
    this.root = rootView;
    this.countryImage = countryImage;
    this.countryText = countryText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return root;
  }

  @NonNull
  public static CountryItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Not attaching during inflation keeps the row root as the view passed to bind. When
    // attachToParent is true, parent must be non-null for the addView call.
    View root = inflater.inflate(R.layout.country_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CountryItemBinding bind(@NonNull View rootView) {
    // On a missing child view, id holds the id that was not found.
    int id;
    missingId: {
      // The image is checked before the text, so if both ids are absent the exception names
      // countryImage.
      id = R.id.countryImage;
      AppCompatImageView countryImage = ViewBindings.findChildViewById(rootView, id);
      if (countryImage == null) {
        break missingId;
      }

      id = R.id.countryText;
      AppCompatTextView countryText = ViewBindings.findChildViewById(rootView, id);
      if (countryText == null) {
        break missingId;
      }

      // The cast runs last, so a root that is not a LinearLayout fails with ClassCastException
      // only after both children were found.
      return new CountryItemBinding((LinearLayout) rootView, countryImage, countryText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

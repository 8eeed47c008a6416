/*
 * Binds the single required button of the fragment_favorites__header_item layout, whose root is a
 * ConstraintLayout. inflate builds the layout and hands it to bind, which throws a
 * NullPointerException naming the id if the button is absent.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.dormezo.syncmeapp.R;

public final class FavoritesHeaderItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final MaterialButton addFavoriteButton;

  private FavoritesHeaderItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull MaterialButton addFavoriteButton) {
    this.rootView = rootView;
    this.addFavoriteButton = addFavoriteButton;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FavoritesHeaderItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToParent false returns the layout root itself, while parent still
    // supplies its layout params. Attaching is done afterwards by hand, so parent must be non-null
    // when attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_favorites__header_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FavoritesHeaderItemBinding bind(@NonNull View rootView) {
    int id = R.id.addFavoriteButton;
    MaterialButton addFavoriteButton = ViewBindings.findChildViewById(rootView, id);
    if (addFavoriteButton == null) {
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    // The root cast throws ClassCastException if the view passed to bind is not a
    // ConstraintLayout.
    return new FavoritesHeaderItemBinding((ConstraintLayout) rootView, addFavoriteButton);
  }
}

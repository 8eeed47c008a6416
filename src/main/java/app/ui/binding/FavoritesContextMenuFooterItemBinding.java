/*
 * Binds a favorites context-menu footer: a LinearLayout holding two text views, removeItemView and
 * showContactItemView. Instances come from inflate, which inflates without attaching and then
 * calls bind, or from bind on an existing root. bind looks up both children and either returns the
 * binding or throws a NullPointerException naming the first absent ID.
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

public final class FavoritesContextMenuFooterItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AppCompatTextView removeItemView;

  @NonNull
  public final AppCompatTextView showContactItemView;

  private FavoritesContextMenuFooterItemBinding(@NonNull LinearLayout rootView,
      @NonNull AppCompatTextView removeItemView, @NonNull AppCompatTextView showContactItemView) {
    this.rootView = rootView;
    this.removeItemView = removeItemView;
    this.showContactItemView = showContactItemView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * The inflater always gets false for attaching and the view is added manually afterwards;
   * passing true with a null parent throws at addView.
   */
  @NonNull
  public static FavoritesContextMenuFooterItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_favorites__context_menu__footer_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FavoritesContextMenuFooterItemBinding bind(@NonNull View rootView) {
    // Breaks out with the ID of the first required view that is missing.
    int id;
    // The lookup order is removeItemView, then showContactItemView. If only showContactItemView is
    // absent, id holds that ID at the break and the message reports it.
    missingId: {
      id = R.id.removeItemView;
      AppCompatTextView removeItemView = ViewBindings.findChildViewById(rootView, id);
      if (removeItemView == null) {
        break missingId;
      }

      id = R.id.showContactItemView;
      AppCompatTextView showContactItemView = ViewBindings.findChildViewById(rootView, id);
      if (showContactItemView == null) {
        break missingId;
      }

      // The two fields share a type, so swapping these arguments would still compile but would
      // give each field the other view.
      return new FavoritesContextMenuFooterItemBinding((LinearLayout) rootView, removeItemView,
          showContactItemView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

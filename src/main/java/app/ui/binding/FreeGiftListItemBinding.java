/*
 * Wraps the views of the activity_main__free_gift_list_item layout, whose root is a LinearLayout.
 * inflate builds the view tree and hands its root to bind. bind finds five children by ID and
 * passes them to the private constructor, which stores them in final fields. bind throws a
 * NullPointerException naming the first ID it cannot find.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dormezo.syncmeapp.R;

public final class FreeGiftListItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout root;

  @NonNull
  public final AppCompatTextView subTitleTextView;

  @NonNull
  public final AppCompatTextView titleTextView;

  @NonNull
  public final AppCompatImageView premiumListItemIconImageView;

  @NonNull
  public final AppCompatTextView badgeTextView;

  @NonNull
  public final FrameLayout container;

  /**
   * Only bind calls this. Three arguments share the type AppCompatTextView, so their order must
   * match the order bind passes them in.
   */
  private FreeGiftListItemBinding(@NonNull LinearLayout root,
      @NonNull AppCompatTextView subTitleTextView, @NonNull AppCompatTextView titleTextView,
      @NonNull AppCompatImageView premiumListItemIconImageView,
      @NonNull AppCompatTextView badgeTextView, @NonNull FrameLayout container) {
    this.root = root;
    this.subTitleTextView = subTitleTextView;
    this.titleTextView = titleTextView;
    this.premiumListItemIconImageView = premiumListItemIconImageView;
    this.badgeTextView = badgeTextView;
    this.container = container;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return root;
  }

  @NonNull
  public static FreeGiftListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attachToRoot false so the returned view is the item's own LinearLayout, not
    // parent. Attaching, if requested, is done by addView, which needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_main__free_gift_list_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FreeGiftListItemBinding bind(@NonNull View rootView) {
    // Leaves the block at the first missing child view and reports its ID.
    int id;
    missingId: {
      // The IDs come from different prefixes (extra_list_item, premium_list_item, and unprefixed
      // ones below), and each field takes its name from its own ID. Renaming an ID in the layout
      // therefore changes only that one lookup.
      id = R.id.activity_main__extra_list_item__subTitleTextView;
      AppCompatTextView subTitleTextView = ViewBindings.findChildViewById(rootView, id);
      if (subTitleTextView == null) {
        break missingId;
      }

      id = R.id.activity_main__extra_list_item__titleTextView;
      AppCompatTextView titleTextView = ViewBindings.findChildViewById(rootView, id);
      if (titleTextView == null) {
        break missingId;
      }

      id = R.id.activity_main__premium_list_item__iconImageView;
      AppCompatImageView premiumListItemIconImageView = ViewBindings.findChildViewById(rootView, id);
      if (premiumListItemIconImageView == null) {
        break missingId;
      }

      id = R.id.badgeTextView;
      AppCompatTextView badgeTextView = ViewBindings.findChildViewById(rootView, id);
      if (badgeTextView == null) {
        break missingId;
      }

      // Found through the unprefixed ID container, cast to FrameLayout; a view of another class
      // under this ID throws ClassCastException.
      id = R.id.container;
      FrameLayout container = ViewBindings.findChildViewById(rootView, id);
      if (container == null) {
        break missingId;
      }

      // The root cast requires the layout's top-level element to be a LinearLayout.
      return new FreeGiftListItemBinding((LinearLayout) rootView, subTitleTextView, titleTextView,
          premiumListItemIconImageView, badgeTextView, container);
    }
    // Converts the failed numeric ID into its resource name so the thrown message identifies the
    // view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

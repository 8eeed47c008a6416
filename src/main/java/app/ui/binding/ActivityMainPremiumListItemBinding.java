/*
 * Binds the premium list item layout to typed fields: a LinearLayout root holding a container, an
 * icon and two text views. inflate creates the layout without attaching and passes the root to
 * bind, which looks up the four children in order and throws on the first one absent.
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

public final class ActivityMainPremiumListItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final FrameLayout container;

  @NonNull
  public final AppCompatImageView iconImageView;

  @NonNull
  public final AppCompatTextView subTitleTextView;

  @NonNull
  public final AppCompatTextView titleTextView;

  /**
   * Parameters follow bind's lookup order, not field order; the two AppCompatTextView arguments
   * share a type, so swapping them still compiles and silently exchanges title and subtitle.
   */
  private ActivityMainPremiumListItemBinding(@NonNull LinearLayout rootView,
      @NonNull AppCompatTextView subTitleTextView, @NonNull AppCompatTextView titleTextView,
      @NonNull AppCompatImageView iconImageView, @NonNull FrameLayout container) {
    this.rootView = rootView;
    this.container = container;
    this.iconImageView = iconImageView;
    this.subTitleTextView = subTitleTextView;
    this.titleTextView = titleTextView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMainPremiumListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only shapes the root's layout params here, since attaching happens below; with
    // attachToParent true it must be non-null or addView throws.
    View root = inflater.inflate(R.layout.activity_main__premium_list_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMainPremiumListItemBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.activity_main__extra_list_item__subTitleTextView;
      // The generic result is cast to the local's type on assignment, so a view with this ID but
      // another class throws ClassCastException rather than breaking out.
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
      AppCompatImageView iconImageView = ViewBindings.findChildViewById(rootView, id);
      if (iconImageView == null) {
        break missingId;
      }

      id = R.id.container;
      FrameLayout container = ViewBindings.findChildViewById(rootView, id);
      if (container == null) {
        break missingId;
      }

      // The cast fails if the inflated root is not a LinearLayout.
      return new ActivityMainPremiumListItemBinding((LinearLayout) rootView, subTitleTextView,
          titleTextView, iconImageView, container);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

/*
 * Binds the favorites grid cell layout. inflate creates it from
 * R.layout.fragment_favorites__grid_item, and bind gathers the number-indicator image, the
 * CircularContactView photo, the icon frame and the name text under a ConstraintLayout root. All
 * four child views are required: bind throws a NullPointerException naming the first one it cannot
 * find, so a binding is either complete or never built.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dormezo.syncmeapp.R;
import com.dormezo.ui.CircularContactView;

public final class FavoritesGridItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatImageView assignedNumberIndicatorView;

  @NonNull
  public final CircularContactView contactPhotoImageView;

  @NonNull
  public final ImageView iconFrame;

  @NonNull
  public final AppCompatTextView nameTextView;

  private FavoritesGridItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatImageView assignedNumberIndicatorView,
      @NonNull CircularContactView contactPhotoImageView, @NonNull ImageView iconFrame,
      @NonNull AppCompatTextView nameTextView) {
    this.rootView = rootView;
    this.assignedNumberIndicatorView = assignedNumberIndicatorView;
    this.contactPhotoImageView = contactPhotoImageView;
    this.iconFrame = iconFrame;
    this.nameTextView = nameTextView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FavoritesGridItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only supplies layout parameters here. When attachToParent is true, the cell is added
    // by addView, which requires parent to be non-null.
    View root = inflater.inflate(R.layout.fragment_favorites__grid_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FavoritesGridItemBinding bind(@NonNull View rootView) {
    int id;
    // Each step assigns id before searching, so when a break leaves this block, id names the view
    // that failed. If assignedNumberIndicatorView and contactPhotoImageView resolve but icon_frame
    // does not, the message names R.id.icon_frame.
    missingId: {
      id = R.id.assignedNumberIndicatorView;
      AppCompatImageView assignedNumberIndicatorView = ViewBindings.findChildViewById(rootView, id);
      if (assignedNumberIndicatorView == null) {
        break missingId;
      }

      id = R.id.contactPhotoImageView;
      CircularContactView contactPhotoImageView = ViewBindings.findChildViewById(rootView, id);
      if (contactPhotoImageView == null) {
        break missingId;
      }

      // Unlike its neighbours, this view is found by the resource ID icon_frame, not by its field
      // name, and is typed only as ImageView.
      id = R.id.icon_frame;
      ImageView iconFrame = ViewBindings.findChildViewById(rootView, id);
      if (iconFrame == null) {
        break missingId;
      }

      id = R.id.nameTextView;
      AppCompatTextView nameTextView = ViewBindings.findChildViewById(rootView, id);
      if (nameTextView == null) {
        break missingId;
      }

      return new FavoritesGridItemBinding((ConstraintLayout) rootView, assignedNumberIndicatorView,
          contactPhotoImageView, iconFrame, nameTextView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

/*
 * Wraps the views of the fragment_manual_matching__listview_item layout, whose root is a
 * ConstraintLayout. inflate builds the tree and passes its root to bind. bind finds six children
 * by ID in a fixed order and passes them to the private constructor, which keeps them in final
 * fields. Among them is a ConstraintLayout Group alongside the circular image it is named with. If
 * any child is missing, bind throws a NullPointerException naming the first ID it cannot find.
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
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dormezo.syncmeapp.R;
import com.dormezo.ui.CircularContactView;

import de.hdodenhof.circleimageview.CircleImageView;

public final class ManualMatchingListItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout root;

  @NonNull
  public final AppCompatImageView crownImageView;

  @NonNull
  public final AppCompatTextView friendNameTextView;

  @NonNull
  public final CircularContactView friendPhotoImageView;

  @NonNull
  public final LinearLayout syncFieldsContainer;

  /**
   * A ConstraintLayout Group is a helper, not a drawn view. Setting its visibility applies to all
   * the views it references, so callers can toggle several views at once.
   */
  @NonNull
  public final Group brataLorIndicatorGroup;

  /**
   * Typed as the circular image view from the de.hdodenhof library, so the layout must declare
   * that class under this ID.
   */
  @NonNull
  public final CircleImageView brataLorIndicatorView;

  /**
   * Only bind calls this, after null-checking every view. The argument order must match the one
   * bind uses.
   */
  private ManualMatchingListItemBinding(@NonNull ConstraintLayout root,
      @NonNull AppCompatImageView crownImageView,
      @NonNull AppCompatTextView friendNameTextView,
      @NonNull CircularContactView friendPhotoImageView,
      @NonNull LinearLayout syncFieldsContainer, @NonNull Group brataLorIndicatorGroup,
      @NonNull CircleImageView brataLorIndicatorView) {
    this.root = root;
    this.crownImageView = crownImageView;
    this.friendNameTextView = friendNameTextView;
    this.friendPhotoImageView = friendPhotoImageView;
    this.syncFieldsContainer = syncFieldsContainer;
    this.brataLorIndicatorGroup = brataLorIndicatorGroup;
    this.brataLorIndicatorView = brataLorIndicatorView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return root;
  }

  @NonNull
  public static ManualMatchingListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated with attachToRoot false so the row's own ConstraintLayout is returned for bind. A
    // true attachToParent also requires a non-null parent for addView.
    View root = inflater.inflate(R.layout.fragment_manual_matching__listview_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ManualMatchingListItemBinding bind(@NonNull View rootView) {
    // Leaves the block at the first missing child view and reports its ID.
    int id;
    missingId: {
      id = R.id.crownImageView;
      AppCompatImageView crownImageView = ViewBindings.findChildViewById(rootView, id);
      if (crownImageView == null) {
        break missingId;
      }

      id = R.id.fragment_manual_matching__listview_item__friendNameTextView;
      AppCompatTextView friendNameTextView = ViewBindings.findChildViewById(rootView, id);
      if (friendNameTextView == null) {
        break missingId;
      }

      id = R.id.fragment_manual_matching__listview_item__friendPhotoImageView;
      CircularContactView friendPhotoImageView = ViewBindings.findChildViewById(rootView, id);
      if (friendPhotoImageView == null) {
        break missingId;
      }

      id = R.id.fragment_manual_matching__listview_item__sync_fields_container;
      LinearLayout syncFieldsContainer = ViewBindings.findChildViewById(rootView, id);
      if (syncFieldsContainer == null) {
        break missingId;
      }

      // The Group is found through findChildViewById like any other child. This works because a
      // Group is itself a View placed in the ConstraintLayout.
      id = R.id.brataLorIndicatorGroup;
      Group brataLorIndicatorGroup = ViewBindings.findChildViewById(rootView, id);
      if (brataLorIndicatorGroup == null) {
        break missingId;
      }

      id = R.id.brataLorIndicatorView;
      CircleImageView brataLorIndicatorView = ViewBindings.findChildViewById(rootView, id);
      if (brataLorIndicatorView == null) {
        break missingId;
      }

      // The cast assumes the row's top-level element is a ConstraintLayout.
      return new ManualMatchingListItemBinding((ConstraintLayout) rootView, crownImageView,
          friendNameTextView, friendPhotoImageView, syncFieldsContainer,
          brataLorIndicatorGroup, brataLorIndicatorView);
    }
    // id holds the failed lookup's ID; getResourceName expands it to its full resource name for
    // the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

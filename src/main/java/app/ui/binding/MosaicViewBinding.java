/*
 * Binds a layout of four corner cell views plus left and right containers under a LinearLayout
 * root. Both inflate overloads end in bind, which finds six children in a fixed order and throws
 * on the first one not found, naming its resource. The root is cast only after all six lookups
 * succeed, so a root of the wrong type surfaces as ClassCastException, not as the missing-id
 * error.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dormezo.activities.custom_views.mosaic_view.MosaicCellView;
import com.dormezo.syncmeapp.R;

public final class MosaicViewBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MosaicCellView bottomLeftImageView;

  @NonNull
  public final MosaicCellView bottomRightImageView;

  @NonNull
  public final LinearLayout leftContainer;

  @NonNull
  public final LinearLayout rightContainer;

  @NonNull
  public final MosaicCellView topLeftImageView;

  @NonNull
  public final MosaicCellView topRightImageView;

  private MosaicViewBinding(@NonNull LinearLayout rootView,
      @NonNull MosaicCellView bottomLeftImageView, @NonNull MosaicCellView bottomRightImageView,
      @NonNull LinearLayout leftContainer, @NonNull LinearLayout rightContainer,
      @NonNull MosaicCellView topLeftImageView, @NonNull MosaicCellView topRightImageView) {
    this.rootView = rootView;
    this.bottomLeftImageView = bottomLeftImageView;
    this.bottomRightImageView = bottomRightImageView;
    this.leftContainer = leftContainer;
    this.rightContainer = rightContainer;
    this.topLeftImageView = topLeftImageView;
    this.topRightImageView = topRightImageView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MosaicViewBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent the inflater cannot build layout params for the root, and nothing is
    // attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MosaicViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params. attachToRoot stays false so the returned view is the
    // layout root, with attaching done by hand below.
    View root = inflater.inflate(R.layout.mosaic_view, parent, false);
    if (attachToParent) {
      // A true attachToParent with a null parent throws NullPointerException here.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MosaicViewBinding bind(@NonNull View rootView) {
    // Any required child that is missing breaks out to the exception below with its id.
    int id;
    missingId: {
      // Lookup order decides only which id an error names. For example, with both the bottom-left
      // and top-right cells absent, the message names the bottom-left id, since it is checked
      // first.
      id = R.id.mosaicView__bottomLeftImageView;
      MosaicCellView bottomLeftImageView = ViewBindings.findChildViewById(rootView, id);
      if (bottomLeftImageView == null) {
        break missingId;
      }

      id = R.id.mosaicView__bottomRightImageView;
      MosaicCellView bottomRightImageView = ViewBindings.findChildViewById(rootView, id);
      if (bottomRightImageView == null) {
        break missingId;
      }

      id = R.id.mosaicView__leftContainer;
      LinearLayout leftContainer = ViewBindings.findChildViewById(rootView, id);
      if (leftContainer == null) {
        break missingId;
      }

      id = R.id.mosaicView__rightContainer;
      LinearLayout rightContainer = ViewBindings.findChildViewById(rootView, id);
      if (rightContainer == null) {
        break missingId;
      }

      id = R.id.mosaicView__topLeftImageView;
      MosaicCellView topLeftImageView = ViewBindings.findChildViewById(rootView, id);
      if (topLeftImageView == null) {
        break missingId;
      }

      id = R.id.mosaicView__topRightImageView;
      MosaicCellView topRightImageView = ViewBindings.findChildViewById(rootView, id);
      if (topRightImageView == null) {
        break missingId;
      }

      // Reached only when all six children were found; the LinearLayout cast of the root can still
      // throw.
      return new MosaicViewBinding((LinearLayout) rootView, bottomLeftImageView,
          bottomRightImageView, leftContainer, rightContainer, topLeftImageView, topRightImageView);
    }
    // id holds the id whose lookup just returned null, and its resource name goes into the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

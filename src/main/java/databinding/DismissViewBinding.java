/*
 * Gives typed access to the root FrameLayout and four child views of dismiss_view, each looked up
 * once by id. inflate builds the view tree and passes it to bind, while bind only wraps a tree
 * that already exists; both reach the private constructor, which does the lookups.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewbinding.ViewBinding;

import com.dormezo.syncmeapp.R;

/** Views of layout dismiss_view: the drop zones shown while the recording bubble is dragged. */
public final class DismissViewBinding implements ViewBinding {
  @NonNull private final FrameLayout rootView;
  @NonNull public final View dismissBottomBackgroundView;
  @NonNull public final FrameLayout disableContainerView;
  @NonNull public final AppCompatImageView disableImageView;
  @NonNull public final AppCompatImageView dismissImageView;

  private DismissViewBinding(@NonNull View root) {
    // Throws ClassCastException when the given root is not a FrameLayout.
    rootView = (FrameLayout) root;
    dismissBottomBackgroundView = root.findViewById(R.id.dismissBottomBackgroundView);
    disableContainerView = root.findViewById(R.id.disableContainerView);
    disableImageView = root.findViewById(R.id.disableImageView);
    dismissImageView = root.findViewById(R.id.dismissImageView);
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DismissViewBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent and no attaching, the inflated root comes back detached, and the layout_
    // attributes on the layout's root element are ignored.
    return bind(inflater.inflate(R.layout.dismiss_view, null, false));
  }

  @NonNull
  public static DismissViewBinding bind(@NonNull View root) {
    return new DismissViewBinding(root);
  }
}

/*
 * Binds a block-list screen whose root is a nested scroll view holding an empty-state layout, a
 * loader container, a recycler view and a view animator. Only bind is offered, so the caller must
 * already have the inflated view. bind checks the children in a fixed order and throws a
 * NullPointerException naming the first missing id. The root is stored both as root and as
 * nestedScrollView.
 */
package app.ui.binding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ViewAnimator;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dormezo.syncmeapp.R;
import com.dormezo.tools.ui.customViews.NestedScrollViewEx;
import com.dormezo.ui.NoOverScrollWhenNotNeededRecyclerView;

public final class FragmentBlockListBinding implements ViewBinding {
  @NonNull
  private final NestedScrollViewEx root;

  @NonNull
  public final LinearLayout emptyLayout;

  @NonNull
  public final LinearLayout loaderContainer;

  @NonNull
  public final NestedScrollViewEx nestedScrollView;

  @NonNull
  public final NoOverScrollWhenNotNeededRecyclerView recyclerView;

  @NonNull
  public final ViewAnimator viewSwitcher;

  private FragmentBlockListBinding(@NonNull NestedScrollViewEx rootView,
      @NonNull LinearLayout emptyLayout, @NonNull LinearLayout loaderContainer,
      @NonNull NestedScrollViewEx nestedScrollView,
      @NonNull NoOverScrollWhenNotNeededRecyclerView recyclerView,
      @NonNull ViewAnimator viewSwitcher) {
    this.root = rootView;
    this.emptyLayout = emptyLayout;
    this.loaderContainer = loaderContainer;
    this.nestedScrollView = nestedScrollView;
    this.recyclerView = recyclerView;
    this.viewSwitcher = viewSwitcher;
  }

  @Override
  @NonNull
  public NestedScrollViewEx getRoot() {
    return root;
  }

  @NonNull
  public static FragmentBlockListBinding bind(@NonNull View rootView) {
    // On a missing child view, id holds the id that was not found.
    int id;
    missingId: {
      // The field is called emptyLayout but the id it binds is R.id.empty, so the layout must keep
      // that id for the lookup to succeed.
      id = R.id.empty;
      LinearLayout emptyLayout = ViewBindings.findChildViewById(rootView, id);
      if (emptyLayout == null) {
        break missingId;
      }

      id = R.id.fragment_block_list__loaderContainer;
      LinearLayout loaderContainer = ViewBindings.findChildViewById(rootView, id);
      if (loaderContainer == null) {
        break missingId;
      }

      // The root cast comes after the first two lookups, so a missing empty or loader view is
      // reported before a wrong root type could raise ClassCastException.
      NestedScrollViewEx nestedScrollView = (NestedScrollViewEx) rootView;

      id = R.id.recyclerView;
      NoOverScrollWhenNotNeededRecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.viewSwitcher;
      ViewAnimator viewSwitcher = ViewBindings.findChildViewById(rootView, id);
      if (viewSwitcher == null) {
        break missingId;
      }

      // nestedScrollView is passed twice, so the private root and the public field hold the same
      // object.
      return new FragmentBlockListBinding(nestedScrollView, emptyLayout, loaderContainer,
          nestedScrollView, recyclerView, viewSwitcher);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

/*
 * Binds a screen whose root is a ViewAnimator holding an empty-state layout with its image, a
 * loader container and a recycler list. bind takes a root the caller has already inflated, finds
 * the four children by id in order, then casts the root. The binding it returns gives that same
 * ViewAnimator from both getRoot and animator. A missing child ends bind with a
 * NullPointerException naming its id.
 */
package app.ui.binding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ViewAnimator;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dormezo.syncmeapp.R;
import com.dormezo.tools.ui.customViews.NestedScrollViewEx;
import com.dormezo.ui.NoOverScrollWhenNotNeededRecyclerView;

public final class FragmentTopSpammersBinding implements ViewBinding {
  @NonNull
  private final ViewAnimator rootView;

  /**
   * The root view itself, not a child: bind casts rootView for this field as well as for the
   * private root.
   */
  @NonNull
  public final ViewAnimator animator;

  @NonNull
  public final LinearLayout empty;

  @NonNull
  public final AppCompatImageView fragmentTopSpammersEmptyListImageView;

  @NonNull
  public final NestedScrollViewEx fragmentTopSpammersLoaderContainer;

  @NonNull
  public final NoOverScrollWhenNotNeededRecyclerView recyclerView;

  private FragmentTopSpammersBinding(@NonNull ViewAnimator rootView, @NonNull ViewAnimator animator,
      @NonNull LinearLayout empty,
      @NonNull AppCompatImageView fragmentTopSpammersEmptyListImageView,
      @NonNull NestedScrollViewEx fragmentTopSpammersLoaderContainer,
      @NonNull NoOverScrollWhenNotNeededRecyclerView recyclerView) {
    this.rootView = rootView;
    this.animator = animator;
    this.empty = empty;
    this.fragmentTopSpammersEmptyListImageView = fragmentTopSpammersEmptyListImageView;
    this.fragmentTopSpammersLoaderContainer = fragmentTopSpammersLoaderContainer;
    this.recyclerView = recyclerView;
  }

  @Override
  @NonNull
  public ViewAnimator getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentTopSpammersBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first view that is missing.
    int id;
    // Lookups run in the order empty layout, empty-list image, loader container, recycler view;
    // when several are absent, the earliest in this order is the one reported.
    missingId: {
      id = R.id.empty;
      LinearLayout empty = ViewBindings.findChildViewById(rootView, id);
      if (empty == null) {
        break missingId;
      }

      id = R.id.fragment_top_spammers__emptyListImageView;
      AppCompatImageView fragmentTopSpammersEmptyListImageView = ViewBindings.findChildViewById(rootView, id);
      if (fragmentTopSpammersEmptyListImageView == null) {
        break missingId;
      }

      id = R.id.fragment_top_spammers__loaderContainer;
      NestedScrollViewEx fragmentTopSpammersLoaderContainer = ViewBindings.findChildViewById(rootView, id);
      if (fragmentTopSpammersLoaderContainer == null) {
        break missingId;
      }

      id = R.id.recyclerView;
      NoOverScrollWhenNotNeededRecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      // Cast only after all four lookups succeed, so a root that is not a ViewAnimator raises
      // ClassCastException only when every child is present.
      ViewAnimator animator = (ViewAnimator) rootView;

      return new FragmentTopSpammersBinding((ViewAnimator) rootView, animator, empty,
          fragmentTopSpammersEmptyListImageView, fragmentTopSpammersLoaderContainer, recyclerView);
    }
    // For example, with only the loader container absent, id still holds
    // R.id.fragment_top_spammers__loaderContainer and its full resource name goes into the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

/*
 * Binds a ViewAnimator root that switches between an empty-state layout and a RecyclerView,
 * resolving the two children by ID and taking the switcher from the root itself.
 */
package app.ui.binding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ViewAnimator;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dormezo.syncmeapp.R;

public final class RecyclerSwitcherBinding implements ViewBinding {
  @NonNull
  private final ViewAnimator rootView;

  @NonNull
  public final LinearLayout emptyLayout;

  @NonNull
  public final RecyclerView recyclerView;

  /**
   * Refers to the same object as rootView, since bind takes it from the root instead of a lookup.
   */
  @NonNull
  public final ViewAnimator viewSwitcher;

  private RecyclerSwitcherBinding(@NonNull ViewAnimator rootView,
      @NonNull LinearLayout emptyLayout, @NonNull RecyclerView recyclerView,
      @NonNull ViewAnimator viewSwitcher) {
    this.rootView = rootView;
    this.emptyLayout = emptyLayout;
    this.recyclerView = recyclerView;
    this.viewSwitcher = viewSwitcher;
  }

  @Override
  @NonNull
  public ViewAnimator getRoot() {
    return rootView;
  }

  @NonNull
  public static RecyclerSwitcherBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The ID here is empty while the field is emptyLayout; a layout must give its empty-state
      // LinearLayout this ID or bind throws.
      id = R.id.empty;
      LinearLayout emptyLayout = ViewBindings.findChildViewById(rootView, id);
      if (emptyLayout == null) {
        break missingId;
      }

      id = R.id.recyclerView;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      // Cast rather than looked up, because the switcher is the root and the lookup helper only
      // searches below it; a non-ViewAnimator root throws ClassCastException here.
      ViewAnimator viewSwitcher = (ViewAnimator) rootView;

      return new RecyclerSwitcherBinding((ViewAnimator) rootView, emptyLayout, recyclerView,
          viewSwitcher);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

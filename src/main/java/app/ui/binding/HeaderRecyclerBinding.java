/*
 * Binds a ConstraintLayout-rooted layout holding a header text view and a RecyclerView. Only bind
 * is offered, so callers must pass a root that is already inflated. bind finds the two children
 * and throws a NullPointerException naming the first one missing.
 */
package app.ui.binding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dormezo.syncmeapp.R;

public final class HeaderRecyclerBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout root;

  @NonNull
  public final AppCompatTextView headerTextView;

  /**
   * container is the root itself, cast again, so container and getRoot return the same object.
   */
  @NonNull
  public final ConstraintLayout container;

  @NonNull
  public final RecyclerView recyclerView;

  private HeaderRecyclerBinding(@NonNull ConstraintLayout root,
      @NonNull AppCompatTextView headerTextView, @NonNull ConstraintLayout container,
      @NonNull RecyclerView recyclerView) {
    this.root = root;
    this.headerTextView = headerTextView;
    this.container = container;
    this.recyclerView = recyclerView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return root;
  }

  @NonNull
  public static HeaderRecyclerBinding bind(@NonNull View rootView) {
    // A missing child breaks out with its id so the error can name it.
    int id;
    missingId: {
      id = R.id.headerTextView;
      AppCompatTextView headerTextView = ViewBindings.findChildViewById(rootView, id);
      if (headerTextView == null) {
        break missingId;
      }

      // The root is not looked up by id; this cast throws ClassCastException if the root is not a
      // ConstraintLayout, after the header lookup but before the recycler lookup.
      ConstraintLayout container = (ConstraintLayout) rootView;

      id = R.id.recyclerView;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      return new HeaderRecyclerBinding((ConstraintLayout) rootView, headerTextView, container,
          recyclerView);
    }
    // Reached only through a break, with id set to the header or recycler id, whichever was absent
    // first.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

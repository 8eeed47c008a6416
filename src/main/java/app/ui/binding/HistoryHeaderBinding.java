/*
 * Binds the history list header item, rooted at a ConstraintLayout, to its toolbar, header text
 * and divider. inflate builds the view from its layout resource and passes it to bind. bind finds
 * each child and throws on the first missing one; otherwise it returns a binding whose fields are
 * all non-null.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.MaterialToolbar;
import com.dormezo.syncmeapp.R;

public final class HistoryHeaderBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatTextView headerTextView;

  @NonNull
  public final AppCompatImageView horizontalDivider;

  /**
   * Bound from the filterToolbar id, not from an id named toolbar.
   */
  @NonNull
  public final MaterialToolbar toolbar;

  private HistoryHeaderBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatTextView headerTextView, @NonNull AppCompatImageView horizontalDivider,
      @NonNull MaterialToolbar toolbar) {
    this.rootView = rootView;
    this.headerTextView = headerTextView;
    this.horizontalDivider = horizontalDivider;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * The parent is passed to the inflater only to build layout params, and the root is added to it
   * separately. attachToParent true with a null parent therefore fails at addView.
   */
  @NonNull
  public static HistoryHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_history__header_listview_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static HistoryHeaderBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The lookups start with the toolbar, unlike the constructor's argument order, so when
      // several ids are missing the one reported is filterToolbar.
      id = R.id.filterToolbar;
      MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.headerTextView;
      AppCompatTextView headerTextView = ViewBindings.findChildViewById(rootView, id);
      if (headerTextView == null) {
        break missingId;
      }

      id = R.id.horizontalDivider;
      AppCompatImageView horizontalDivider = ViewBindings.findChildViewById(rootView, id);
      if (horizontalDivider == null) {
        break missingId;
      }

      // The root cast runs last and throws ClassCastException if the root is not a
      // ConstraintLayout.
      return new HistoryHeaderBinding((ConstraintLayout) rootView, headerTextView, horizontalDivider,
          toolbar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

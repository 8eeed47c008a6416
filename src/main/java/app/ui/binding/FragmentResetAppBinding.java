/*
 * Resolves the reset-app screen's views into typed fields, either after inflating the layout or
 * from a root the caller already has. inflate builds the tree, optionally adds it to parent, and
 * hands the root to bind. bind looks up five required descendants in a fixed order. If one is
 * absent, it throws NullPointerException naming the first missing view by resource name; otherwise
 * it casts the root and builds the binding.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ViewAnimator;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.dormezo.syncmeapp.R;

/**
 * Binds fragment_reset_app: the content, loader and error views are children of viewSwitcher.
 */
public final class FragmentResetAppBinding implements ViewBinding {
  @NonNull
  private final NestedScrollView root;

  @NonNull
  public final ViewAnimator viewSwitcher;

  @NonNull
  public final AppCompatTextView descTextView;

  @NonNull
  public final MaterialButton deleteAccountButton;

  @NonNull
  public final AppCompatTextView errorTextView;

  @NonNull
  public final MaterialButton tryAgainButton;

  private FragmentResetAppBinding(@NonNull NestedScrollView root, @NonNull ViewAnimator viewSwitcher,
      @NonNull AppCompatTextView descTextView, @NonNull MaterialButton deleteAccountButton,
      @NonNull AppCompatTextView errorTextView, @NonNull MaterialButton tryAgainButton) {
    this.root = root;
    this.viewSwitcher = viewSwitcher;
    this.descTextView = descTextView;
    this.deleteAccountButton = deleteAccountButton;
    this.errorTextView = errorTextView;
    this.tryAgainButton = tryAgainButton;
  }

  @Override
  @NonNull
  public NestedScrollView getRoot() {
    return root;
  }

  @NonNull
  public static FragmentResetAppBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps inflate from attaching, so it returns the layout's own root rather than
    // parent, and bind searches the right tree.
    View root = inflater.inflate(R.layout.fragment_reset_app, parent, false);
    // When attachToParent is true, parent must be non-null, or addView throws
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentResetAppBinding bind(@NonNull View rootView) {
    // Holds the id being checked, so the code after the block can name whichever lookup failed.
    int id;
    missingId: {
      // findChildViewById searches only below rootView, so viewSwitcher must be a descendant, not
      // the root itself.
      id = R.id.viewSwitcher;
      ViewAnimator viewSwitcher = ViewBindings.findChildViewById(rootView, id);
      if (viewSwitcher == null) {
        break missingId;
      }
      id = R.id.descTextView;
      AppCompatTextView descTextView = ViewBindings.findChildViewById(rootView, id);
      if (descTextView == null) {
        break missingId;
      }
      id = R.id.deleteAccountButton;
      MaterialButton deleteAccountButton = ViewBindings.findChildViewById(rootView, id);
      if (deleteAccountButton == null) {
        break missingId;
      }
      id = R.id.errorTextView;
      AppCompatTextView errorTextView = ViewBindings.findChildViewById(rootView, id);
      if (errorTextView == null) {
        break missingId;
      }
      id = R.id.tryAgainButton;
      MaterialButton tryAgainButton = ViewBindings.findChildViewById(rootView, id);
      if (tryAgainButton == null) {
        break missingId;
      }
      // The cast runs only after all five lookups pass, so a missing view is reported before a
      // non-NestedScrollView root can throw ClassCastException.
      return new FragmentResetAppBinding((NestedScrollView) rootView, viewSwitcher, descTextView,
          deleteAccountButton, errorTextView, tryAgainButton);
    }
    // Builds the message from the failed id's full resource name; an id these resources do not
    // know throws Resources.NotFoundException instead.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

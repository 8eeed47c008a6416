/*
 * Binds a screen rooted at a NestedScrollViewEx. It holds a ViewAnimator (viewSwitcher), content,
 * loader and error containers, a description text, an error text, and delete and retry buttons.
 * bind resolves all eight descendants by id in declaration order. It either returns a binding
 * holding every one or throws a NullPointerException naming the first id it could not find. The
 * fields are public and final, so callers reach each widget directly, and getRoot returns the
 * scroll view.
 */
package app.ui.binding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ViewAnimator;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.dormezo.syncmeapp.R;
import com.dormezo.tools.ui.customViews.NestedScrollViewEx;

public final class DeleteAccountBinding implements ViewBinding {
  @NonNull
  private final NestedScrollViewEx rootView;

  @NonNull
  public final LinearLayout contentView;

  @NonNull
  public final MaterialButton deleteAccountButton;

  @NonNull
  public final AppCompatTextView descTextView;

  @NonNull
  public final LinearLayout errorContainer;

  @NonNull
  public final AppCompatTextView errorTextView;

  @NonNull
  public final LinearLayout loaderContainer;

  @NonNull
  public final MaterialButton tryAgainButton;

  /**
   * Unlike viewAnimator in ContentListBinding, this animator is a descendant found by id, not the
   * root itself.
   */
  @NonNull
  public final ViewAnimator viewSwitcher;

  /**
   * Private, so every instance is produced by bind with each looked-up view already checked for
   * null.
   */
  private DeleteAccountBinding(@NonNull NestedScrollViewEx rootView,
      @NonNull LinearLayout contentView, @NonNull MaterialButton deleteAccountButton,
      @NonNull AppCompatTextView descTextView, @NonNull LinearLayout errorContainer,
      @NonNull AppCompatTextView errorTextView, @NonNull LinearLayout loaderContainer,
      @NonNull MaterialButton tryAgainButton, @NonNull ViewAnimator viewSwitcher) {
    this.rootView = rootView;
    this.contentView = contentView;
    this.deleteAccountButton = deleteAccountButton;
    this.descTextView = descTextView;
    this.errorContainer = errorContainer;
    this.errorTextView = errorTextView;
    this.loaderContainer = loaderContainer;
    this.tryAgainButton = tryAgainButton;
    this.viewSwitcher = viewSwitcher;
  }

  @Override
  @NonNull
  public NestedScrollViewEx getRoot() {
    return rootView;
  }

  @NonNull
  public static DeleteAccountBinding bind(@NonNull View rootView) {
    // Leaves the block at the first missing view; id then holds that view's resource id.
    int id;
    missingId: {
      id = R.id.contentView;
      LinearLayout contentView = ViewBindings.findChildViewById(rootView, id);
      if (contentView == null) {
        break missingId;
      }

      id = R.id.deleteAccountButton;
      MaterialButton deleteAccountButton = ViewBindings.findChildViewById(rootView, id);
      if (deleteAccountButton == null) {
        break missingId;
      }

      id = R.id.descTextView;
      AppCompatTextView descTextView = ViewBindings.findChildViewById(rootView, id);
      if (descTextView == null) {
        break missingId;
      }

      id = R.id.errorContainer;
      LinearLayout errorContainer = ViewBindings.findChildViewById(rootView, id);
      if (errorContainer == null) {
        break missingId;
      }

      id = R.id.errorTextView;
      AppCompatTextView errorTextView = ViewBindings.findChildViewById(rootView, id);
      if (errorTextView == null) {
        break missingId;
      }

      id = R.id.loaderContainer;
      LinearLayout loaderContainer = ViewBindings.findChildViewById(rootView, id);
      if (loaderContainer == null) {
        break missingId;
      }

      id = R.id.tryAgainButton;
      MaterialButton tryAgainButton = ViewBindings.findChildViewById(rootView, id);
      if (tryAgainButton == null) {
        break missingId;
      }

      // Looked up last, so a layout missing both this and an earlier id reports the earlier one.
      id = R.id.viewSwitcher;
      ViewAnimator viewSwitcher = ViewBindings.findChildViewById(rootView, id);
      if (viewSwitcher == null) {
        break missingId;
      }

      // The root is cast, not looked up; a root of any class other than NestedScrollViewEx or a
      // subclass throws ClassCastException here, after all eight lookups have passed.
      return new DeleteAccountBinding((NestedScrollViewEx) rootView, contentView,
          deleteAccountButton, descTextView, errorContainer, errorTextView, loaderContainer,
          tryAgainButton, viewSwitcher);
    }
    // Reached only through a break; getResourceName turns the stored int id into a readable
    // package:type/name string for the exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

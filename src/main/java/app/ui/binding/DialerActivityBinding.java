/*
 * Binds the dialer screen layout: buttons, a phone number field, a query keyboard, a list, a view
 * animator and three sections that carry their own bindings. Both inflate overloads end in bind,
 * which walks fifteen ids in a fixed order, stops at the first one not found and throws with its
 * resource name. For each of the three sections, bind finds the container view and passes it to
 * that section's own bind. The matching fields therefore hold nested bindings rather than views,
 * and any exception from those nested binds leaves this bind unchanged.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ViewAnimator;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.lb.multi_touch_placeholder_view.SquareImageView;
import com.dormezo.activities.search.QueryKeyboard;
import com.dormezo.syncmeapp.R;

public final class DialerActivityBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatImageView addContactButton;

  @NonNull
  public final SquareImageView backspaceButton;

  @NonNull
  public final AppCompatImageView closeButton;

  @NonNull
  public final FloatingActionButton dialFab;

  @NonNull
  public final LinearLayout editorLayout;

  @NonNull
  public final AppCompatTextView emptyQueryView;

  /**
   * Nested binding for the section found under the foundOnServerView id. Its inner views are
   * reached through this object, and its own getRoot() returns the container that was found.
   */
  @NonNull
  public final CallPersonItemBinding foundOnServerView;

  @NonNull
  public final CallPersonBinding notFoundAnywhereView;

  @NonNull
  public final AppCompatEditText phoneNumberEditText;

  @NonNull
  public final QueryKeyboard queryKeyboard;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final PersonCallItemBinding searchingOnServerView;

  /**
   * Typed as plain View, so anything beyond View methods needs a cast by the caller.
   */
  @NonNull
  public final View shadow;

  /**
   * A ConstraintLayout Group has no drawing of its own. Changing its visibility changes the views
   * it references in the layout.
   */
  @NonNull
  public final Group topLayout;

  @NonNull
  public final ViewAnimator viewSwitcher;

  private DialerActivityBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatImageView addContactButton, @NonNull SquareImageView backspaceButton,
      @NonNull AppCompatImageView closeButton, @NonNull FloatingActionButton dialFab,
      @NonNull LinearLayout editorLayout, @NonNull AppCompatTextView emptyQueryView,
      @NonNull CallPersonItemBinding foundOnServerView,
      @NonNull CallPersonBinding notFoundAnywhereView,
      @NonNull AppCompatEditText phoneNumberEditText, @NonNull QueryKeyboard queryKeyboard,
      @NonNull RecyclerView recyclerView, @NonNull PersonCallItemBinding searchingOnServerView,
      @NonNull View shadow, @NonNull Group topLayout, @NonNull ViewAnimator viewSwitcher) {
    this.rootView = rootView;
    this.addContactButton = addContactButton;
    this.backspaceButton = backspaceButton;
    this.closeButton = closeButton;
    this.dialFab = dialFab;
    this.editorLayout = editorLayout;
    this.emptyQueryView = emptyQueryView;
    this.foundOnServerView = foundOnServerView;
    this.notFoundAnywhereView = notFoundAnywhereView;
    this.phoneNumberEditText = phoneNumberEditText;
    this.queryKeyboard = queryKeyboard;
    this.recyclerView = recyclerView;
    this.searchingOnServerView = searchingOnServerView;
    this.shadow = shadow;
    this.topLayout = topLayout;
    this.viewSwitcher = viewSwitcher;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialerActivityBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialerActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params for the root. attachToRoot stays false so the
    // returned view is the layout root, and attaching happens by hand below.
    View root = inflater.inflate(R.layout.activity_dialer, parent, false);
    if (attachToParent) {
      // A true attachToParent with a null parent throws NullPointerException here.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialerActivityBinding bind(@NonNull View rootView) {
    // Any required child that is missing breaks out to the exception below with its id.
    int id;
    missingId: {
      id = R.id.addContactButton;
      AppCompatImageView addContactButton = ViewBindings.findChildViewById(rootView, id);
      if (addContactButton == null) {
        break missingId;
      }

      id = R.id.backspaceButton;
      SquareImageView backspaceButton = ViewBindings.findChildViewById(rootView, id);
      if (backspaceButton == null) {
        break missingId;
      }

      id = R.id.closeButton;
      AppCompatImageView closeButton = ViewBindings.findChildViewById(rootView, id);
      if (closeButton == null) {
        break missingId;
      }

      id = R.id.dialFab;
      FloatingActionButton dialFab = ViewBindings.findChildViewById(rootView, id);
      if (dialFab == null) {
        break missingId;
      }

      id = R.id.editorLayout;
      LinearLayout editorLayout = ViewBindings.findChildViewById(rootView, id);
      if (editorLayout == null) {
        break missingId;
      }

      id = R.id.emptyQueryView;
      AppCompatTextView emptyQueryView = ViewBindings.findChildViewById(rootView, id);
      if (emptyQueryView == null) {
        break missingId;
      }

      id = R.id.foundOnServerView;
      View foundOnServerView = ViewBindings.findChildViewById(rootView, id);
      if (foundOnServerView == null) {
        break missingId;
      }
      // The nested bind runs right after its container is found. If that section lacks one of its
      // own children, its exception is thrown here, before later ids such as phoneNumberEditText
      // are even checked.
      CallPersonItemBinding binding_foundOnServerView = CallPersonItemBinding.bind(foundOnServerView);

      id = R.id.notFoundAnywhereView;
      View notFoundAnywhereView = ViewBindings.findChildViewById(rootView, id);
      if (notFoundAnywhereView == null) {
        break missingId;
      }
      // Same ordering as above: a failure inside this section's bind stops the walk before
      // phoneNumberEditText and the ids after it.
      CallPersonBinding binding_notFoundAnywhereView = CallPersonBinding.bind(notFoundAnywhereView);

      id = R.id.phoneNumberEditText;
      AppCompatEditText phoneNumberEditText = ViewBindings.findChildViewById(rootView, id);
      if (phoneNumberEditText == null) {
        break missingId;
      }

      id = R.id.queryKeyboard;
      QueryKeyboard queryKeyboard = ViewBindings.findChildViewById(rootView, id);
      if (queryKeyboard == null) {
        break missingId;
      }

      id = R.id.recyclerView;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.searchingOnServerView;
      View searchingOnServerView = ViewBindings.findChildViewById(rootView, id);
      if (searchingOnServerView == null) {
        break missingId;
      }
      // This nested bind runs before shadow, top_layout and viewSwitcher are looked up. An error
      // it raises is therefore reported instead of any of theirs.
      PersonCallItemBinding binding_searchingOnServerView = PersonCallItemBinding.bind(searchingOnServerView);

      id = R.id.shadow;
      View shadow = ViewBindings.findChildViewById(rootView, id);
      if (shadow == null) {
        break missingId;
      }

      // The resource id uses the underscore form top_layout while the field is topLayout. A
      // missing-id message shows the resource name, not the field name.
      id = R.id.top_layout;
      Group topLayout = ViewBindings.findChildViewById(rootView, id);
      if (topLayout == null) {
        break missingId;
      }

      id = R.id.viewSwitcher;
      ViewAnimator viewSwitcher = ViewBindings.findChildViewById(rootView, id);
      if (viewSwitcher == null) {
        break missingId;
      }

      // The root is cast only after all fifteen lookups succeed. A root that is not a
      // ConstraintLayout then fails with ClassCastException rather than with the missing-id
      // message.
      return new DialerActivityBinding((ConstraintLayout) rootView, addContactButton,
          backspaceButton, closeButton, dialFab, editorLayout, emptyQueryView,
          binding_foundOnServerView, binding_notFoundAnywhereView, phoneNumberEditText,
          queryKeyboard, recyclerView, binding_searchingOnServerView, shadow, topLayout, viewSwitcher);
    }
    // Names only the first id in lookup order that was not found. For example, with closeButton
    // and recyclerView both absent, the message names closeButton.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

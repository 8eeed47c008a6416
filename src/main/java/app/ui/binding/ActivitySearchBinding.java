/*
 * Gathers typed references to the views of the search screen, whose root is a ConstraintLayout.
 * inflate builds the tree and passes it to bind. bind finds each id in a fixed order and throws,
 * naming the first one that is absent. Three children are included sub-layouts: bind finds each as
 * a plain View and wraps it in its own binding class. Their fields therefore hold nested holders,
 * and the views inside those sub-layouts are reached through them.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ViewAnimator;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.dormezo.activities.search.QueryKeyboard;
import com.dormezo.syncmeapp.R;

public final class ActivitySearchBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final FrameLayout backspaceButton;

  @NonNull
  public final AppCompatImageView closeButton;

  @NonNull
  public final AppCompatTextView countryTitleTextView;

  @NonNull
  public final LinearLayout editorLayout;

  @NonNull
  public final LinearLayout emptyQueryView;

  /**
   * Nested holder for the included layout with this id rather than the view itself; its getRoot
   * gives the container view.
   */
  @NonNull
  public final ContactCardBinding foundOnServerView;

  @NonNull
  public final LinearLayout noInternetConnectionView;

  @NonNull
  public final CallPersonBinding2 notFoundAnywhereView;

  @NonNull
  public final AppCompatEditText phoneNumberEditText;

  @NonNull
  public final QueryKeyboard queryKeyboard;

  @NonNull
  public final FloatingActionButton searchFab;

  @NonNull
  public final AppCompatTextView searchStatisticsTextView;

  @NonNull
  public final CallPersonItemBinding2 searchingOnServerView;

  @NonNull
  public final View shadow;

  /**
   * A ConstraintLayout Group: setting its visibility applies to every view it references, so it
   * shows or hides several views together.
   */
  @NonNull
  public final Group topLayout;

  /**
   * Typed as ViewAnimator, which displays one of its children at a time, chosen by index.
   */
  @NonNull
  public final ViewAnimator viewSwitcher;

  private ActivitySearchBinding(@NonNull ConstraintLayout rootView,
      @NonNull FrameLayout backspaceButton, @NonNull AppCompatImageView closeButton,
      @NonNull AppCompatTextView countryTitleTextView, @NonNull LinearLayout editorLayout,
      @NonNull LinearLayout emptyQueryView, @NonNull ContactCardBinding foundOnServerView,
      @NonNull LinearLayout noInternetConnectionView,
      @NonNull CallPersonBinding2 notFoundAnywhereView,
      @NonNull AppCompatEditText phoneNumberEditText, @NonNull QueryKeyboard queryKeyboard,
      @NonNull FloatingActionButton searchFab, @NonNull AppCompatTextView searchStatisticsTextView,
      @NonNull CallPersonItemBinding2 searchingOnServerView, @NonNull View shadow,
      @NonNull Group topLayout, @NonNull ViewAnimator viewSwitcher) {
    this.rootView = rootView;
    this.backspaceButton = backspaceButton;
    this.closeButton = closeButton;
    this.countryTitleTextView = countryTitleTextView;
    this.editorLayout = editorLayout;
    this.emptyQueryView = emptyQueryView;
    this.foundOnServerView = foundOnServerView;
    this.noInternetConnectionView = noInternetConnectionView;
    this.notFoundAnywhereView = notFoundAnywhereView;
    this.phoneNumberEditText = phoneNumberEditText;
    this.queryKeyboard = queryKeyboard;
    this.searchFab = searchFab;
    this.searchStatisticsTextView = searchStatisticsTextView;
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

  /**
   * No parent is used, so the root is neither given container layout params nor attached.
   */
  @NonNull
  public static ActivitySearchBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySearchBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // False is always passed so that parent only supplies layout params, and attaching is left to
    // addView below. attachToParent true with a null parent makes addView throw
    // NullPointerException.
    View root = inflater.inflate(R.layout.activity_search, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySearchBinding bind(@NonNull View rootView) {
    // id is set before each lookup, so the first missing view can be reported by name.
    int id;
    // A failed lookup breaks here with id holding the failing id, and control skips the return.
    // Order matters: only the first missing view is named, and later ids are not checked.
    missingId: {
      id = R.id.backspaceButton;
      FrameLayout backspaceButton = ViewBindings.findChildViewById(rootView, id);
      if (backspaceButton == null) {
        break missingId;
      }

      id = R.id.closeButton;
      AppCompatImageView closeButton = ViewBindings.findChildViewById(rootView, id);
      if (closeButton == null) {
        break missingId;
      }

      id = R.id.countryTitleTextView;
      AppCompatTextView countryTitleTextView = ViewBindings.findChildViewById(rootView, id);
      if (countryTitleTextView == null) {
        break missingId;
      }

      id = R.id.editorLayout;
      LinearLayout editorLayout = ViewBindings.findChildViewById(rootView, id);
      if (editorLayout == null) {
        break missingId;
      }

      id = R.id.emptyQueryView;
      LinearLayout emptyQueryView = ViewBindings.findChildViewById(rootView, id);
      if (emptyQueryView == null) {
        break missingId;
      }

      id = R.id.foundOnServerView;
      // Found as a plain View because this id marks an included layout. Its binding is built only
      // after the null check, so bind for the inner layout never receives null.
      View foundOnServerView = ViewBindings.findChildViewById(rootView, id);
      if (foundOnServerView == null) {
        break missingId;
      }
      // Finds the included layout's own children through its binding class, and that holder, not
      // the raw view, is what the constructor receives.
      ContactCardBinding binding_foundOnServerView = ContactCardBinding.bind(foundOnServerView);

      id = R.id.noInternetConnectionView;
      LinearLayout noInternetConnectionView = ViewBindings.findChildViewById(rootView, id);
      if (noInternetConnectionView == null) {
        break missingId;
      }

      id = R.id.notFoundAnywhereView;
      View notFoundAnywhereView = ViewBindings.findChildViewById(rootView, id);
      if (notFoundAnywhereView == null) {
        break missingId;
      }
      // Same pattern as the other included layout: null check first, then wrap, so the field gets
      // a holder whose inner views are already resolved.
      CallPersonBinding2 binding_notFoundAnywhereView = CallPersonBinding2.bind(notFoundAnywhereView);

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

      id = R.id.searchFab;
      FloatingActionButton searchFab = ViewBindings.findChildViewById(rootView, id);
      if (searchFab == null) {
        break missingId;
      }

      id = R.id.searchStatisticsTextView;
      AppCompatTextView searchStatisticsTextView = ViewBindings.findChildViewById(rootView, id);
      if (searchStatisticsTextView == null) {
        break missingId;
      }

      id = R.id.searchingOnServerView;
      View searchingOnServerView = ViewBindings.findChildViewById(rootView, id);
      if (searchingOnServerView == null) {
        break missingId;
      }
      // Third included layout, wrapped the same way before the lookups continue with shadow.
      CallPersonItemBinding2 binding_searchingOnServerView = CallPersonItemBinding2.bind(searchingOnServerView);

      id = R.id.shadow;
      View shadow = ViewBindings.findChildViewById(rootView, id);
      if (shadow == null) {
        break missingId;
      }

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

      // The cast assumes the root is a ConstraintLayout and throws ClassCastException otherwise.
      // The three wrapped holders are passed in place of their raw views.
      return new ActivitySearchBinding((ConstraintLayout) rootView, backspaceButton, closeButton,
          countryTitleTextView, editorLayout, emptyQueryView, binding_foundOnServerView,
          noInternetConnectionView, binding_notFoundAnywhereView, phoneNumberEditText,
          queryKeyboard, searchFab, searchStatisticsTextView, binding_searchingOnServerView, shadow,
          topLayout, viewSwitcher);
    }
    // Converts the failing integer id into its resource name in the form package:id/name, so the
    // exception text points at the layout entry that is missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

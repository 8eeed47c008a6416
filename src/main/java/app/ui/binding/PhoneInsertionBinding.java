/*
 * Wraps an already-inflated phone-number entry screen whose root is a NestedScrollViewEx and
 * exposes seven required child views as typed fields. There is no inflate here, so callers inflate
 * the layout and pass its root to bind. bind checks the seven ids in declaration order, stops at
 * the first absent one and throws naming it, so a returned binding always has every view.
 */
package app.ui.binding;

import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.dormezo.activities.search.QueryKeyboard;
import com.dormezo.syncmeapp.R;
import com.dormezo.tools.ui.customViews.NestedScrollViewEx;

public final class PhoneInsertionBinding implements ViewBinding {
  @NonNull
  private final NestedScrollViewEx root;

  @NonNull
  public final MaterialButton continueButton;

  @NonNull
  public final AppCompatTextView countryTextView;

  /**
   * Typed as a plain View, so any view class under this id satisfies the lookup.
   */
  @NonNull
  public final View countryTextViewOverlay;

  /**
   * Declared as a FrameLayout rather than a button, so the layout's view under this id must be a
   * FrameLayout or a subclass.
   */
  @NonNull
  public final FrameLayout backspaceButton;

  @NonNull
  public final FloatingActionButton doneButton;

  @NonNull
  public final QueryKeyboard queryKeyboard;

  @NonNull
  public final AppCompatEditText phoneNumberEditText;

  private PhoneInsertionBinding(@NonNull NestedScrollViewEx root,
      @NonNull MaterialButton continueButton, @NonNull AppCompatTextView countryTextView,
      @NonNull View countryTextViewOverlay, @NonNull FrameLayout backspaceButton,
      @NonNull FloatingActionButton doneButton, @NonNull QueryKeyboard queryKeyboard,
      @NonNull AppCompatEditText phoneNumberEditText) {
    this.root = root;
    this.continueButton = continueButton;
    this.countryTextView = countryTextView;
    this.countryTextViewOverlay = countryTextViewOverlay;
    this.backspaceButton = backspaceButton;
    this.doneButton = doneButton;
    this.queryKeyboard = queryKeyboard;
    this.phoneNumberEditText = phoneNumberEditText;
  }

  @Override
  @NonNull
  public NestedScrollViewEx getRoot() {
    return root;
  }

  @NonNull
  public static PhoneInsertionBinding bind(@NonNull View rootView) {
    // The first missing view breaks out with its id kept for the error message.
    int id;
    missingId: {
      // Every id here carries the fragment_phone_insertion__ prefix that the field names drop, and
      // the backspace, done and keyboard ids add a further done_with_tutorial__ segment, so a
      // renamed id does not match these fields by name.
      id = R.id.fragment_phone_insertion__continueButton;
      MaterialButton continueButton = ViewBindings.findChildViewById(rootView, id);
      if (continueButton == null) {
        break missingId;
      }

      id = R.id.fragment_phone_insertion__countryTextView;
      AppCompatTextView countryTextView = ViewBindings.findChildViewById(rootView, id);
      if (countryTextView == null) {
        break missingId;
      }

      id = R.id.fragment_phone_insertion__countryTextViewOverlay;
      View countryTextViewOverlay = ViewBindings.findChildViewById(rootView, id);
      if (countryTextViewOverlay == null) {
        break missingId;
      }

      id = R.id.fragment_phone_insertion__done_with_tutorial__backspaceButton;
      // findChildViewById is generic, so a view with this id but of another class fails with
      // ClassCastException at this assignment instead of yielding null.
      FrameLayout backspaceButton = ViewBindings.findChildViewById(rootView, id);
      if (backspaceButton == null) {
        break missingId;
      }

      id = R.id.fragment_phone_insertion__done_with_tutorial__doneButton;
      FloatingActionButton doneButton = ViewBindings.findChildViewById(rootView, id);
      if (doneButton == null) {
        break missingId;
      }

      id = R.id.fragment_phone_insertion__done_with_tutorial__queryKeyboard;
      QueryKeyboard queryKeyboard = ViewBindings.findChildViewById(rootView, id);
      if (queryKeyboard == null) {
        break missingId;
      }

      id = R.id.fragment_phone_insertion__phoneNumberEditText;
      AppCompatEditText phoneNumberEditText = ViewBindings.findChildViewById(rootView, id);
      if (phoneNumberEditText == null) {
        break missingId;
      }

      // Reached only when all seven lookups succeeded; the root itself must be a
      // NestedScrollViewEx or the cast throws.
      return new PhoneInsertionBinding((NestedScrollViewEx) rootView, continueButton,
          countryTextView, countryTextViewOverlay, backspaceButton, doneButton, queryKeyboard,
          phoneNumberEditText);
    }
    // Example: a layout lacking only the keyboard leaves id at the queryKeyboard entry, so the
    // message names that resource and the number field is never checked.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

/*
 * Binds the verification screen, whose root is a scrolling container holding a PIN field, a title,
 * a no-code text and a try-again button. The class has no inflate method, so the caller inflates
 * the layout itself and passes its root to bind. bind looks up four prefixed ids in order, throws
 * naming the first one not found, and only then casts the root.
 */
package app.ui.binding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dormezo.syncmeapp.R;
import com.dormezo.tools.ui.customViews.NestedScrollViewEx;
import com.dormezo.tools.ui.customViews.DormeZoCircularProgressButton;
import com.dormezo.tools.ui.customViews.dormezo_textview.DormeZoTextView;

public final class VerificationFragmentBinding implements ViewBinding {
  @NonNull
  private final NestedScrollViewEx rootView;

  @NonNull
  public final AppCompatEditText editPin;

  @NonNull
  public final DormeZoTextView noCodeTextView;

  @NonNull
  public final DormeZoCircularProgressButton tryAgainButton;

  @NonNull
  public final DormeZoTextView txtTitle;

  private VerificationFragmentBinding(@NonNull NestedScrollViewEx rootView,
      @NonNull AppCompatEditText editPin, @NonNull DormeZoTextView noCodeTextView,
      @NonNull DormeZoCircularProgressButton tryAgainButton, @NonNull DormeZoTextView txtTitle) {
    this.rootView = rootView;
    this.editPin = editPin;
    this.noCodeTextView = noCodeTextView;
    this.tryAgainButton = tryAgainButton;
    this.txtTitle = txtTitle;
  }

  @Override
  @NonNull
  public NestedScrollViewEx getRoot() {
    return rootView;
  }

  /**
   * The view passed in must be the layout root itself, not a child of it. The constructor call
   * below casts rootView directly to the scroll container type, and it searches beneath that view
   * for all four ids.
   */
  @NonNull
  public static VerificationFragmentBinding bind(@NonNull View rootView) {
    // Any required child that is missing breaks out to the exception below with its id.
    int id;
    missingId: {
      id = R.id.fragment_verification__editPin;
      AppCompatEditText editPin = ViewBindings.findChildViewById(rootView, id);
      if (editPin == null) {
        break missingId;
      }

      id = R.id.fragment_verification__noCodeTextView;
      DormeZoTextView noCodeTextView = ViewBindings.findChildViewById(rootView, id);
      if (noCodeTextView == null) {
        break missingId;
      }

      id = R.id.fragment_verification__tryAgainButton;
      DormeZoCircularProgressButton tryAgainButton = ViewBindings.findChildViewById(rootView, id);
      if (tryAgainButton == null) {
        break missingId;
      }

      // The title is looked up last, so it is named in an error only when the other three ids were
      // all found.
      id = R.id.fragment_verification__txtTitle;
      DormeZoTextView txtTitle = ViewBindings.findChildViewById(rootView, id);
      if (txtTitle == null) {
        break missingId;
      }

      // Reached only when all four children were found. A root of another type throws
      // ClassCastException here rather than the missing-id error.
      return new VerificationFragmentBinding((NestedScrollViewEx) rootView, editPin, noCodeTextView,
          tryAgainButton, txtTitle);
    }
    // id holds the id that returned null, so the message names exactly that view's resource.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

/*
 * Wraps an inflated dialog layout whose root is a LinearLayout, exposing typed references to its
 * header frame, positive and negative buttons, and title and content text views. The static bind
 * method finds each child by id in order and only then builds the instance through the private
 * constructor. The first missing child aborts binding with an exception naming its resource id.
 */
package app.ui.binding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dormezo.syncmeapp.R;

public final class ScrapeFriendsDialogBinding implements ViewBinding {
  /**
   * The view given to bind, cast to LinearLayout; returned by getRoot.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final FrameLayout bounceHeaderView;

  @NonNull
  public final AppCompatButton negativeButton;

  @NonNull
  public final AppCompatButton positiveButton;

  @NonNull
  public final AppCompatTextView titleTextView;

  @NonNull
  public final AppCompatTextView contentTextView;

  private ScrapeFriendsDialogBinding(@NonNull LinearLayout rootView,
      @NonNull FrameLayout bounceHeaderView, @NonNull AppCompatButton negativeButton,
      @NonNull AppCompatButton positiveButton, @NonNull AppCompatTextView titleTextView,
      @NonNull AppCompatTextView contentTextView) {
    this.rootView = rootView;
    this.bounceHeaderView = bounceHeaderView;
    this.negativeButton = negativeButton;
    this.positiveButton = positiveButton;
    this.titleTextView = titleTextView;
    this.contentTextView = contentTextView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Precondition: rootView is a LinearLayout containing all five ids. The cast happens only after
   * every lookup succeeds, so a wrong root type surfaces as ClassCastException rather than as the
   * missing-view error.
   */
  @NonNull
  public static ScrapeFriendsDialogBinding bind(@NonNull View rootView) {
    // Each lookup stores its id first so a missing view can be reported by name.
    int id;
    // A null lookup breaks out here with id still naming the failed view. For example, a layout
    // lacking both buttons reports only the negative button id, since that one is checked first.
    missingId: {
      id = R.id.bounce_header_view;
      FrameLayout bounceHeaderView = ViewBindings.findChildViewById(rootView, id);
      if (bounceHeaderView == null) {
        break missingId;
      }

      id = R.id.btn_negative;
      AppCompatButton negativeButton = ViewBindings.findChildViewById(rootView, id);
      if (negativeButton == null) {
        break missingId;
      }

      id = R.id.btn_positive;
      AppCompatButton positiveButton = ViewBindings.findChildViewById(rootView, id);
      if (positiveButton == null) {
        break missingId;
      }

      id = R.id.fragment_dialog_scrape_friends__titleTextView;
      AppCompatTextView titleTextView = ViewBindings.findChildViewById(rootView, id);
      if (titleTextView == null) {
        break missingId;
      }

      id = R.id.txt_content;
      AppCompatTextView contentTextView = ViewBindings.findChildViewById(rootView, id);
      if (contentTextView == null) {
        break missingId;
      }

      return new ScrapeFriendsDialogBinding((LinearLayout) rootView, bounceHeaderView,
          negativeButton, positiveButton, titleTextView, contentTextView);
    }
    // Reached only through a break; converts the stored id to its resource name for the exception
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

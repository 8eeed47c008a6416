/*
 * Gives typed access to the missed call assistant enabled dialog layout, whose root is a
 * NestedScrollViewEx. Either inflate overload inflates the layout unattached, attaches it to the
 * parent only on request, and hands the root to bind. bind resolves the close button, image and
 * both text views in order and throws a NullPointerException with the first missing id's resource
 * name, so a built binding has all four views.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dormezo.syncmeapp.R;
import com.dormezo.tools.ui.customViews.NestedScrollViewEx;

/**
 * A utility class that provides access to view entities of the layout.
 */
@SuppressWarnings({"unused", "RedundantSuppression"})
public final class DialogMissedCallAssistantEnabledBinding implements ViewBinding {
  // Private and exposed through getRoot; it is the root view passed to bind, not a looked-up
  // child.
  @NonNull
  private final NestedScrollViewEx root;

  @NonNull
  public final AppCompatImageView closeButton;

  @NonNull
  public final AppCompatImageView imageView;

  @NonNull
  public final AppCompatTextView subtitleTextView;

  @NonNull
  public final AppCompatTextView titleTextView;

  private DialogMissedCallAssistantEnabledBinding(@NonNull NestedScrollViewEx root,
      @NonNull AppCompatImageView closeButton, @NonNull AppCompatImageView imageView,
      @NonNull AppCompatTextView subtitleTextView, @NonNull AppCompatTextView titleTextView) {
    this.root = root;
    this.closeButton = closeButton;
    this.imageView = imageView;
    this.subtitleTextView = subtitleTextView;
    this.titleTextView = titleTextView;
  }

  @Override
  @NonNull
  public NestedScrollViewEx getRoot() {
    return root;
  }

  // No-parent overload; attachToParent false means the null parent is never dereferenced and the
  // root gets no parent layout params.
  @NonNull
  public static DialogMissedCallAssistantEnabledBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogMissedCallAssistantEnabledBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached on purpose; with attachToParent true the parent must be non-null, or
    // addView throws.
    View root = inflater.inflate(R.layout.dialog_missed_call_assistant_enabled, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogMissedCallAssistantEnabledBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first required view that is missing.
    int id;
    // Checked in field order; if closeButton and titleTextView were both missing, only
    // closeButton's id would be reported.
    missingId: {
      id = R.id.closeButton;
      AppCompatImageView closeButton = ViewBindings.findChildViewById(rootView, id);
      if (closeButton == null) {
        break missingId;
      }

      id = R.id.imageView;
      AppCompatImageView imageView = ViewBindings.findChildViewById(rootView, id);
      if (imageView == null) {
        break missingId;
      }

      id = R.id.subtitleTextView;
      AppCompatTextView subtitleTextView = ViewBindings.findChildViewById(rootView, id);
      if (subtitleTextView == null) {
        break missingId;
      }

      id = R.id.titleTextView;
      AppCompatTextView titleTextView = ViewBindings.findChildViewById(rootView, id);
      if (titleTextView == null) {
        break missingId;
      }

      // Runs only when all four views were found; the root must be a NestedScrollViewEx for this
      // cast to succeed.
      return new DialogMissedCallAssistantEnabledBinding((NestedScrollViewEx) rootView, closeButton,
          imageView, subtitleTextView, titleTextView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

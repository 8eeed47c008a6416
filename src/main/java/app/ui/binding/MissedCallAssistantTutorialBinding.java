/*
 * Wraps the views of the dialog_missed_call_assistant_tutorial layout, whose root is a
 * NestedScrollViewEx. The one-argument inflate delegates to the three-argument form, which
 * inflates the layout and passes its root to bind. bind finds four children by ID and hands them
 * to the private constructor, which stores them in final fields. bind throws a
 * NullPointerException naming the first ID it cannot find.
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
 * Returned by getRoot typed as the custom scroll view, so callers can use its own methods without
 * casting.
 */
public final class MissedCallAssistantTutorialBinding implements ViewBinding {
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

  private MissedCallAssistantTutorialBinding(@NonNull NestedScrollViewEx root,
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

  @NonNull
  public static MissedCallAssistantTutorialBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent means no layout params from a container and no attaching.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MissedCallAssistantTutorialBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the NestedScrollViewEx root itself comes back and can be cast in
    // bind. addView attaches it afterwards only when attachToParent is true, which requires a
    // non-null parent.
    View root = inflater.inflate(R.layout.dialog_missed_call_assistant_tutorial, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MissedCallAssistantTutorialBinding bind(@NonNull View rootView) {
    // Leaves the block at the first missing child view and reports its ID.
    int id;
    missingId: {
      // All four IDs are unprefixed, and they are checked in this order, so the earliest missing
      // one is the one reported.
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

      // The cast requires the dialog layout's top-level element to be a NestedScrollViewEx.
      return new MissedCallAssistantTutorialBinding((NestedScrollViewEx) rootView, closeButton,
          imageView, subtitleTextView, titleTextView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

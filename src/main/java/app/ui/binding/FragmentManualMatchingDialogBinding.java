/*
 * Exposes the views of the manual matching dialog layout, rooted at a NestedScrollViewEx. The
 * inflate overloads inflate the layout unattached, add it to a parent only when asked, and pass
 * the root to bind. bind looks up the image, OK button, title and content text in order. It throws
 * a NullPointerException that names the first missing id's resource, so no field of a built
 * binding is null.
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

import com.google.android.material.button.MaterialButton;
import com.dormezo.syncmeapp.R;
import com.dormezo.tools.ui.customViews.NestedScrollViewEx;

/**
 * A utility class that provides access to view entities of the layout.
 */
@SuppressWarnings({"unused", "RedundantSuppression"})
public final class FragmentManualMatchingDialogBinding implements ViewBinding {
  // Private root, returned by getRoot; it is the view bind was given, cast rather than looked up.
  @NonNull
  private final NestedScrollViewEx root;

  @NonNull
  public final AppCompatImageView imageView;

  @NonNull
  public final MaterialButton okButton;

  @NonNull
  public final AppCompatTextView titleTextView;

  @NonNull
  public final AppCompatTextView contentTextView;

  private FragmentManualMatchingDialogBinding(@NonNull NestedScrollViewEx root,
      @NonNull AppCompatImageView imageView, @NonNull MaterialButton okButton,
      @NonNull AppCompatTextView titleTextView, @NonNull AppCompatTextView contentTextView) {
    this.root = root;
    this.imageView = imageView;
    this.okButton = okButton;
    this.titleTextView = titleTextView;
    this.contentTextView = contentTextView;
  }

  @Override
  @NonNull
  public NestedScrollViewEx getRoot() {
    return root;
  }

  @NonNull
  public static FragmentManualMatchingDialogBinding inflate(@NonNull LayoutInflater inflater) {
    // Parentless overload; because attachToParent is false, the null parent is never touched.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentManualMatchingDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is done separately so a parent can lend layout params without the inflater adding
    // the view; true with a null parent fails at addView.
    View root = inflater.inflate(R.layout.fragment_manual_matching__dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentManualMatchingDialogBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first required view that is missing.
    int id;
    missingId: {
      id = R.id.imageView;
      AppCompatImageView imageView = ViewBindings.findChildViewById(rootView, id);
      if (imageView == null) {
        break missingId;
      }

      id = R.id.okButton;
      MaterialButton okButton = ViewBindings.findChildViewById(rootView, id);
      if (okButton == null) {
        break missingId;
      }

      id = R.id.titleTextView;
      AppCompatTextView titleTextView = ViewBindings.findChildViewById(rootView, id);
      if (titleTextView == null) {
        break missingId;
      }

      // contentTextView is bound to the txt_content id, so the field name does not match the
      // layout id.
      id = R.id.txt_content;
      AppCompatTextView contentTextView = ViewBindings.findChildViewById(rootView, id);
      if (contentTextView == null) {
        break missingId;
      }

      // Only reached when all four lookups returned views; a root that is not a NestedScrollViewEx
      // makes the cast throw.
      return new FragmentManualMatchingDialogBinding((NestedScrollViewEx) rootView, imageView,
          okButton, titleTextView, contentTextView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

/*
 * Binds a summary dialog whose root is a NestedScrollViewEx holding a close image, an image, an OK
 * MaterialButton, a title and a content text view. The one-argument inflate delegates to the
 * three-argument one, which inflates without attaching, optionally adds the view to the parent and
 * calls bind. bind looks up the five children in field order and returns the binding, or throws a
 * NullPointerException naming the first absent ID. Callers then work with the public fields.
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

public final class MainSummaryDialogBinding implements ViewBinding {
  @NonNull
  private final NestedScrollViewEx rootView;

  @NonNull
  public final AppCompatImageView closeButton;

  @NonNull
  public final AppCompatImageView imageView;

  @NonNull
  public final MaterialButton okButton;

  @NonNull
  public final AppCompatTextView titleTextView;

  @NonNull
  public final AppCompatTextView txtContent;

  /**
   * closeButton and imageView share a type, as do titleTextView and txtContent, so swapping either
   * pair compiles but binds the wrong views.
   */
  private MainSummaryDialogBinding(@NonNull NestedScrollViewEx rootView,
      @NonNull AppCompatImageView closeButton, @NonNull AppCompatImageView imageView,
      @NonNull MaterialButton okButton, @NonNull AppCompatTextView titleTextView,
      @NonNull AppCompatTextView txtContent) {
    this.rootView = rootView;
    this.closeButton = closeButton;
    this.imageView = imageView;
    this.okButton = okButton;
    this.titleTextView = titleTextView;
    this.txtContent = txtContent;
  }

  @Override
  @NonNull
  public NestedScrollViewEx getRoot() {
    return rootView;
  }

  @NonNull
  public static MainSummaryDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MainSummaryDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is done below with addView instead of by the inflater; a true attachToParent needs
    // a non-null parent.
    View root = inflater.inflate(R.layout.activity_main_summary_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MainSummaryDialogBinding bind(@NonNull View rootView) {
    // Breaks out with the ID of the first required view that is missing.
    int id;
    // The order is closeButton, imageView, okButton, titleTextView, txtContent. With okButton and
    // txtContent both absent, the exception names only okButton, because the block is left at the
    // first null.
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

      // The resource ID is txt_content while the field is txtContent; searching the layout needs
      // the ID spelling.
      id = R.id.txt_content;
      AppCompatTextView txtContent = ViewBindings.findChildViewById(rootView, id);
      if (txtContent == null) {
        break missingId;
      }

      // The NestedScrollViewEx cast comes after all five lookups; a root of another type throws
      // ClassCastException instead of the missing-view exception.
      return new MainSummaryDialogBinding((NestedScrollViewEx) rootView, closeButton, imageView,
          okButton, titleTextView, txtContent);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

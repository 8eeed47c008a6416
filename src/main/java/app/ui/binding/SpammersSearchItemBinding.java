/*
 * Binds one row of the spammers search list layout: an image and three texts for name, phone and
 * spam report, under a linear-layout root. inflate builds the row, optionally adds it to a parent,
 * and passes the root to bind. bind finds the four children in order, then returns the binding or
 * throws naming the first missing id.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dormezo.syncmeapp.R;

public final class SpammersSearchItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AppCompatImageView imageView;

  @NonNull
  public final AppCompatTextView nameTextView;

  @NonNull
  public final AppCompatTextView phoneTextView;

  @NonNull
  public final AppCompatTextView spamReportTextView;

  /**
   * Private, so instances come only from bind after all four children are found.
   */
  private SpammersSearchItemBinding(@NonNull LinearLayout rootView,
      @NonNull AppCompatImageView imageView, @NonNull AppCompatTextView nameTextView,
      @NonNull AppCompatTextView phoneTextView, @NonNull AppCompatTextView spamReportTextView) {
    this.rootView = rootView;
    this.imageView = imageView;
    this.nameTextView = nameTextView;
    this.phoneTextView = phoneTextView;
    this.spamReportTextView = spamReportTextView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SpammersSearchItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attachToParent false, the row takes layout params from parent but is not added to it.
    // With true, parent must be non-null or addView fails.
    View root = inflater.inflate(R.layout.activity_spammers_search__list_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SpammersSearchItemBinding bind(@NonNull View rootView) {
    // A missing required child leaves the block with its id, which is reported below.
    int id;
    missingId: {
      id = R.id.imageView;
      AppCompatImageView imageView = ViewBindings.findChildViewById(rootView, id);
      if (imageView == null) {
        break missingId;
      }

      id = R.id.nameTextView;
      AppCompatTextView nameTextView = ViewBindings.findChildViewById(rootView, id);
      if (nameTextView == null) {
        break missingId;
      }

      id = R.id.phoneTextView;
      AppCompatTextView phoneTextView = ViewBindings.findChildViewById(rootView, id);
      if (phoneTextView == null) {
        break missingId;
      }

      id = R.id.spamReportTextView;
      AppCompatTextView spamReportTextView = ViewBindings.findChildViewById(rootView, id);
      if (spamReportTextView == null) {
        break missingId;
      }

      // The root is cast only after every child is found, so a non-LinearLayout root throws
      // ClassCastException rather than the missing-view error.
      return new SpammersSearchItemBinding((LinearLayout) rootView, imageView, nameTextView,
          phoneTextView, spamReportTextView);
    }
    // If phoneTextView is absent, id holds R.id.phoneTextView when the block is left, giving a
    // message ending in id/phoneTextView. spamReportTextView is then never checked.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

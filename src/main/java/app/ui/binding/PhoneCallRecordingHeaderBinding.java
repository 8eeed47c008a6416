/*
 * Binds a header layout whose root is a MaterialCardView holding an icon image and title and
 * subtitle text views. inflate inflates it detached, can attach it to the parent, and then bind
 * finds the three children in order. The first child not found stops binding with a
 * NullPointerException naming its resource, and the card cast happens only once every child is
 * found.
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

import com.google.android.material.card.MaterialCardView;
import com.dormezo.syncmeapp.R;

public final class PhoneCallRecordingHeaderBinding implements ViewBinding {
  @NonNull
  private final MaterialCardView root;

  /**
   * Bound from layout id imageView, not iconImageView.
   */
  @NonNull
  public final AppCompatImageView iconImageView;

  @NonNull
  public final AppCompatTextView subtitleTextView;

  @NonNull
  public final AppCompatTextView titleTextView;

  private PhoneCallRecordingHeaderBinding(@NonNull MaterialCardView root,
      @NonNull AppCompatImageView iconImageView, @NonNull AppCompatTextView subtitleTextView,
      @NonNull AppCompatTextView titleTextView) {
    this.root = root;
    this.iconImageView = iconImageView;
    this.subtitleTextView = subtitleTextView;
    this.titleTextView = titleTextView;
  }

  @Override
  @NonNull
  public MaterialCardView getRoot() {
    return root;
  }

  @NonNull
  public static PhoneCallRecordingHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot false keeps the returned view the card itself; the parent only provides layout
    // params, and attachToParent true needs a non-null parent for addView.
    View root = inflater.inflate(R.layout.activity_phone_call_recording_header_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PhoneCallRecordingHeaderBinding bind(@NonNull View rootView) {
    // A missing child breaks out with its id so the error can name it.
    int id;
    missingId: {
      // A break here leaves id holding imageView, so the error message shows that id rather than
      // the field name.
      id = R.id.imageView;
      AppCompatImageView iconImageView = ViewBindings.findChildViewById(rootView, id);
      if (iconImageView == null) {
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

      return new PhoneCallRecordingHeaderBinding((MaterialCardView) rootView, iconImageView,
          subtitleTextView, titleTextView);
    }
    // For example, a layout lacking subtitleTextView fails with a message ending in
    // package:id/subtitleTextView, and titleTextView is never searched.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

/*
 * Binds a layout whose root is itself the title text view, so there are no children to look up and
 * root and titleTextView refer to the same object.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;

import com.dormezo.syncmeapp.R;

public final class PhoneCallRecordingTimeTitleItemBinding implements ViewBinding {
  @NonNull
  private final AppCompatTextView root;

  @NonNull
  public final AppCompatTextView titleTextView;

  private PhoneCallRecordingTimeTitleItemBinding(@NonNull AppCompatTextView rootView,
      @NonNull AppCompatTextView titleTextView) {
    this.root = rootView;
    this.titleTextView = titleTextView;
  }

  @Override
  @NonNull
  public AppCompatTextView getRoot() {
    return root;
  }

  @NonNull
  public static PhoneCallRecordingTimeTitleItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Because attachToRoot is false, the inflated view is the text view itself. parent must not be
    // null when attachToParent is true.
    View root = inflater.inflate(R.layout.activity_phone_call_recording_time_title_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PhoneCallRecordingTimeTitleItemBinding bind(@NonNull View rootView) {
    // An explicit check, since there is no child lookup that would fail first. A null view throws
    // with the message rootView.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // Throws ClassCastException if the layout root is another view type. The single cast reference
    // then fills both fields.
    AppCompatTextView view = (AppCompatTextView) rootView;
    return new PhoneCallRecordingTimeTitleItemBinding(view, view);
  }
}

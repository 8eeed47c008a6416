/*
 * Binds a history list row: a contact photo with a progress bar, title and description text, a
 * phone call button and a selection area made of a FrameLayout and an image. inflate creates the
 * row from its layout and hands the root to bind, which fills every final field or throws. Once
 * bind succeeds the fields are fixed, so the row's views can be reached without further lookups
 * for as long as the binding is kept.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dormezo.syncmeapp.R;
import com.dormezo.ui.CircularContactView;

public final class HistoryListItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatTextView descTextView;

  /**
   * A separate view from fragmentHistoryListviewItemSelectionView, with its own ID; the two names
   * differ only by the extra V.
   */
  @NonNull
  public final AppCompatImageView fragmentHistoryListviewItemSelectionVView;

  @NonNull
  public final FrameLayout fragmentHistoryListviewItemSelectionView;

  @NonNull
  public final AppCompatImageView phoneCallButton;

  /**
   * Typed as the custom CircularContactView, so the layout view with this ID must be of that class
   * for the assignment in bind to succeed.
   */
  @NonNull
  public final CircularContactView photoImageView;

  @NonNull
  public final ProgressBar photoProgressBar;

  @NonNull
  public final AppCompatTextView titleTextView;

  private HistoryListItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatTextView descTextView,
      @NonNull AppCompatImageView fragmentHistoryListviewItemSelectionVView,
      @NonNull FrameLayout fragmentHistoryListviewItemSelectionView,
      @NonNull AppCompatImageView phoneCallButton, @NonNull CircularContactView photoImageView,
      @NonNull ProgressBar photoProgressBar, @NonNull AppCompatTextView titleTextView) {
    this.rootView = rootView;
    this.descTextView = descTextView;
    this.fragmentHistoryListviewItemSelectionVView = fragmentHistoryListviewItemSelectionVView;
    this.fragmentHistoryListviewItemSelectionView = fragmentHistoryListviewItemSelectionView;
    this.phoneCallButton = phoneCallButton;
    this.photoImageView = photoImageView;
    this.photoProgressBar = photoProgressBar;
    this.titleTextView = titleTextView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static HistoryListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here. When attachToParent is true, the following addView
    // attaches the row, which needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_history__listview_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static HistoryListItemBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // Seven lookups run in field order. The first one that returns null breaks out with id still
    // set to that view's ID.
    missingId: {
      id = R.id.descTextView;
      AppCompatTextView descTextView = ViewBindings.findChildViewById(rootView, id);
      if (descTextView == null) {
        break missingId;
      }

      id = R.id.fragment_history__listview_item__selectionVView;
      AppCompatImageView fragmentHistoryListviewItemSelectionVView = ViewBindings.findChildViewById(rootView, id);
      if (fragmentHistoryListviewItemSelectionVView == null) {
        break missingId;
      }

      id = R.id.fragment_history__listview_item__selectionView;
      FrameLayout fragmentHistoryListviewItemSelectionView = ViewBindings.findChildViewById(rootView, id);
      if (fragmentHistoryListviewItemSelectionView == null) {
        break missingId;
      }

      id = R.id.phoneCallButton;
      AppCompatImageView phoneCallButton = ViewBindings.findChildViewById(rootView, id);
      if (phoneCallButton == null) {
        break missingId;
      }

      id = R.id.photoImageView;
      CircularContactView photoImageView = ViewBindings.findChildViewById(rootView, id);
      if (photoImageView == null) {
        break missingId;
      }

      id = R.id.photoProgressBar;
      ProgressBar photoProgressBar = ViewBindings.findChildViewById(rootView, id);
      if (photoProgressBar == null) {
        break missingId;
      }

      id = R.id.titleTextView;
      AppCompatTextView titleTextView = ViewBindings.findChildViewById(rootView, id);
      if (titleTextView == null) {
        break missingId;
      }

      // Only reached when all seven lookups succeeded. The root cast throws ClassCastException if
      // the root is not a ConstraintLayout.
      return new HistoryListItemBinding((ConstraintLayout) rootView, descTextView,
          fragmentHistoryListviewItemSelectionVView, fragmentHistoryListviewItemSelectionView,
          phoneCallButton, photoImageView, photoProgressBar, titleTextView);
    }
    // The message carries the resource name of the first missing view, for example the photo
    // progress bar's ID when only that view is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

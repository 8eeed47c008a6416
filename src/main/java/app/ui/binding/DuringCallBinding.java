/*
 * Holds typed references to the during-call layout's views under a FrameLayout root. These are
 * title, subtitle, address, recent call and spam reports text views, a logo image, a circular
 * contact view, a content loading progress bar and a bottom layout. inflate creates the layout
 * detached, optionally adds it to a parent and passes the root to bind. bind finds the nine
 * children by id in a fixed order and returns a binding only if all are present.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.ContentLoadingProgressBar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dormezo.syncmeapp.R;
import com.dormezo.ui.CircularContactView;

public final class DuringCallBinding implements ViewBinding {
  /**
   * The inflated root; bind casts it to FrameLayout, so a root of another class throws
   * ClassCastException, but only after all nine lookups succeed.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final AppCompatTextView addressTextView;

  @NonNull
  public final ConstraintLayout bottomLayout;

  @NonNull
  public final CircularContactView circularContactView;

  @NonNull
  public final AppCompatImageView logoImageView;

  @NonNull
  public final ContentLoadingProgressBar progressBar;

  @NonNull
  public final AppCompatTextView recentCallTextView;

  @NonNull
  public final AppCompatTextView spamReportsTextView;

  @NonNull
  public final AppCompatTextView subtitleTextView;

  @NonNull
  public final AppCompatTextView titleTextView;

  private DuringCallBinding(@NonNull FrameLayout rootView,
      @NonNull AppCompatTextView addressTextView, @NonNull ConstraintLayout bottomLayout,
      @NonNull CircularContactView circularContactView, @NonNull AppCompatImageView logoImageView,
      @NonNull ContentLoadingProgressBar progressBar,
      @NonNull AppCompatTextView recentCallTextView,
      @NonNull AppCompatTextView spamReportsTextView, @NonNull AppCompatTextView subtitleTextView,
      @NonNull AppCompatTextView titleTextView) {
    this.rootView = rootView;
    this.addressTextView = addressTextView;
    this.bottomLayout = bottomLayout;
    this.circularContactView = circularContactView;
    this.logoImageView = logoImageView;
    this.progressBar = progressBar;
    this.recentCallTextView = recentCallTextView;
    this.spamReportsTextView = spamReportsTextView;
    this.subtitleTextView = subtitleTextView;
    this.titleTextView = titleTextView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  /**
   * Null parent: no layout params are generated for the root and nothing is attached.
   */
  @NonNull
  public static DuringCallBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DuringCallBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the inflater from attaching; parent only informs the root's layout
    // params, and adding happens below so bind gets the inflated root.
    View root = inflater.inflate(R.layout.during_call, parent, false);
    // A true flag needs a non-null parent, since addView is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Works on any inflated tree whose descendants carry these ids; the search goes below rootView,
   * and a found view of the wrong class fails at its typed assignment.
   */
  @NonNull
  public static DuringCallBinding bind(@NonNull View rootView) {
    // The first missing view breaks out with its id, which is reported below.
    int id;
    // Order matters for reporting: if progressBar and titleTextView are both absent, id holds the
    // progress bar's id when the block breaks, so only that one is named.
    missingId: {
      id = R.id.addressTextView;
      AppCompatTextView addressTextView = ViewBindings.findChildViewById(rootView, id);
      if (addressTextView == null) {
        break missingId;
      }

      id = R.id.bottomLayout;
      ConstraintLayout bottomLayout = ViewBindings.findChildViewById(rootView, id);
      if (bottomLayout == null) {
        break missingId;
      }

      id = R.id.circularContactView;
      CircularContactView circularContactView = ViewBindings.findChildViewById(rootView, id);
      if (circularContactView == null) {
        break missingId;
      }

      id = R.id.logoImageView;
      AppCompatImageView logoImageView = ViewBindings.findChildViewById(rootView, id);
      if (logoImageView == null) {
        break missingId;
      }

      id = R.id.progressBar;
      ContentLoadingProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.recentCallTextView;
      AppCompatTextView recentCallTextView = ViewBindings.findChildViewById(rootView, id);
      if (recentCallTextView == null) {
        break missingId;
      }

      id = R.id.spamReportsTextView;
      AppCompatTextView spamReportsTextView = ViewBindings.findChildViewById(rootView, id);
      if (spamReportsTextView == null) {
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

      // Reached only when all nine lookups returned views, so every public field is non-null as
      // its annotation states.
      return new DuringCallBinding((FrameLayout) rootView, addressTextView, bottomLayout,
          circularContactView, logoImageView, progressBar, recentCallTextView, spamReportsTextView,
          subtitleTextView, titleTextView);
    }
    // Turns the int id into a readable package:id/entry name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

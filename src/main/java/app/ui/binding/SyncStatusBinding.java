/*
 * Binds the sync status screen, rooted at a NestedScrollViewEx, to typed fields for seventeen
 * child views. Only bind is offered, so callers supply an already inflated root. bind looks up the
 * children in alphabetical order of their field names and stops at the first missing id. Otherwise
 * it passes every found view to the private constructor, so a returned instance never holds a null
 * field.
 */
package app.ui.binding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ViewAnimator;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.airbnb.lottie.LottieAnimationView;
import com.google.android.material.button.MaterialButton;
import com.dormezo.syncmeapp.R;
import com.dormezo.tools.ui.customViews.NestedScrollViewEx;

import de.hdodenhof.circleimageview.CircleImageView;

public final class SyncStatusBinding implements ViewBinding {
  /**
   * Private and handed out through getRoot; it is the same object bind received, cast to
   * NestedScrollViewEx.
   */
  @NonNull
  private final NestedScrollViewEx rootView;

  @NonNull
  public final MaterialButton bottomDoneView;

  @NonNull
  public final MaterialButton bottomErrorView;

  /**
   * bottomDoneView and bottomErrorView are searched from the root like every other field, so bind
   * does not need them to sit under this ViewAnimator.
   */
  @NonNull
  public final ViewAnimator bottomViewSwitcher;

  @NonNull
  public final AppCompatImageView closeButton;

  @NonNull
  public final AppCompatTextView doneTextView;

  @NonNull
  public final LinearLayout doneView;

  @NonNull
  public final AppCompatTextView errorCodeTextView;

  @NonNull
  public final LinearLayout errorContainer;

  /**
   * The three photo fields are typed as CircleImageView, so each matching view must be of that
   * class or its assignment in bind throws ClassCastException.
   */
  @NonNull
  public final CircleImageView leftPhotoImageView;

  @NonNull
  public final LinearLayout loadingView;

  @NonNull
  public final LottieAnimationView lottieProgressBarView;

  @NonNull
  public final CircleImageView middlePhotoImageView;

  /**
   * Found independently of lottieProgressBarView and spinningProgressView; bind requires all three
   * to exist.
   */
  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final CircleImageView rightPhotoImageView;

  @NonNull
  public final AppCompatImageView spinningProgressView;

  @NonNull
  public final AppCompatTextView titleTextView;

  @NonNull
  public final AppCompatTextView topErrorView;

  /**
   * Private; reached only through bind after every view was found.
   */
  private SyncStatusBinding(@NonNull NestedScrollViewEx rootView,
      @NonNull MaterialButton bottomDoneView, @NonNull MaterialButton bottomErrorView,
      @NonNull ViewAnimator bottomViewSwitcher, @NonNull AppCompatImageView closeButton,
      @NonNull AppCompatTextView doneTextView, @NonNull LinearLayout doneView,
      @NonNull AppCompatTextView errorCodeTextView, @NonNull LinearLayout errorContainer,
      @NonNull CircleImageView leftPhotoImageView, @NonNull LinearLayout loadingView,
      @NonNull LottieAnimationView lottieProgressBarView,
      @NonNull CircleImageView middlePhotoImageView, @NonNull ProgressBar progressBar,
      @NonNull CircleImageView rightPhotoImageView, @NonNull AppCompatImageView spinningProgressView,
      @NonNull AppCompatTextView titleTextView, @NonNull AppCompatTextView topErrorView) {
    this.rootView = rootView;
    this.bottomDoneView = bottomDoneView;
    this.bottomErrorView = bottomErrorView;
    this.bottomViewSwitcher = bottomViewSwitcher;
    this.closeButton = closeButton;
    this.doneTextView = doneTextView;
    this.doneView = doneView;
    this.errorCodeTextView = errorCodeTextView;
    this.errorContainer = errorContainer;
    this.leftPhotoImageView = leftPhotoImageView;
    this.loadingView = loadingView;
    this.lottieProgressBarView = lottieProgressBarView;
    this.middlePhotoImageView = middlePhotoImageView;
    this.progressBar = progressBar;
    this.rightPhotoImageView = rightPhotoImageView;
    this.spinningProgressView = spinningProgressView;
    this.titleTextView = titleTextView;
    this.topErrorView = topErrorView;
  }

  @Override
  @NonNull
  public NestedScrollViewEx getRoot() {
    return rootView;
  }

  @NonNull
  public static SyncStatusBinding bind(@NonNull View rootView) {
    // Holds the id of the lookup in progress, which is what the error message reports if that
    // lookup comes back null.
    int id;
    // Leaving this block by break skips the return and falls through to the throw below.
    missingId: {
      id = R.id.bottomDoneView;
      MaterialButton bottomDoneView = ViewBindings.findChildViewById(rootView, id);
      if (bottomDoneView == null) {
        break missingId;
      }

      id = R.id.bottomErrorView;
      MaterialButton bottomErrorView = ViewBindings.findChildViewById(rootView, id);
      if (bottomErrorView == null) {
        break missingId;
      }

      id = R.id.bottomViewSwitcher;
      ViewAnimator bottomViewSwitcher = ViewBindings.findChildViewById(rootView, id);
      if (bottomViewSwitcher == null) {
        break missingId;
      }

      id = R.id.closeButton;
      AppCompatImageView closeButton = ViewBindings.findChildViewById(rootView, id);
      if (closeButton == null) {
        break missingId;
      }

      id = R.id.doneTextView;
      AppCompatTextView doneTextView = ViewBindings.findChildViewById(rootView, id);
      if (doneTextView == null) {
        break missingId;
      }

      id = R.id.doneView;
      LinearLayout doneView = ViewBindings.findChildViewById(rootView, id);
      if (doneView == null) {
        break missingId;
      }

      id = R.id.errorCodeTextView;
      AppCompatTextView errorCodeTextView = ViewBindings.findChildViewById(rootView, id);
      if (errorCodeTextView == null) {
        break missingId;
      }

      id = R.id.errorContainer;
      LinearLayout errorContainer = ViewBindings.findChildViewById(rootView, id);
      if (errorContainer == null) {
        break missingId;
      }

      id = R.id.leftPhotoImageView;
      CircleImageView leftPhotoImageView = ViewBindings.findChildViewById(rootView, id);
      if (leftPhotoImageView == null) {
        break missingId;
      }

      // The id is loading_view while the field is loadingView, so a missing view is reported under
      // the id's name.
      id = R.id.loading_view;
      LinearLayout loadingView = ViewBindings.findChildViewById(rootView, id);
      if (loadingView == null) {
        break missingId;
      }

      id = R.id.lottieProgressBarView;
      LottieAnimationView lottieProgressBarView = ViewBindings.findChildViewById(rootView, id);
      if (lottieProgressBarView == null) {
        break missingId;
      }

      id = R.id.middlePhotoImageView;
      CircleImageView middlePhotoImageView = ViewBindings.findChildViewById(rootView, id);
      if (middlePhotoImageView == null) {
        break missingId;
      }

      id = R.id.progressBar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.rightPhotoImageView;
      CircleImageView rightPhotoImageView = ViewBindings.findChildViewById(rootView, id);
      if (rightPhotoImageView == null) {
        break missingId;
      }

      id = R.id.spinningProgressView;
      AppCompatImageView spinningProgressView = ViewBindings.findChildViewById(rootView, id);
      if (spinningProgressView == null) {
        break missingId;
      }

      id = R.id.titleTextView;
      AppCompatTextView titleTextView = ViewBindings.findChildViewById(rootView, id);
      if (titleTextView == null) {
        break missingId;
      }

      id = R.id.topErrorView;
      AppCompatTextView topErrorView = ViewBindings.findChildViewById(rootView, id);
      if (topErrorView == null) {
        break missingId;
      }

      // The root cast runs only after all seventeen lookups pass, so a root of the wrong class
      // shows up as ClassCastException, never as the missing-view error.
      return new SyncStatusBinding((NestedScrollViewEx) rootView, bottomDoneView, bottomErrorView,
          bottomViewSwitcher, closeButton, doneTextView, doneView, errorCodeTextView,
          errorContainer, leftPhotoImageView, loadingView, lottieProgressBarView,
          middlePhotoImageView, progressBar, rightPhotoImageView, spinningProgressView, titleTextView,
          topErrorView);
    }
    // Example: if bottomDoneView through errorContainer are present but leftPhotoImageView is
    // absent, id is R.id.leftPhotoImageView here and the message carries its package:type/entry
    // resource name.
    String missingId = rootView.getResources().getResourceName(id);
    // Unchecked, so callers are not forced to catch it; any view objects found before the failure
    // are simply dropped.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

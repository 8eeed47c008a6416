/*
 * Holds typed references for a results screen whose root is a NestedScrollViewEx, including two
 * ViewAnimator switchers, progress views, three CircleImageView photos, a Lottie animation view
 * and buttons. bind looks up nineteen required children by id in a fixed order. It takes the
 * scroll view from the root itself and constructs the binding only after all are found. A missing
 * view ends the sequence with a NullPointerException naming its id. No included layouts are bound
 * here.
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

public final class MatchResultsBinding implements ViewBinding {
  /**
   * The private root, exposed by getRoot; bind passes the same object as scrollView.
   */
  @NonNull
  private final NestedScrollViewEx rootView;

  @NonNull
  public final AppCompatImageView closeButton;

  @NonNull
  public final MaterialButton continueButton;

  @NonNull
  public final LinearLayout errorContainer;

  @NonNull
  public final LinearLayout gotResultsView;

  @NonNull
  public final CircleImageView leftPhotoImageView;

  @NonNull
  public final LinearLayout loaderContainer;

  @NonNull
  public final LottieAnimationView lottieProgressBarView;

  @NonNull
  public final CircleImageView middlePhotoImageView;

  /**
   * This is the root again, not a separate child; bind gets it by a cast, not by id.
   */
  @NonNull
  public final NestedScrollViewEx scrollView;

  @NonNull
  public final LinearLayout notEnoughResultView;

  @NonNull
  public final MaterialButton notEnoughResultCloseButton;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final ProgressBar purchaseProgressBar;

  @NonNull
  public final ViewAnimator purchaseViewSwitcher;

  @NonNull
  public final AppCompatTextView resultTitleTextView;

  @NonNull
  public final CircleImageView rightPhotoImageView;

  @NonNull
  public final AppCompatImageView spinningProgressView;

  @NonNull
  public final AppCompatTextView titleTextView;

  @NonNull
  public final MaterialButton tryAgainButton;

  @NonNull
  public final ViewAnimator viewSwitcher;

  /**
   * Private: bind is the only caller in this class and passes only views it has found, so each
   * annotated field holds a real view.
   */
  private MatchResultsBinding(@NonNull NestedScrollViewEx rootView,
      @NonNull AppCompatImageView closeButton, @NonNull MaterialButton continueButton,
      @NonNull LinearLayout errorContainer, @NonNull LinearLayout gotResultsView,
      @NonNull CircleImageView leftPhotoImageView, @NonNull LinearLayout loaderContainer,
      @NonNull LottieAnimationView lottieProgressBarView,
      @NonNull CircleImageView middlePhotoImageView, @NonNull NestedScrollViewEx scrollView,
      @NonNull LinearLayout notEnoughResultView,
      @NonNull MaterialButton notEnoughResultCloseButton, @NonNull ProgressBar progressBar,
      @NonNull ProgressBar purchaseProgressBar, @NonNull ViewAnimator purchaseViewSwitcher,
      @NonNull AppCompatTextView resultTitleTextView,
      @NonNull CircleImageView rightPhotoImageView,
      @NonNull AppCompatImageView spinningProgressView, @NonNull AppCompatTextView titleTextView,
      @NonNull MaterialButton tryAgainButton, @NonNull ViewAnimator viewSwitcher) {
    this.rootView = rootView;
    this.closeButton = closeButton;
    this.continueButton = continueButton;
    this.errorContainer = errorContainer;
    this.gotResultsView = gotResultsView;
    this.leftPhotoImageView = leftPhotoImageView;
    this.loaderContainer = loaderContainer;
    this.lottieProgressBarView = lottieProgressBarView;
    this.middlePhotoImageView = middlePhotoImageView;
    this.scrollView = scrollView;
    this.notEnoughResultView = notEnoughResultView;
    this.notEnoughResultCloseButton = notEnoughResultCloseButton;
    this.progressBar = progressBar;
    this.purchaseProgressBar = purchaseProgressBar;
    this.purchaseViewSwitcher = purchaseViewSwitcher;
    this.resultTitleTextView = resultTitleTextView;
    this.rightPhotoImageView = rightPhotoImageView;
    this.spinningProgressView = spinningProgressView;
    this.titleTextView = titleTextView;
    this.tryAgainButton = tryAgainButton;
    this.viewSwitcher = viewSwitcher;
  }

  /**
   * Returns the root at its own type, so callers need no cast to reach NestedScrollViewEx methods.
   */
  @Override
  @NonNull
  public NestedScrollViewEx getRoot() {
    return rootView;
  }

  /**
   * Each step sets id, looks the view up under rootView and breaks on null, so only the first
   * missing view is reported and later ones are not searched. Example: if progressBar is absent,
   * the ten lookups before it succeed, the root cast has already run, and the message names the
   * resource for R.id.progressBar.
   */
  @NonNull
  public static MatchResultsBinding bind(@NonNull View rootView) {
    // On the first required view that is missing, break out and report its id.
    int id;
    missingId: {
      // closeButton, errorContainer and loaderContainer share id names with the billing binding.
      // The lookup searches only under this root, so only views inside this layout match.
      id = R.id.closeButton;
      AppCompatImageView closeButton = ViewBindings.findChildViewById(rootView, id);
      if (closeButton == null) {
        break missingId;
      }

      id = R.id.continueButton;
      MaterialButton continueButton = ViewBindings.findChildViewById(rootView, id);
      if (continueButton == null) {
        break missingId;
      }

      id = R.id.errorContainer;
      LinearLayout errorContainer = ViewBindings.findChildViewById(rootView, id);
      if (errorContainer == null) {
        break missingId;
      }

      id = R.id.gotResultsView;
      LinearLayout gotResultsView = ViewBindings.findChildViewById(rootView, id);
      if (gotResultsView == null) {
        break missingId;
      }

      id = R.id.leftPhotoImageView;
      CircleImageView leftPhotoImageView = ViewBindings.findChildViewById(rootView, id);
      if (leftPhotoImageView == null) {
        break missingId;
      }

      // Here loaderContainer is a LinearLayout, while the billing binding reads the same id as a
      // ProgressBar. The declared type must match what the layout holds, or the assignment throws
      // ClassCastException.
      id = R.id.loaderContainer;
      LinearLayout loaderContainer = ViewBindings.findChildViewById(rootView, id);
      if (loaderContainer == null) {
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

      // No lookup here: the root is cast partway through, so a root of another type throws
      // ClassCastException after the first eight views are found, rather than a missing-id error.
      NestedScrollViewEx scrollView = (NestedScrollViewEx) rootView;

      id = R.id.notEnoughResultView;
      LinearLayout notEnoughResultView = ViewBindings.findChildViewById(rootView, id);
      if (notEnoughResultView == null) {
        break missingId;
      }

      id = R.id.notEnoughResultView__closeButton;
      MaterialButton notEnoughResultCloseButton = ViewBindings.findChildViewById(rootView, id);
      if (notEnoughResultCloseButton == null) {
        break missingId;
      }

      id = R.id.progressBar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.purchaseProgressBar;
      ProgressBar purchaseProgressBar = ViewBindings.findChildViewById(rootView, id);
      if (purchaseProgressBar == null) {
        break missingId;
      }

      // One of two ViewAnimator fields, the other being viewSwitcher. Both are found by id, and
      // neither is the root, unlike scrollView.
      id = R.id.purchaseViewSwitcher;
      ViewAnimator purchaseViewSwitcher = ViewBindings.findChildViewById(rootView, id);
      if (purchaseViewSwitcher == null) {
        break missingId;
      }

      id = R.id.resultTitleTextView;
      AppCompatTextView resultTitleTextView = ViewBindings.findChildViewById(rootView, id);
      if (resultTitleTextView == null) {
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

      id = R.id.tryAgainButton;
      MaterialButton tryAgainButton = ViewBindings.findChildViewById(rootView, id);
      if (tryAgainButton == null) {
        break missingId;
      }

      id = R.id.viewSwitcher;
      ViewAnimator viewSwitcher = ViewBindings.findChildViewById(rootView, id);
      if (viewSwitcher == null) {
        break missingId;
      }

      // Reached only once all nineteen lookups have passed. The root is cast again for rootView
      // and is also given as scrollView.
      return new MatchResultsBinding((NestedScrollViewEx) rootView, closeButton, continueButton,
          errorContainer, gotResultsView, leftPhotoImageView, loaderContainer, lottieProgressBarView,
          middlePhotoImageView, scrollView, notEnoughResultView, notEnoughResultCloseButton,
          progressBar, purchaseProgressBar, purchaseViewSwitcher, resultTitleTextView,
          rightPhotoImageView, spinningProgressView, titleTextView, tryAgainButton, viewSwitcher);
    }
    // id still holds the failed lookup's id, and getResourceName turns it into a readable name for
    // the message.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing here means no partly filled binding is returned.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

/*
 * Binds the caller-ID theme chooser layout, whose root is a ViewAnimator, to typed fields so
 * callers reach its views without repeated lookups. Callers either use one of the two inflate
 * methods, both of which end in bind, or pass an already inflated root to bind directly. bind
 * looks up each required child in a fixed order and binds the included preview layout through its
 * own binding class. It throws as soon as one id is absent, so a returned instance holds every
 * view. All fields are final and set once in the private constructor.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ViewAnimator;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.dormezo.syncmeapp.R;

public final class CallerIdThemeChooserBinding implements ViewBinding {
  /**
   * Kept private and handed out by getRoot, which gives the layout's top view typed as
   * ViewAnimator; it is the same object as rootAnimator.
   */
  @NonNull
  private final ViewAnimator rootView;

  @NonNull
  public final FrameLayout chooserView;

  @NonNull
  public final LinearLayout errorContainer;

  @NonNull
  public final View horizontalDivider;

  @NonNull
  public final FrameLayout loaderContainer;

  @NonNull
  public final MaterialCardView previewContainerCardView;

  @NonNull
  public final LinearLayout previewErrorContainer;

  @NonNull
  public final AppCompatImageView previewPremiumIndicatorView;

  @NonNull
  public final ViewAnimator previewViewSwitcher;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final AppCompatTextView subtitleTextView;

  /**
   * Nested binding for the included preview layout; that layout's inner views are reached through
   * this object, not through fields of this class.
   */
  @NonNull
  public final ActivityCallerIdThemeChooserThemePreviewBinding themePreviewBinding;

  @NonNull
  public final AppCompatTextView titleTextView;

  @NonNull
  public final MaterialToolbar toolbar;

  @NonNull
  public final MaterialButton tryAgainButton;

  @NonNull
  public final AppCompatTextView tutorialOverlayTextView;

  @NonNull
  public final ConstraintLayout tutorialOverlayView;

  /**
   * Refers to the same ViewAnimator as rootView, so switching the displayed child through either
   * reference has the same effect.
   */
  @NonNull
  public final ViewAnimator rootAnimator;

  /**
   * Private so that instances come only from bind, which passes each view only after checking it
   * is non-null.
   */
  private CallerIdThemeChooserBinding(@NonNull ViewAnimator rootView,
      @NonNull FrameLayout chooserView, @NonNull LinearLayout errorContainer,
      @NonNull View horizontalDivider, @NonNull FrameLayout loaderContainer,
      @NonNull MaterialCardView previewContainerCardView,
      @NonNull LinearLayout previewErrorContainer,
      @NonNull AppCompatImageView previewPremiumIndicatorView,
      @NonNull ViewAnimator previewViewSwitcher, @NonNull ProgressBar progressBar,
      @NonNull RecyclerView recyclerView, @NonNull AppCompatTextView subtitleTextView,
      @NonNull ActivityCallerIdThemeChooserThemePreviewBinding themePreviewBinding, @NonNull AppCompatTextView titleTextView,
      @NonNull MaterialToolbar toolbar, @NonNull MaterialButton tryAgainButton,
      @NonNull AppCompatTextView tutorialOverlayTextView,
      @NonNull ConstraintLayout tutorialOverlayView, @NonNull ViewAnimator rootAnimator) {
    this.rootView = rootView;
    this.chooserView = chooserView;
    this.errorContainer = errorContainer;
    this.horizontalDivider = horizontalDivider;
    this.loaderContainer = loaderContainer;
    this.previewContainerCardView = previewContainerCardView;
    this.previewErrorContainer = previewErrorContainer;
    this.previewPremiumIndicatorView = previewPremiumIndicatorView;
    this.previewViewSwitcher = previewViewSwitcher;
    this.progressBar = progressBar;
    this.recyclerView = recyclerView;
    this.subtitleTextView = subtitleTextView;
    this.themePreviewBinding = themePreviewBinding;
    this.titleTextView = titleTextView;
    this.toolbar = toolbar;
    this.tryAgainButton = tryAgainButton;
    this.tutorialOverlayTextView = tutorialOverlayTextView;
    this.tutorialOverlayView = tutorialOverlayView;
    this.rootAnimator = rootAnimator;
  }

  @Override
  @NonNull
  public ViewAnimator getRoot() {
    return rootView;
  }

  /**
   * Shorthand for inflating with no parent and no attach, so no parent is used to build layout
   * params for the root.
   */
  @NonNull
  public static CallerIdThemeChooserBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflates with attachToParent false so the parent only supplies layout params, then adds the
   * root itself when asked; the result always goes through bind before it is returned.
   */
  @NonNull
  public static CallerIdThemeChooserBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_caller_id_theme_chooser, parent, false);
    if (attachToParent) {
      // Reached only when attachToParent is true, so that case needs a non-null parent.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CallerIdThemeChooserBinding bind(@NonNull View rootView) {
    // id is set before each lookup so that, when a lookup fails, it still holds the failing id
    // after control leaves the labelled block.
    int id;
    // Each break leaves this block at the first missing view; only a full pass reaches the return
    // inside it.
    missingId: {
      id = R.id.chooserView;
      // findChildViewById searches below the root, and its result is cast to the declared type at
      // this assignment, so a view with the right id but another class throws ClassCastException
      // instead of breaking out.
      FrameLayout chooserView = ViewBindings.findChildViewById(rootView, id);
      if (chooserView == null) {
        break missingId;
      }

      id = R.id.errorContainer;
      LinearLayout errorContainer = ViewBindings.findChildViewById(rootView, id);
      if (errorContainer == null) {
        break missingId;
      }

      id = R.id.horizontalDivider;
      View horizontalDivider = ViewBindings.findChildViewById(rootView, id);
      if (horizontalDivider == null) {
        break missingId;
      }

      id = R.id.loaderContainer;
      FrameLayout loaderContainer = ViewBindings.findChildViewById(rootView, id);
      if (loaderContainer == null) {
        break missingId;
      }

      id = R.id.previewContainerCardView;
      MaterialCardView previewContainerCardView = ViewBindings.findChildViewById(rootView, id);
      if (previewContainerCardView == null) {
        break missingId;
      }

      id = R.id.previewErrorContainer;
      LinearLayout previewErrorContainer = ViewBindings.findChildViewById(rootView, id);
      if (previewErrorContainer == null) {
        break missingId;
      }

      id = R.id.previewPremiumIndicatorView;
      AppCompatImageView previewPremiumIndicatorView = ViewBindings.findChildViewById(rootView, id);
      if (previewPremiumIndicatorView == null) {
        break missingId;
      }

      id = R.id.previewViewSwitcher;
      ViewAnimator previewViewSwitcher = ViewBindings.findChildViewById(rootView, id);
      if (previewViewSwitcher == null) {
        break missingId;
      }

      id = R.id.progressBar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.recyclerView;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.subtitleTextView;
      AppCompatTextView subtitleTextView = ViewBindings.findChildViewById(rootView, id);
      if (subtitleTextView == null) {
        break missingId;
      }

      // The include id is themePreviewView, but the field is themePreviewBinding. The include root
      // is passed to ActivityCallerIdThemeChooserThemePreviewBinding.bind, and anything that throws leaves this method uncaught
      // before the remaining ids are checked.
      id = R.id.themePreviewView;
      View themePreviewView = ViewBindings.findChildViewById(rootView, id);
      if (themePreviewView == null) {
        break missingId;
      }
      ActivityCallerIdThemeChooserThemePreviewBinding binding_themePreviewBinding = ActivityCallerIdThemeChooserThemePreviewBinding.bind(themePreviewView);

      id = R.id.titleTextView;
      AppCompatTextView titleTextView = ViewBindings.findChildViewById(rootView, id);
      if (titleTextView == null) {
        break missingId;
      }

      id = R.id.toolbar;
      MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.tryAgainButton;
      MaterialButton tryAgainButton = ViewBindings.findChildViewById(rootView, id);
      if (tryAgainButton == null) {
        break missingId;
      }

      id = R.id.tutorialOverlayTextView;
      AppCompatTextView tutorialOverlayTextView = ViewBindings.findChildViewById(rootView, id);
      if (tutorialOverlayTextView == null) {
        break missingId;
      }

      id = R.id.tutorialOverlayView;
      ConstraintLayout tutorialOverlayView = ViewBindings.findChildViewById(rootView, id);
      if (tutorialOverlayView == null) {
        break missingId;
      }

      // The root view is also exposed as its own field.
      ViewAnimator rootAnimator = (ViewAnimator) rootView;

      // The cast throws ClassCastException if the root is not a ViewAnimator; it runs only after
      // every lookup has succeeded.
      return new CallerIdThemeChooserBinding((ViewAnimator) rootView, chooserView, errorContainer,
          horizontalDivider, loaderContainer, previewContainerCardView, previewErrorContainer,
          previewPremiumIndicatorView, previewViewSwitcher, progressBar, recyclerView,
          subtitleTextView, binding_themePreviewBinding, titleTextView, toolbar, tryAgainButton,
          tutorialOverlayTextView, tutorialOverlayView, rootAnimator);
    }
    // Example: if every id through horizontalDivider is found but loaderContainer is not, id still
    // holds R.id.loaderContainer here, and getResourceName turns it into package:type/entry text
    // for the message.
    String missingId = rootView.getResources().getResourceName(id);
    // The failure is an unchecked NullPointerException, so callers of inflate or bind are not
    // forced to handle it.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

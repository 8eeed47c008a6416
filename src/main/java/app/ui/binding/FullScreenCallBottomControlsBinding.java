/*
 * Binds the bottom controls layout of the full-screen call screen to public final fields of the
 * children's exact types: a FrameLayout root with eighteen named children. inflate builds the
 * layout detached, optionally adds it to the parent, and hands the root to bind. bind looks the
 * children up one by one, in alphabetical order of field name, and stops at the first absent view,
 * throwing NullPointerException with its resource name. Only when all eighteen are found does it
 * construct the binding. Callers then use the fields directly, and getRoot returns the same
 * FrameLayout that was bound.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ViewAnimator;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.lb.automated_text_switcher.library.AutomatedTextSwitcher;
import com.dormezo.caller_id.full_screen_caller_id.DuringCallBackgroundView;
import com.dormezo.syncmeapp.R;

public final class FullScreenCallBottomControlsBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageSwitcher avatarImageViewSwitcher;

  @NonNull
  public final AppCompatTextView callDirectionTextView;

  @NonNull
  public final AutomatedTextSwitcher callerSubtitleTextViewSwitcher;

  @NonNull
  public final AutomatedTextSwitcher callerTitleTextViewSwitcher;

  @NonNull
  public final ConstraintLayout contentView;

  @NonNull
  public final DuringCallBackgroundView duringCallBackgroundView;

  @NonNull
  public final FloatingActionButton fab;

  /**
   * Typed as plain View, so any view class carrying this ID satisfies bind.
   */
  @NonNull
  public final View fabTouchingAreaView;

  @NonNull
  public final AppCompatImageView logoImageView;

  @NonNull
  public final ViewAnimator logoOrGotItViewSwitcher;

  @NonNull
  public final FrameLayout muteButton;

  @NonNull
  public final AppCompatImageView muteImageView;

  @NonNull
  public final AppCompatTextView okButton;

  @NonNull
  public final ImageView spamMaskView;

  @NonNull
  public final AppCompatTextView swipeDownTextView;

  @NonNull
  public final AutomatedTextSwitcher swipeUpTextViewSwitcher;

  @NonNull
  public final LinearLayout titlesContainer;

  /**
   * spamMaskView and this field are plain ImageView, so an AppCompatImageView or any other
   * subclass in the layout also passes the cast.
   */
  @NonNull
  public final ImageView touchBlockerView;

  /**
   * Parameters follow bind's lookup order. Several share a type (three AutomatedTextSwitcher,
   * three AppCompatTextView, two ImageView, two AppCompatImageView), so a reordered call still
   * compiles but fills the wrong fields; keep the call and this signature in step.
   */
  private FullScreenCallBottomControlsBinding(@NonNull FrameLayout rootView,
      @NonNull ImageSwitcher avatarImageViewSwitcher,
      @NonNull AppCompatTextView callDirectionTextView,
      @NonNull AutomatedTextSwitcher callerSubtitleTextViewSwitcher,
      @NonNull AutomatedTextSwitcher callerTitleTextViewSwitcher,
      @NonNull ConstraintLayout contentView,
      @NonNull DuringCallBackgroundView duringCallBackgroundView,
      @NonNull FloatingActionButton fab, @NonNull View fabTouchingAreaView,
      @NonNull AppCompatImageView logoImageView, @NonNull ViewAnimator logoOrGotItViewSwitcher,
      @NonNull FrameLayout muteButton, @NonNull AppCompatImageView muteImageView,
      @NonNull AppCompatTextView okButton, @NonNull ImageView spamMaskView,
      @NonNull AppCompatTextView swipeDownTextView, @NonNull AutomatedTextSwitcher swipeUpTextViewSwitcher,
      @NonNull LinearLayout titlesContainer, @NonNull ImageView touchBlockerView) {
    this.rootView = rootView;
    this.avatarImageViewSwitcher = avatarImageViewSwitcher;
    this.callDirectionTextView = callDirectionTextView;
    this.callerSubtitleTextViewSwitcher = callerSubtitleTextViewSwitcher;
    this.callerTitleTextViewSwitcher = callerTitleTextViewSwitcher;
    this.contentView = contentView;
    this.duringCallBackgroundView = duringCallBackgroundView;
    this.fab = fab;
    this.fabTouchingAreaView = fabTouchingAreaView;
    this.logoImageView = logoImageView;
    this.logoOrGotItViewSwitcher = logoOrGotItViewSwitcher;
    this.muteButton = muteButton;
    this.muteImageView = muteImageView;
    this.okButton = okButton;
    this.spamMaskView = spamMaskView;
    this.swipeDownTextView = swipeDownTextView;
    this.swipeUpTextViewSwitcher = swipeUpTextViewSwitcher;
    this.titlesContainer = titlesContainer;
    this.touchBlockerView = touchBlockerView;
  }

  /**
   * Returns the FrameLayout passed to bind, which is the view inflate created, not the parent it
   * may have been added to.
   */
  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FullScreenCallBottomControlsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attach false even when a parent is given, so the returned view is the layout
    // root rather than the parent and bind gets the right view; the parent still supplies layout
    // params.
    View root = inflater.inflate(R.layout.full_screen_call__bottom_controls, parent, false);
    if (attachToParent) {
      // Requires a non-null parent when attachToParent is true, otherwise NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FullScreenCallBottomControlsBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run in a fixed order and each assigns id first. A null result breaks out of the
    // labelled block with id pointing at that view, so with both fab and okButton missing the
    // message names fab.
    missingId: {
      id = R.id.avatarImageViewSwitcher;
      // The generic result is cast to ImageSwitcher on assignment, so a view of another class with
      // this ID throws ClassCastException instead of reaching the missing-view path.
      ImageSwitcher avatarImageViewSwitcher = ViewBindings.findChildViewById(rootView, id);
      if (avatarImageViewSwitcher == null) {
        break missingId;
      }

      id = R.id.callDirectionTextView;
      AppCompatTextView callDirectionTextView = ViewBindings.findChildViewById(rootView, id);
      if (callDirectionTextView == null) {
        break missingId;
      }

      id = R.id.callerSubtitleTextViewSwitcher;
      AutomatedTextSwitcher callerSubtitleTextViewSwitcher = ViewBindings.findChildViewById(rootView, id);
      if (callerSubtitleTextViewSwitcher == null) {
        break missingId;
      }

      id = R.id.callerTitleTextViewSwitcher;
      AutomatedTextSwitcher callerTitleTextViewSwitcher = ViewBindings.findChildViewById(rootView, id);
      if (callerTitleTextViewSwitcher == null) {
        break missingId;
      }

      id = R.id.contentView;
      ConstraintLayout contentView = ViewBindings.findChildViewById(rootView, id);
      if (contentView == null) {
        break missingId;
      }

      id = R.id.duringCallBackgroundView;
      DuringCallBackgroundView duringCallBackgroundView = ViewBindings.findChildViewById(rootView, id);
      if (duringCallBackgroundView == null) {
        break missingId;
      }

      id = R.id.fab;
      FloatingActionButton fab = ViewBindings.findChildViewById(rootView, id);
      if (fab == null) {
        break missingId;
      }

      id = R.id.fabTouchingAreaView;
      // Any View subclass passes here, so only absence, never type, can fail this step.
      View fabTouchingAreaView = ViewBindings.findChildViewById(rootView, id);
      if (fabTouchingAreaView == null) {
        break missingId;
      }

      id = R.id.logoImageView;
      AppCompatImageView logoImageView = ViewBindings.findChildViewById(rootView, id);
      if (logoImageView == null) {
        break missingId;
      }

      id = R.id.logoOrGotItViewSwitcher;
      ViewAnimator logoOrGotItViewSwitcher = ViewBindings.findChildViewById(rootView, id);
      if (logoOrGotItViewSwitcher == null) {
        break missingId;
      }

      id = R.id.muteButton;
      FrameLayout muteButton = ViewBindings.findChildViewById(rootView, id);
      if (muteButton == null) {
        break missingId;
      }

      id = R.id.muteImageView;
      AppCompatImageView muteImageView = ViewBindings.findChildViewById(rootView, id);
      if (muteImageView == null) {
        break missingId;
      }

      id = R.id.okButton;
      AppCompatTextView okButton = ViewBindings.findChildViewById(rootView, id);
      if (okButton == null) {
        break missingId;
      }

      id = R.id.spamMaskView;
      ImageView spamMaskView = ViewBindings.findChildViewById(rootView, id);
      if (spamMaskView == null) {
        break missingId;
      }

      id = R.id.swipeDownTextView;
      AppCompatTextView swipeDownTextView = ViewBindings.findChildViewById(rootView, id);
      if (swipeDownTextView == null) {
        break missingId;
      }

      id = R.id.swipeUpTextViewSwitcher;
      AutomatedTextSwitcher swipeUpTextViewSwitcher = ViewBindings.findChildViewById(rootView, id);
      if (swipeUpTextViewSwitcher == null) {
        break missingId;
      }

      id = R.id.titlesContainer;
      LinearLayout titlesContainer = ViewBindings.findChildViewById(rootView, id);
      if (titlesContainer == null) {
        break missingId;
      }

      id = R.id.touchBlockerView;
      ImageView touchBlockerView = ViewBindings.findChildViewById(rootView, id);
      if (touchBlockerView == null) {
        break missingId;
      }

      // The root is cast only here, so a layout whose top view is not a FrameLayout throws
      // ClassCastException after all eighteen lookups succeed.
      return new FullScreenCallBottomControlsBinding((FrameLayout) rootView,
          avatarImageViewSwitcher, callDirectionTextView, callerSubtitleTextViewSwitcher,
          callerTitleTextViewSwitcher, contentView, duringCallBackgroundView, fab,
          fabTouchingAreaView, logoImageView, logoOrGotItViewSwitcher, muteButton, muteImageView,
          okButton, spamMaskView, swipeDownTextView, swipeUpTextViewSwitcher, titlesContainer,
          touchBlockerView);
    }
    // getResourceName gives a name such as package:id/touchBlockerView, which is appended to the
    // fixed prefix of the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

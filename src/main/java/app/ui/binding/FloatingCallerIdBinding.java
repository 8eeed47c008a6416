/*
 * Binds the floating caller-ID overlay, a FrameLayout root with fourteen required children: image
 * and text switchers, text views, image views, a custom background view and a FrameLayout used as
 * muteButton. inflate creates the overlay without letting the inflater attach it, optionally adds
 * it to a parent, and passes the root to bind. bind resolves every child by ID in a fixed order
 * and either builds the binding or throws a NullPointerException naming the first absent ID. The
 * binding only holds references; behaviour such as switching text or images belongs to the view
 * classes themselves.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageSwitcher;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lb.automated_text_switcher.library.AutomatedTextSwitcher;
import com.dormezo.caller_id.full_screen_caller_id.DuringCallBackgroundView;
import com.dormezo.syncmeapp.R;

public final class FloatingCallerIdBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  /**
   * An ImageSwitcher, so the view under this ID must be an ImageSwitcher or subclass; any other
   * type fails the assignment in bind with ClassCastException.
   */
  @NonNull
  public final ImageSwitcher avatarImageViewSwitcher;

  @NonNull
  public final AppCompatTextView callDirectionTextView;

  /**
   * The subtitle and title switchers share the AutomatedTextSwitcher type, so they are told apart
   * only by ID and by argument position in the constructor.
   */
  @NonNull
  public final AutomatedTextSwitcher callerSubtitleTextViewSwitcher;

  @NonNull
  public final AutomatedTextSwitcher callerTitleTextViewSwitcher;

  @NonNull
  public final AppCompatImageView closeButton;

  /**
   * DuringCallBackgroundView is a project view class; the child under this ID must be of that type
   * for bind to succeed.
   */
  @NonNull
  public final DuringCallBackgroundView duringCallBackgroundView;

  @NonNull
  public final AppCompatImageView fakeLogoImageView;

  @NonNull
  public final AppCompatImageView logoImageView;

  /**
   * Typed as a FrameLayout rather than a button; its icon is bound separately as muteImageView, so
   * the container and the image are two distinct objects.
   */
  @NonNull
  public final FrameLayout muteButton;

  @NonNull
  public final AppCompatImageView muteImageView;

  @NonNull
  public final ImageView spamMaskView;

  @NonNull
  public final AppCompatTextView spamReportsTextView;

  /**
   * The field name differs from its resource ID, top_shadow, so a search for the field name alone
   * will not find the ID in the layout.
   */
  @NonNull
  public final ImageView topShadow;

  @NonNull
  public final ImageView touchBlockerView;

  /**
   * Several parameters share a type: four AppCompatImageView, three ImageView and two
   * AutomatedTextSwitcher. Swapping arguments of the same type compiles but binds the wrong views,
   * so the call in bind must keep this order.
   */
  private FloatingCallerIdBinding(@NonNull FrameLayout rootView,
      @NonNull ImageSwitcher avatarImageViewSwitcher,
      @NonNull AppCompatTextView callDirectionTextView,
      @NonNull AutomatedTextSwitcher callerSubtitleTextViewSwitcher,
      @NonNull AutomatedTextSwitcher callerTitleTextViewSwitcher,
      @NonNull AppCompatImageView closeButton,
      @NonNull DuringCallBackgroundView duringCallBackgroundView,
      @NonNull AppCompatImageView fakeLogoImageView, @NonNull AppCompatImageView logoImageView,
      @NonNull FrameLayout muteButton, @NonNull AppCompatImageView muteImageView,
      @NonNull ImageView spamMaskView, @NonNull AppCompatTextView spamReportsTextView,
      @NonNull ImageView topShadow, @NonNull ImageView touchBlockerView) {
    this.rootView = rootView;
    this.avatarImageViewSwitcher = avatarImageViewSwitcher;
    this.callDirectionTextView = callDirectionTextView;
    this.callerSubtitleTextViewSwitcher = callerSubtitleTextViewSwitcher;
    this.callerTitleTextViewSwitcher = callerTitleTextViewSwitcher;
    this.closeButton = closeButton;
    this.duringCallBackgroundView = duringCallBackgroundView;
    this.fakeLogoImageView = fakeLogoImageView;
    this.logoImageView = logoImageView;
    this.muteButton = muteButton;
    this.muteImageView = muteImageView;
    this.spamMaskView = spamMaskView;
    this.spamReportsTextView = spamReportsTextView;
    this.topShadow = topShadow;
    this.touchBlockerView = touchBlockerView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  /**
   * Only the three-argument overload exists here; callers pass null and false when no parent is
   * wanted.
   */
  @NonNull
  public static FloatingCallerIdBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is always told not to attach, even when attachToParent is true; the view is
    // then added by hand, which requires a non-null parent.
    View root = inflater.inflate(R.layout.floating_caller_id, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FloatingCallerIdBinding bind(@NonNull View rootView) {
    // Breaks out with the ID of the first required view that is missing.
    int id;
    // Lookups run in the order avatar switcher, call direction, subtitle, title, close,
    // background, fake logo, logo, mute button, mute image, spam mask, spam reports, top shadow,
    // touch blocker. If only touchBlockerView is absent, all thirteen earlier lookups succeed and
    // the exception names the touch blocker's ID.
    missingId: {
      id = R.id.avatarImageViewSwitcher;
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

      id = R.id.closeButton;
      AppCompatImageView closeButton = ViewBindings.findChildViewById(rootView, id);
      if (closeButton == null) {
        break missingId;
      }

      id = R.id.duringCallBackgroundView;
      DuringCallBackgroundView duringCallBackgroundView = ViewBindings.findChildViewById(rootView, id);
      if (duringCallBackgroundView == null) {
        break missingId;
      }

      id = R.id.fakeLogoImageView;
      AppCompatImageView fakeLogoImageView = ViewBindings.findChildViewById(rootView, id);
      if (fakeLogoImageView == null) {
        break missingId;
      }

      id = R.id.logoImageView;
      AppCompatImageView logoImageView = ViewBindings.findChildViewById(rootView, id);
      if (logoImageView == null) {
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

      id = R.id.spamMaskView;
      ImageView spamMaskView = ViewBindings.findChildViewById(rootView, id);
      if (spamMaskView == null) {
        break missingId;
      }

      id = R.id.spamReportsTextView;
      AppCompatTextView spamReportsTextView = ViewBindings.findChildViewById(rootView, id);
      if (spamReportsTextView == null) {
        break missingId;
      }

      // The ID is top_shadow while the field is topShadow; the lookup uses the ID as written.
      id = R.id.top_shadow;
      ImageView topShadow = ViewBindings.findChildViewById(rootView, id);
      if (topShadow == null) {
        break missingId;
      }

      id = R.id.touchBlockerView;
      ImageView touchBlockerView = ViewBindings.findChildViewById(rootView, id);
      if (touchBlockerView == null) {
        break missingId;
      }

      // The FrameLayout cast happens only after all fourteen lookups succeed; a root of another
      // type then throws ClassCastException rather than the missing-view exception.
      return new FloatingCallerIdBinding((FrameLayout) rootView, avatarImageViewSwitcher,
          callDirectionTextView, callerSubtitleTextViewSwitcher, callerTitleTextViewSwitcher,
          closeButton, duringCallBackgroundView, fakeLogoImageView, logoImageView, muteButton,
          muteImageView, spamMaskView, spamReportsTextView, topShadow, touchBlockerView);
    }
    // getResourceName returns the full name in package:type/entry form, so the message identifies
    // the absent view by its resource entry.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

/*
 * Holds typed references to the views of the narrow-media native ad layout, whose root is a Google
 * Mobile Ads NativeAdView. Callers either call inflate, which inflates the layout and can add it
 * to a parent, or pass an already inflated root to bind. bind looks up ten required children below
 * the root in a fixed order and builds the binding only when all of them are found. The first
 * child that is absent stops the search with a NullPointerException that names that child's
 * resource, and the children after it are not checked.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.google.android.material.button.MaterialButton;
import com.dormezo.syncmeapp.R;

public final class AfterCallNativeAdNarrowMediaBinding implements ViewBinding {
  /**
   * Same object as nativeAdView, and it is what getRoot returns as the ViewBinding root.
   */
  @NonNull
  private final NativeAdView root;

  @NonNull
  public final NativeAdView nativeAdView;

  @NonNull
  public final TextView adAttributionView;

  @NonNull
  public final TextView bodyTextView;

  @NonNull
  public final MaterialButton callToActionButton;

  @NonNull
  public final TextView headlineTextView;

  @NonNull
  public final ImageView iconImageView;

  @NonNull
  public final MediaView mediaView;

  @NonNull
  public final RatingBar ratingBar;

  /**
   * The three guidelines are ConstraintLayout positioning helpers that draw nothing, but bind
   * still requires all of them, so a layout without them fails to bind.
   */
  @NonNull
  public final Guideline centerGuideline;

  @NonNull
  public final Guideline leftGuideline;

  @NonNull
  public final Guideline rightGuideline;

  private AfterCallNativeAdNarrowMediaBinding(@NonNull NativeAdView root,
      @NonNull NativeAdView nativeAdView, @NonNull TextView adAttributionView,
      @NonNull TextView bodyTextView, @NonNull MaterialButton callToActionButton,
      @NonNull TextView headlineTextView, @NonNull ImageView iconImageView,
      @NonNull MediaView mediaView, @NonNull RatingBar ratingBar,
      @NonNull Guideline centerGuideline, @NonNull Guideline leftGuideline,
      @NonNull Guideline rightGuideline) {
    this.root = root;
    this.nativeAdView = nativeAdView;
    this.adAttributionView = adAttributionView;
    this.bodyTextView = bodyTextView;
    this.callToActionButton = callToActionButton;
    this.headlineTextView = headlineTextView;
    this.iconImageView = iconImageView;
    this.mediaView = mediaView;
    this.ratingBar = ratingBar;
    this.centerGuideline = centerGuideline;
    this.leftGuideline = leftGuideline;
    this.rightGuideline = rightGuideline;
  }

  @Override
  @NonNull
  public NativeAdView getRoot() {
    return root;
  }

  @NonNull
  public static AfterCallNativeAdNarrowMediaBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root gets no parent layout params and is left unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AfterCallNativeAdNarrowMediaBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is passed as false even when attaching, so inflate returns the layout root and
    // the parent, if any, only supplies layout params; the addView below does the attaching, so
    // attachToParent true needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_after_call__native_ad_with_narrow_media__primary_template, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AfterCallNativeAdNarrowMediaBinding bind(@NonNull View rootView) {
    // A missing child breaks out with its id so the error can name it.
    int id;
    missingId: {
      // The root must itself be a NativeAdView, or this cast throws ClassCastException before any
      // child is looked up; root and nativeAdView end up as the same object.
      NativeAdView nativeAdView = (NativeAdView) rootView;

      // id is set before each lookup, so a break leaves it holding the id of the child that was
      // not found.
      id = R.id.activity_after_call__native_ad__adAttribution;
      // findChildViewById searches the descendants of rootView, not rootView itself.
      TextView adAttributionView = ViewBindings.findChildViewById(rootView, id);
      if (adAttributionView == null) {
        break missingId;
      }

      id = R.id.activity_after_call__native_ad__bodyTextView;
      TextView bodyTextView = ViewBindings.findChildViewById(rootView, id);
      if (bodyTextView == null) {
        break missingId;
      }

      id = R.id.activity_after_call__native_ad__callToActionButton;
      MaterialButton callToActionButton = ViewBindings.findChildViewById(rootView, id);
      if (callToActionButton == null) {
        break missingId;
      }

      id = R.id.activity_after_call__native_ad__headlineTextView;
      TextView headlineTextView = ViewBindings.findChildViewById(rootView, id);
      if (headlineTextView == null) {
        break missingId;
      }

      id = R.id.activity_after_call__native_ad__iconImageView;
      ImageView iconImageView = ViewBindings.findChildViewById(rootView, id);
      if (iconImageView == null) {
        break missingId;
      }

      id = R.id.activity_after_call__native_ad__mediaView;
      MediaView mediaView = ViewBindings.findChildViewById(rootView, id);
      if (mediaView == null) {
        break missingId;
      }

      id = R.id.activity_after_call__native_ad__ratingBar;
      RatingBar ratingBar = ViewBindings.findChildViewById(rootView, id);
      if (ratingBar == null) {
        break missingId;
      }

      // Lookups run in this order, so if both the headline and centerGuideline are absent, the
      // error names the headline, because it fails first.
      id = R.id.centerGuideline;
      Guideline centerGuideline = ViewBindings.findChildViewById(rootView, id);
      if (centerGuideline == null) {
        break missingId;
      }

      id = R.id.leftGuideline;
      Guideline leftGuideline = ViewBindings.findChildViewById(rootView, id);
      if (leftGuideline == null) {
        break missingId;
      }

      id = R.id.rightGuideline;
      Guideline rightGuideline = ViewBindings.findChildViewById(rootView, id);
      if (rightGuideline == null) {
        break missingId;
      }

      return new AfterCallNativeAdNarrowMediaBinding((NativeAdView) rootView, nativeAdView,
          adAttributionView, bodyTextView, callToActionButton, headlineTextView, iconImageView,
          mediaView, ratingBar, centerGuideline, leftGuideline, rightGuideline);
    }
    // Reached only through a break; for example, with the rating bar absent, id holds its id and
    // the message ends with a name of the form
    // package:id/activity_after_call__native_ad__ratingBar.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

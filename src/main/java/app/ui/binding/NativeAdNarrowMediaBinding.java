/*
 * Maps the after-call native ad layout with narrow media onto typed fields. These are the
 * NativeAdView root, the attribution, headline, body, icon, media, rating and call-to-action
 * views, and a layout guideline. inflate creates the tree from that layout and calls bind. bind
 * casts the root to NativeAdView first, then resolves eight children by id in order, throwing with
 * the resource name of the first one missing.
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

public final class NativeAdNarrowMediaBinding implements ViewBinding {
  @NonNull
  private final NativeAdView rootView;

  /**
   * Same object as rootView; both fields are filled from the root passed to bind.
   */
  @NonNull
  public final NativeAdView nativeAdView;

  @NonNull
  public final TextView adAttribution;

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
   * A Guideline is itself a view in the hierarchy, so it is found with the same lookup as the
   * visible children.
   */
  @NonNull
  public final Guideline centerGuideline;

  private NativeAdNarrowMediaBinding(@NonNull NativeAdView rootView,
      @NonNull NativeAdView nativeAdView, @NonNull TextView adAttribution,
      @NonNull TextView bodyTextView, @NonNull MaterialButton callToActionButton,
      @NonNull TextView headlineTextView, @NonNull ImageView iconImageView,
      @NonNull MediaView mediaView, @NonNull RatingBar ratingBar,
      @NonNull Guideline centerGuideline) {
    this.rootView = rootView;
    this.nativeAdView = nativeAdView;
    this.adAttribution = adAttribution;
    this.bodyTextView = bodyTextView;
    this.callToActionButton = callToActionButton;
    this.headlineTextView = headlineTextView;
    this.iconImageView = iconImageView;
    this.mediaView = mediaView;
    this.ratingBar = ratingBar;
    this.centerGuideline = centerGuideline;
  }

  @Override
  @NonNull
  public NativeAdView getRoot() {
    return rootView;
  }

  @NonNull
  public static NativeAdNarrowMediaBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is passed, so the root is built without parent layout params and is returned
    // detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static NativeAdNarrowMediaBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout params while attach is false, and the explicit addView below
    // attaches the root once. When attachToParent is true, parent must be non-null.
    View root = inflater.inflate(R.layout.activity_after_call__native_ad_with_narrow_media, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NativeAdNarrowMediaBinding bind(@NonNull View rootView) {
    // A missing child breaks out of the block with its id for the error message.
    int id;
    missingId: {
      // The cast comes first and is not covered by the missing-view path: a root that is not a
      // NativeAdView throws ClassCastException before any lookup runs.
      NativeAdView nativeAdView = (NativeAdView) rootView;

      id = R.id.activity_after_call__native_ad__adAttribution;
      TextView adAttribution = ViewBindings.findChildViewById(rootView, id);
      if (adAttribution == null) {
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

      // Checked last, so if both the rating bar and this guideline are absent, the message names
      // the rating bar's id.
      id = R.id.centerGuideline;
      Guideline centerGuideline = ViewBindings.findChildViewById(rootView, id);
      if (centerGuideline == null) {
        break missingId;
      }

      // The root is passed twice, as rootView and as nativeAdView, so getRoot and nativeAdView
      // return the same object.
      return new NativeAdNarrowMediaBinding((NativeAdView) rootView, nativeAdView, adAttribution,
          bodyTextView, callToActionButton, headlineTextView, iconImageView, mediaView, ratingBar,
          centerGuideline);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

/*
 * Holds typed references to the views of a native ad layout with a wide media area, so callers can
 * fill in the ad without looking views up again. Callers get an instance from inflate, which
 * builds the layout and hands its root to bind, or they call bind directly on a view built
 * elsewhere. bind looks up each required child by id in a fixed order and stops at the first one
 * that is absent, turning that id into a resource name for the thrown exception. The root view
 * must itself be a NativeAdView, so root and nativeAdView always point to the same object.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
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

public final class ActivityAfterCallNativeAdWithWideMediaPrimaryTemplateBinding implements ViewBinding {
  @NonNull
  private final NativeAdView root;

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
  public final Guideline leftGuideline;

  @NonNull
  public final Guideline rightGuideline;

  /**
   * Private, so instances come only from bind, which has already checked every child argument for
   * null.
   */
  private ActivityAfterCallNativeAdWithWideMediaPrimaryTemplateBinding(@NonNull NativeAdView rootView,
      @NonNull NativeAdView nativeAdView, @NonNull TextView adAttribution,
      @NonNull TextView bodyTextView, @NonNull MaterialButton callToActionButton,
      @NonNull TextView headlineTextView, @NonNull ImageView iconImageView,
      @NonNull MediaView mediaView, @NonNull Guideline leftGuideline,
      @NonNull Guideline rightGuideline) {
    this.root = rootView;
    this.nativeAdView = nativeAdView;
    this.adAttribution = adAttribution;
    this.bodyTextView = bodyTextView;
    this.callToActionButton = callToActionButton;
    this.headlineTextView = headlineTextView;
    this.iconImageView = iconImageView;
    this.mediaView = mediaView;
    this.leftGuideline = leftGuideline;
    this.rightGuideline = rightGuideline;
  }

  @Override
  @NonNull
  public NativeAdView getRoot() {
    return root;
  }

  /**
   * Builds a detached instance: with no parent, the layout root gets no layout params from a
   * container and is not added anywhere.
   */
  @NonNull
  public static ActivityAfterCallNativeAdWithWideMediaPrimaryTemplateBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityAfterCallNativeAdWithWideMediaPrimaryTemplateBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false even when the caller asks to attach, so inflate returns the layout
    // root rather than the parent, and the root is added by hand below. When attachToParent is
    // true, parent must not be null.
    View root = inflater.inflate(R.layout.activity_after_call__native_ad_with_wide_media__primary_template, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityAfterCallNativeAdWithWideMediaPrimaryTemplateBinding bind(@NonNull View rootView) {
    // On a missing child view, id holds the id that was not found.
    int id;
    missingId: {
      // The cast throws ClassCastException if the layout root is not a NativeAdView. It runs
      // before any lookup, so a wrong root type is reported before any missing child.
      NativeAdView nativeAdView = (NativeAdView) rootView;

      // Lookups run in this order, so if several ids are absent only the first, here
      // adAttribution, is named in the exception. findChildViewById searches the children of
      // rootView, not rootView itself.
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

      // The guidelines are required just like the visible views, so a layout without them fails to
      // bind even though guidelines draw nothing.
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

      // rootView is cast again here, so the private root and the public nativeAdView hold the same
      // NativeAdView.
      return new ActivityAfterCallNativeAdWithWideMediaPrimaryTemplateBinding((NativeAdView) rootView, nativeAdView,
          adAttribution, bodyTextView, callToActionButton, headlineTextView, iconImageView,
          mediaView, leftGuideline, rightGuideline);
    }
    // Reached only through a break. For example, if the media view is absent, id still holds
    // R.id.activity_after_call__native_ad__mediaView, and getResourceName gives its
    // package:type/name form for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

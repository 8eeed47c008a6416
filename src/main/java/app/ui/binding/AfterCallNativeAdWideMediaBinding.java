/*
 * Holds typed references to the views of the wide-media native ad layout, rooted at a Google
 * Mobile Ads NativeAdView. inflate inflates that layout, can attach it, and then hands the root to
 * bind, which looks up six required children below the root in order and builds the binding only
 * if all of them are found. The first child not found ends the search with a NullPointerException
 * naming its resource, and later children are not checked. Unlike the narrow-media binding, no
 * rating bar or guidelines are required.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.google.android.material.button.MaterialButton;
import com.dormezo.syncmeapp.R;

public final class AfterCallNativeAdWideMediaBinding implements ViewBinding {
  /**
   * Same object as nativeAdView, exposed through getRoot.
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

  private AfterCallNativeAdWideMediaBinding(@NonNull NativeAdView root,
      @NonNull NativeAdView nativeAdView, @NonNull TextView adAttributionView,
      @NonNull TextView bodyTextView, @NonNull MaterialButton callToActionButton,
      @NonNull TextView headlineTextView, @NonNull ImageView iconImageView,
      @NonNull MediaView mediaView) {
    this.root = root;
    this.nativeAdView = nativeAdView;
    this.adAttributionView = adAttributionView;
    this.bodyTextView = bodyTextView;
    this.callToActionButton = callToActionButton;
    this.headlineTextView = headlineTextView;
    this.iconImageView = iconImageView;
    this.mediaView = mediaView;
  }

  @Override
  @NonNull
  public NativeAdView getRoot() {
    return root;
  }

  @NonNull
  public static AfterCallNativeAdWideMediaBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root gets no parent layout params and stays detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AfterCallNativeAdWideMediaBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the inflater from attaching, so the returned view is the layout root and
    // a given parent only supplies layout params; attachToParent true needs a non-null parent for
    // the addView below.
    View root = inflater.inflate(R.layout.activity_after_call__native_ad_with_wide_media, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AfterCallNativeAdWideMediaBinding bind(@NonNull View rootView) {
    // A missing child breaks out with its id so the error can name it.
    int id;
    missingId: {
      // Throws ClassCastException at once if the root is not a NativeAdView, before any child is
      // looked up.
      NativeAdView nativeAdView = (NativeAdView) rootView;

      // Setting id before every lookup makes the value left after a break the id of the missing
      // child.
      id = R.id.activity_after_call__native_ad__adAttribution;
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

      return new AfterCallNativeAdWideMediaBinding((NativeAdView) rootView, nativeAdView,
          adAttributionView, bodyTextView, callToActionButton, headlineTextView, iconImageView,
          mediaView);
    }
    // For example, with every child present except the media view, id still holds the media view's
    // id and the message ends with package:id/activity_after_call__native_ad__mediaView.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

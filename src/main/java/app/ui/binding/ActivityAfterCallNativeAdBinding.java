/*
 * Gives typed, non-null access to the views of a native ad layout. inflate loads the layout and
 * hands its root to bind. bind casts the root to a NativeAdView, looks up seven required children
 * by id in a fixed order, and passes them to the private constructor, which only stores them.
 * Since construction goes only through bind, every public field is set once and is never null in
 * an instance. A missing child makes bind throw a NullPointerException naming the first absent id,
 * rather than return a partly filled binding.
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

import com.google.android.gms.ads.nativead.NativeAdView;
import com.google.android.material.button.MaterialButton;
import com.dormezo.syncmeapp.R;

public final class ActivityAfterCallNativeAdBinding implements ViewBinding {
  @NonNull
  private final NativeAdView rootView;

  /**
   * Refers to the same object as rootView, because the layout's root is itself the NativeAdView,
   * so getRoot and this field return one view.
   */
  @NonNull
  public final NativeAdView nativeAdView;

  @NonNull
  public final TextView adAttributionTextView;

  @NonNull
  public final TextView bodyTextView;

  @NonNull
  public final MaterialButton callToActionButton;

  @NonNull
  public final TextView headlineTextView;

  @NonNull
  public final ImageView iconImageView;

  @NonNull
  public final RatingBar ratingBar;

  /**
   * Looked up like the visible views, so the layout must keep this guideline or bind fails, even
   * though it only positions other views.
   */
  @NonNull
  public final Guideline rightGuideline;

  private ActivityAfterCallNativeAdBinding(@NonNull NativeAdView rootView,
      @NonNull NativeAdView nativeAdView, @NonNull TextView adAttributionTextView,
      @NonNull TextView bodyTextView, @NonNull MaterialButton callToActionButton,
      @NonNull TextView headlineTextView, @NonNull ImageView iconImageView,
      @NonNull RatingBar ratingBar, @NonNull Guideline rightGuideline) {
    this.rootView = rootView;
    this.nativeAdView = nativeAdView;
    this.adAttributionTextView = adAttributionTextView;
    this.bodyTextView = bodyTextView;
    this.callToActionButton = callToActionButton;
    this.headlineTextView = headlineTextView;
    this.iconImageView = iconImageView;
    this.ratingBar = ratingBar;
    this.rightGuideline = rightGuideline;
  }

  @Override
  @NonNull
  public NativeAdView getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityAfterCallNativeAdBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityAfterCallNativeAdBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false lets parent supply layout params without attaching the
    // view. Attaching happens below only when attachToParent is true, and bind always receives the
    // layout's own root rather than the parent.
    View root = inflater.inflate(R.layout.activity_after_call__native_ad_without_media__primary_template, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityAfterCallNativeAdBinding bind(@NonNull View rootView) {
    // The cast runs before any lookup, so a root that is not a NativeAdView fails with
    // ClassCastException before any id is checked.
    NativeAdView nativeAdView = (NativeAdView) rootView;

    int id;
    // Each lookup first stores its id in id, and a null result breaks out of this block with that
    // value still held, skipping the return and reaching the throw. For example, if the headline
    // and icon views are both absent, the headline check runs first, so the message names the
    // headline id.
    missingId: {
      id = R.id.activity_after_call__native_ad__adAttribution;
      TextView adAttributionTextView = ViewBindings.findChildViewById(rootView, id);
      if (adAttributionTextView == null) {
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

      id = R.id.activity_after_call__native_ad__ratingBar;
      RatingBar ratingBar = ViewBindings.findChildViewById(rootView, id);
      if (ratingBar == null) {
        break missingId;
      }

      id = R.id.rightGuideline;
      Guideline rightGuideline = ViewBindings.findChildViewById(rootView, id);
      if (rightGuideline == null) {
        break missingId;
      }

      // Reached only when all seven lookups succeeded; rootView is passed twice, as the root and
      // as nativeAdView.
      return new ActivityAfterCallNativeAdBinding((NativeAdView) rootView, nativeAdView,
          adAttributionTextView, bodyTextView, callToActionButton, headlineTextView, iconImageView,
          ratingBar, rightGuideline);
    }
    // Reached only when a required child view was not found
    String missingId = rootView.getResources().getResourceName(id);
    // getResourceName turns the numeric id into its readable resource name for the message.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

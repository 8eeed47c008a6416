/*
 * Binds the views of a native ad layout that has no media area and shows an icon, headline, body,
 * rating bar and call-to-action button instead. inflate builds the layout and passes its root to
 * bind, and bind can also be called on a view built elsewhere. bind looks up seven children by id
 * in a fixed order and throws on the first missing one, so a binding never holds a null field. The
 * root itself must be a NativeAdView and is stored both as root and as nativeAdView.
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

public final class AfterCallNativeAdBinding implements ViewBinding {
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
  public final RatingBar ratingBar;

  @NonNull
  public final Guideline rightGuideline;

  private AfterCallNativeAdBinding(@NonNull NativeAdView rootView,
      @NonNull NativeAdView nativeAdView,
      @NonNull TextView adAttribution, @NonNull TextView bodyTextView,
      @NonNull MaterialButton callToActionButton, @NonNull TextView headlineTextView,
      @NonNull ImageView iconImageView, @NonNull RatingBar ratingBar,
      @NonNull Guideline rightGuideline) {
    this.root = rootView;
    this.nativeAdView = nativeAdView;
    this.adAttribution = adAttribution;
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
    return root;
  }

  /**
   * Builds the view without a parent, so it is neither attached nor given a container's layout
   * params.
   */
  @NonNull
  public static AfterCallNativeAdBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AfterCallNativeAdBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false and adding the view afterwards means the value passed to
    // bind is the layout root in both cases. parent must be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.activity_after_call__native_ad_without_media, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AfterCallNativeAdBinding bind(@NonNull View rootView) {
    // On a missing child view, id holds the id that was not found.
    int id;
    missingId: {
      // Cast before any lookup, so a root of another type fails with ClassCastException before any
      // child id is checked.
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

      // The rating bar is required: a layout lacking this id makes bind throw with this name, even
      // if every other child is present.
      id = R.id.activity_after_call__native_ad__ratingBar;
      RatingBar ratingBar = ViewBindings.findChildViewById(rootView, id);
      if (ratingBar == null) {
        break missingId;
      }

      // Only a right guideline is bound here, whereas the wide-media binding also requires a left
      // one.
      id = R.id.rightGuideline;
      Guideline rightGuideline = ViewBindings.findChildViewById(rootView, id);
      if (rightGuideline == null) {
        break missingId;
      }

      // The same cast reference is passed as both root and nativeAdView.
      return new AfterCallNativeAdBinding(nativeAdView, nativeAdView,
          adAttribution, bodyTextView, callToActionButton, headlineTextView, iconImageView,
          ratingBar, rightGuideline);
    }
    // Reached only after a break, with id still naming the view that was not found.
    // getResourceName turns it into its package:type/name form for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

/*
 * Exposes the parts of a native ad card: headline, body, attribution text, icon, media view,
 * call-to-action button, a layout Barrier and the ad container view, all under a MaterialCardView
 * root. inflate produces the card and bind resolves all eight children in a fixed order, throwing
 * with the name of the first one not found. The NativeAdView is a child of the card, not the root,
 * so code that needs the ad container reads nativeAdView, while getRoot returns the card around
 * it.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.Barrier;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.dormezo.syncmeapp.R;

/**
 * A binding class for the following layout files:
 * <ul>
 * <li>res/layout/fragment_dialog_scrape_friends__native_ad.xml
 * </ul>
 */
public final class NativeAdBinding implements ViewBinding {
  @NonNull
  private final MaterialCardView rootView;

  /**
   * A Barrier is a constraint helper rather than visible content, yet it is still required here,
   * so a layout without it fails bind.
   */
  @NonNull
  public final Barrier barrier;

  @NonNull
  public final AppCompatTextView adAttributionTextView;

  @NonNull
  public final AppCompatTextView bodyTextView;

  @NonNull
  public final MaterialButton callToActionButton;

  @NonNull
  public final AppCompatTextView headlineTextView;

  @NonNull
  public final AppCompatImageView iconImageView;

  /**
   * MediaView and NativeAdView come from the Google Mobile Ads library, so this binding depends on
   * that library at compile time.
   */
  @NonNull
  public final MediaView mediaView;

  @NonNull
  public final NativeAdView nativeAdView;

  private NativeAdBinding(@NonNull MaterialCardView rootView, @NonNull Barrier barrier,
      @NonNull AppCompatTextView adAttributionTextView,
      @NonNull AppCompatTextView bodyTextView, @NonNull MaterialButton callToActionButton,
      @NonNull AppCompatTextView headlineTextView, @NonNull AppCompatImageView iconImageView,
      @NonNull MediaView mediaView, @NonNull NativeAdView nativeAdView) {
    this.rootView = rootView;
    this.barrier = barrier;
    this.adAttributionTextView = adAttributionTextView;
    this.bodyTextView = bodyTextView;
    this.callToActionButton = callToActionButton;
    this.headlineTextView = headlineTextView;
    this.iconImageView = iconImageView;
    this.mediaView = mediaView;
    this.nativeAdView = nativeAdView;
  }

  @Override
  @NonNull
  public MaterialCardView getRoot() {
    return rootView;
  }

  @NonNull
  public static NativeAdBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach false and a manual addView keeps layout params from the parent; when
    // attachToParent is true, parent must be non-null.
    View root = inflater.inflate(R.layout.fragment_dialog_scrape_friends__native_ad, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NativeAdBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Lookups follow field order, barrier first, and each overwrites id, so a card lacking both
      // the media view and the ad container is reported as missing the media view ID.
      id = R.id.barrier;
      Barrier barrier = ViewBindings.findChildViewById(rootView, id);
      if (barrier == null) {
        break missingId;
      }

      id = R.id.fragment_dialog_scrape_friends__native_ad__adAttribution;
      AppCompatTextView adAttributionTextView = ViewBindings.findChildViewById(rootView, id);
      if (adAttributionTextView == null) {
        break missingId;
      }

      id = R.id.fragment_dialog_scrape_friends__native_ad__bodyView;
      AppCompatTextView bodyTextView = ViewBindings.findChildViewById(rootView, id);
      if (bodyTextView == null) {
        break missingId;
      }

      id = R.id.fragment_dialog_scrape_friends__native_ad__callToActionButton;
      MaterialButton callToActionButton = ViewBindings.findChildViewById(rootView, id);
      if (callToActionButton == null) {
        break missingId;
      }

      id = R.id.fragment_dialog_scrape_friends__native_ad__headlineTextView;
      AppCompatTextView headlineTextView = ViewBindings.findChildViewById(rootView, id);
      if (headlineTextView == null) {
        break missingId;
      }

      id = R.id.fragment_dialog_scrape_friends__native_ad__iconImageView;
      AppCompatImageView iconImageView = ViewBindings.findChildViewById(rootView, id);
      if (iconImageView == null) {
        break missingId;
      }

      id = R.id.fragment_dialog_scrape_friends__native_ad__mediaView;
      MediaView mediaView = ViewBindings.findChildViewById(rootView, id);
      if (mediaView == null) {
        break missingId;
      }

      // ViewBindings.findChildViewById searches the root's children and their descendants but not
      // the root itself, so the ad view must sit inside the card rather than be the layout's root.
      id = R.id.nativeAdView;
      NativeAdView nativeAdView = ViewBindings.findChildViewById(rootView, id);
      if (nativeAdView == null) {
        break missingId;
      }

      // The root must be a MaterialCardView for this cast, or ClassCastException is thrown after
      // all eight lookups pass.
      return new NativeAdBinding((MaterialCardView) rootView, barrier, adAttributionTextView,
          bodyTextView, callToActionButton, headlineTextView, iconImageView, mediaView,
          nativeAdView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

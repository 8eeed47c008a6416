/*
 * Wraps a card layout for a native ad. The root MaterialCardView contains a NativeAdView, the
 * headline, icon, media, call-to-action and attribution views, and a constraint Barrier. inflate,
 * offered only in its three-argument form, loads R.layout.fragment_sync__native_ad and calls bind.
 * bind looks up seven ids in order and builds the binding only when all of them are present. Field
 * names keep the layout's id segments while bind's locals use another casing; both refer to the
 * same views.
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

public final class FragmentSyncNativeAdBinding implements ViewBinding {
  @NonNull
  private final MaterialCardView rootView;

  /**
   * A ConstraintLayout helper with no content of its own. It is still a required id, so removing
   * it from the layout makes bind throw.
   */
  @NonNull
  public final Barrier barrier;

  @NonNull
  public final AppCompatTextView fragmentSync_nativeAd_nativeAd_adAttribution;

  @NonNull
  public final MaterialButton fragmentSync_nativeAd_nativeAd_callToActionButton;

  @NonNull
  public final AppCompatTextView fragmentSync_nativeAd_nativeAd_headlineTextView;

  @NonNull
  public final AppCompatImageView fragmentSync_nativeAd_nativeAd_iconImageView;

  @NonNull
  public final MediaView fragmentSync_nativeAd_nativeAd_mediaView;

  /**
   * Found by id like the other children, so it is a distinct view from the MaterialCardView root.
   */
  @NonNull
  public final NativeAdView nativeAdView;

  private FragmentSyncNativeAdBinding(@NonNull MaterialCardView rootView, @NonNull Barrier barrier,
      @NonNull AppCompatTextView fragmentSync_nativeAd_nativeAd_adAttribution,
      @NonNull MaterialButton fragmentSync_nativeAd_nativeAd_callToActionButton,
      @NonNull AppCompatTextView fragmentSync_nativeAd_nativeAd_headlineTextView,
      @NonNull AppCompatImageView fragmentSync_nativeAd_nativeAd_iconImageView,
      @NonNull MediaView fragmentSync_nativeAd_nativeAd_mediaView,
      @NonNull NativeAdView nativeAdView) {
    this.rootView = rootView;
    this.barrier = barrier;
    this.fragmentSync_nativeAd_nativeAd_adAttribution = fragmentSync_nativeAd_nativeAd_adAttribution;
    this.fragmentSync_nativeAd_nativeAd_callToActionButton = fragmentSync_nativeAd_nativeAd_callToActionButton;
    this.fragmentSync_nativeAd_nativeAd_headlineTextView = fragmentSync_nativeAd_nativeAd_headlineTextView;
    this.fragmentSync_nativeAd_nativeAd_iconImageView = fragmentSync_nativeAd_nativeAd_iconImageView;
    this.fragmentSync_nativeAd_nativeAd_mediaView = fragmentSync_nativeAd_nativeAd_mediaView;
    this.nativeAdView = nativeAdView;
  }

  @NonNull
  @Override
  public MaterialCardView getRoot() {
    return rootView;
  }

  /**
   * No one-argument overload exists, so callers must pass parent and attachToParent explicitly.
   */
  @NonNull
  public static FragmentSyncNativeAdBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is used only for layout params. attachToParent true needs a non-null parent, because
    // addView is then called on it.
    View root = inflater.inflate(R.layout.fragment_sync__native_ad, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentSyncNativeAdBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Barrier is checked first, so in a layout missing both it and the ad views, the message
      // names barrier.
      id = R.id.barrier;
      Barrier barrier = ViewBindings.findChildViewById(rootView, id);
      if (barrier == null) {
        break missingId;
      }

      id = R.id.fragment_sync__native_ad__native_ad__adAttribution;
      // The locals differ from the fields in casing. The constructor matches them by argument
      // position, not by name, so any reordering must be mirrored in the constructor call.
      AppCompatTextView fragmentSyncNativeAdNative_ad_AdAttribution = ViewBindings.findChildViewById(rootView, id);
      if (fragmentSyncNativeAdNative_ad_AdAttribution == null) {
        break missingId;
      }

      id = R.id.fragment_sync__native_ad__native_ad__callToActionButton;
      MaterialButton fragmentSyncNativeAdNative_ad_CallToActionButton = ViewBindings.findChildViewById(rootView, id);
      if (fragmentSyncNativeAdNative_ad_CallToActionButton == null) {
        break missingId;
      }

      id = R.id.fragment_sync__native_ad__native_ad__headlineTextView;
      AppCompatTextView fragmentSyncNativeAdNative_ad_HeadlineTextView = ViewBindings.findChildViewById(rootView, id);
      if (fragmentSyncNativeAdNative_ad_HeadlineTextView == null) {
        break missingId;
      }

      id = R.id.fragment_sync__native_ad__native_ad__iconImageView;
      AppCompatImageView fragmentSyncNativeAdNative_ad_IconImageView = ViewBindings.findChildViewById(rootView, id);
      if (fragmentSyncNativeAdNative_ad_IconImageView == null) {
        break missingId;
      }

      id = R.id.fragment_sync__native_ad__native_ad__mediaView;
      MediaView fragmentSyncNativeAdNative_ad_MediaView = ViewBindings.findChildViewById(rootView, id);
      if (fragmentSyncNativeAdNative_ad_MediaView == null) {
        break missingId;
      }

      // Looked up last of the seven, so its absence is reported only when every other id resolved.
      id = R.id.nativeAdView;
      NativeAdView nativeAdView = ViewBindings.findChildViewById(rootView, id);
      if (nativeAdView == null) {
        break missingId;
      }

      // The cast to MaterialCardView happens after all seven lookups. A wrongly typed root
      // therefore throws ClassCastException only when every child was found.
      return new FragmentSyncNativeAdBinding((MaterialCardView) rootView, barrier,
          fragmentSyncNativeAdNative_ad_AdAttribution, fragmentSyncNativeAdNative_ad_CallToActionButton,
          fragmentSyncNativeAdNative_ad_HeadlineTextView, fragmentSyncNativeAdNative_ad_IconImageView,
          fragmentSyncNativeAdNative_ad_MediaView, nativeAdView);
    }
    // Example: if only the media view is absent, lookups stop at its id, and that resource name
    // ends the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

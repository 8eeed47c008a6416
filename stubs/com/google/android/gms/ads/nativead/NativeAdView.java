// Stand-in for play-services-ads' newer NativeAdView (not in the served 19.0.1): holds the asset views.
package com.google.android.gms.ads.nativead;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;

public class NativeAdView extends FrameLayout {
    @Nullable private View headlineView;
    @Nullable private View bodyView;
    @Nullable private View callToActionView;
    @Nullable private View iconView;
    @Nullable private View starRatingView;
    @Nullable private View advertiserView;
    @Nullable private View storeView;
    @Nullable private View priceView;
    @Nullable private MediaView mediaView;
    @Nullable private NativeAd nativeAd;

    public NativeAdView(Context context) {
        super(context);
    }

    public NativeAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NativeAdView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Nullable public View getHeadlineView() { return headlineView; }
    public void setHeadlineView(@Nullable View view) { headlineView = view; }

    @Nullable public View getBodyView() { return bodyView; }
    public void setBodyView(@Nullable View view) { bodyView = view; }

    @Nullable public View getCallToActionView() { return callToActionView; }
    public void setCallToActionView(@Nullable View view) { callToActionView = view; }

    @Nullable public View getIconView() { return iconView; }
    public void setIconView(@Nullable View view) { iconView = view; }

    @Nullable public View getStarRatingView() { return starRatingView; }
    public void setStarRatingView(@Nullable View view) { starRatingView = view; }

    @Nullable public View getAdvertiserView() { return advertiserView; }
    public void setAdvertiserView(@Nullable View view) { advertiserView = view; }

    @Nullable public View getStoreView() { return storeView; }
    public void setStoreView(@Nullable View view) { storeView = view; }

    @Nullable public View getPriceView() { return priceView; }
    public void setPriceView(@Nullable View view) { priceView = view; }

    @Nullable public MediaView getMediaView() { return mediaView; }
    public void setMediaView(@Nullable MediaView view) { mediaView = view; }

    @Nullable public NativeAd getNativeAd() { return nativeAd; }
    /**
     * Only stores the ad; the SDK's NativeAdView registers it with the asset views for click and
     * impression tracking, which nothing here does.
     */
    public void setNativeAd(@Nullable NativeAd ad) { nativeAd = ad; }

    public void destroy() {
        // Drops the stored ad reference and nothing else; the asset views set above stay as they
        // are.
        nativeAd = null;
    }
}

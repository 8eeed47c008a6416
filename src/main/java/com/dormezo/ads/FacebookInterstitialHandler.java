/*
 * Facebook counterpart of the AdMob interstitial handler for the search and main screens.
 * preloadInterstitial maps the screen to a placement id and starts loading a new InterstitialAd
 * without attaching any listener. showInterstitial shows the ad if it is loaded; otherwise it sets
 * a listener that shows it when a new load completes. Both calls share the one ad field, so a
 * preload for a mapped screen must happen before show.
 */
package com.dormezo.ads;

import com.facebook.ads.AbstractAdListener;
import com.facebook.ads.Ad;
import com.facebook.ads.InterstitialAd;
import com.dormezo.syncmeapp.App;

public class FacebookInterstitialHandler extends InterstitialHandler {

    /**
     * Replaced on each preload whose screen has a placement id.
     */
    private InterstitialAd mInterstitialAd;

    @Override
    public void preloadInterstitial(AdsManager.Screen screen, AdsManager.IAdListener adListener) {
        String placementId = Screen.getPlacementIdForScreen(screen);
        // An unmapped screen keeps whatever ad the field already held.
        if (placementId != null) {
            mInterstitialAd = new InterstitialAd(App.instance, placementId);
            mInterstitialAd.loadAd();
        }
    }

    @Override
    public void showInterstitial(AdsManager.Screen screen) {
        if (mInterstitialAd.isAdLoaded()) {
            mInterstitialAd.show();
        } else {
            // Not loaded yet: load it and show it as soon as it arrives
            mInterstitialAd.setAdListener(new AbstractAdListener() {
                @Override
                public void onAdLoaded(Ad abstractAd) {
                    super.onAdLoaded(abstractAd);
                    mInterstitialAd.show();
                }
            });

            mInterstitialAd.loadAd();
        }

    }

    public enum Screen {
        SEARCH(AdsManager.Screen.SEARCH, "YOUR_FACEBOOK_PLACEMENT_ID_SEARCH"),
        MAIN(AdsManager.Screen.MAIN, "YOUR_FACEBOOK_PLACEMENT_ID_MAIN");

        private AdsManager.Screen mScreen;
        private String mPlacementId;

        Screen(AdsManager.Screen screen, String placementId) {
            this.mScreen = screen;
            this.mPlacementId = placementId;
        }

        /**
         * Returns the first matching placement id, or null when the screen has none.
         */
        public static String getPlacementIdForScreen(AdsManager.Screen screen) {
            for (Screen enumValue : values()) {
                if (enumValue.mScreen == screen) {
                    return enumValue.mPlacementId;
                }
            }
            return null;
        }
    }
}

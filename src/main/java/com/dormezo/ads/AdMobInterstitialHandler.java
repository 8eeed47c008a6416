/*
 * Loads and shows full-screen AdMob interstitials for the search and main screens.
 * preloadInterstitial looks up the screen's unit id in the nested enum, builds a new
 * InterstitialAd, forwards its load event to the caller's listener and starts a request.
 * showInterstitial either shows that ad or attaches a listener that shows it once a fresh load
 * finishes. Both calls share the one ad field, so a preload for a mapped screen has to come first.
 */
package com.dormezo.ads;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.dormezo.syncmeapp.App;

import me.sync.callerid.R;

public class AdMobInterstitialHandler extends InterstitialHandler {

	/**
	 * Replaced on each preload whose screen maps to a unit id; left as it was when the lookup
	 * returns null.
	 */
	private InterstitialAd mInterstitialAd;

	@Override
	public void preloadInterstitial(AdsManager.Screen screen, final AdsManager.IAdListener adListener) {
		final String adUnitId = Screen.getUnitIdForScreen(screen);
		// A screen without an AdMob entry gets no new ad object and no request.
		if (adUnitId != null) {
			mInterstitialAd = new InterstitialAd(App.instance);
			mInterstitialAd.setAdUnitId(adUnitId);
			mInterstitialAd.setAdListener(new AdListener() {
				@Override
				public void onAdLoaded() {
					super.onAdLoaded();
					// Only the load event is passed on, and adListener may be null, as
					// AdsManager.showInterstitial passes null when it preloads on demand.
					if (adListener != null) {
						adListener.onAdLoaded();
					}
				}
			});

			AdRequest adRequest = new AdRequest.Builder().build();
			mInterstitialAd.loadAd(adRequest);
		}
	}

	@Override
	public void showInterstitial(AdsManager.Screen screen) {
        if (mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        } else {
            // Not loaded yet: load it and show it as soon as it arrives
            mInterstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    mInterstitialAd.show();
                }
            });

            AdRequest adRequest = new AdRequest.Builder().build();
            mInterstitialAd.loadAd(adRequest);
        }

	}

	/**
	 * Unit ids are read from resources when the enum is first used, so App.instance
	 * must already be set.
	 */
	public enum Screen {
		SEARCH(AdsManager.Screen.SEARCH, App.instance.getResources().getString(R.string.ad_mob_search_screen)),
		MAIN(AdsManager.Screen.MAIN, App.instance.getResources().getString(R.string.ad_mob_main_screen));

		private AdsManager.Screen mScreen;
		private String mAdViewUnitId;

		Screen(AdsManager.Screen screen, String adViewUnitId) {
			this.mScreen = screen;
			this.mAdViewUnitId = adViewUnitId;
		}

		/**
		 * Linear search over the constants; returns null for a screen that has none.
		 */
		public static String getUnitIdForScreen(AdsManager.Screen screen) {
			for (Screen enumValue : values()) {
				if (enumValue.mScreen == screen) {
					return enumValue.mAdViewUnitId;
				}
			}
			return null;
		}
	}
}

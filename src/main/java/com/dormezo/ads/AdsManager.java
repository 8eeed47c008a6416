/*
 * Singleton that decides whether interstitials appear and routes each screen to a
 * platform-specific handler. For a screen, a fresh strategy instance is created by reflection. It
 * supplies both the show decision and a platform id, which the Platform enum turns into a handler
 * class. preloadInterstitial creates that handler and stores it in a per-screen map.
 * showInterstitial, resume and pause look it up there, and showInterstitial preloads on demand
 * when nothing is stored yet.
 */
package com.dormezo.ads;

import android.app.Activity;

import com.dormezo.utils.analytics.AnalyticsTracker;
import com.dormezo.ads.screens.IScreenStrategy;
import com.dormezo.ads.screens.MainScreenAdsStrategy;
import com.dormezo.ads.screens.SearchScreenAdsStrategy;
import com.dormezo.in_app_billing.PremiumFeatures;
import com.dormezo.syncmeapp.App;
import com.dormezo.syncmecore.log.ErrorLogger;
import com.dormezo.utils.PhoneUtil;

import java.util.concurrent.ConcurrentHashMap;

public class AdsManager {

	public interface IAdListener {
		public void onAdLoaded();
		public void onAdLoadError();
	}

	public enum Screen {
		SEARCH(SearchScreenAdsStrategy.class),
		MAIN(MainScreenAdsStrategy.class);

		private Class<? extends IScreenStrategy> mStrategyClass;

		Screen(Class<? extends IScreenStrategy> strategyClass) {
			mStrategyClass = strategyClass;
		}

		public Class<? extends IScreenStrategy> getStrategyClass() {
			return mStrategyClass;
		}
	}

	public enum Platform {
		ADMOB(1, AdMobInterstitialHandler.class),
		FACEBOOK(2, FacebookInterstitialHandler.class);

		private int mPlatformId;
		private Class<? extends InterstitialHandler> mHandlerClass;

		Platform(int platformId, Class<? extends InterstitialHandler> handlerClass) {
			mPlatformId = platformId;
			mHandlerClass = handlerClass;
		}

		public static Class<? extends InterstitialHandler> getHandlerClassByPlatformId(int platformId) {
			for (Platform enumValue : values()) {
				if (enumValue.mPlatformId == platformId) {
					return enumValue.mHandlerClass;
				}
			}
			// An unknown platform id falls back to AdMob, so this lookup never returns null.
			return ADMOB.mHandlerClass;
		}
	}

	public final static AdsManager INSTANCE = new AdsManager();

	/**
	 * Holds at most one handler per screen; each preload replaces the previous entry.
	 */
	private ConcurrentHashMap<Screen, InterstitialHandler> mInterstitialHandlerMap = new ConcurrentHashMap<>();

	private AdsManager() {}

	/**
	 * Returns false when the user has the no-ads feature, when there is no connection, or when the
	 * strategy declines. Any exception, including a failure to instantiate the strategy, is logged
	 * and also yields false.
	 */
	public boolean isShowAd(Screen screen) {
        try {
            return !PremiumFeatures.INSTANCE.isNoAds() &&
                    PhoneUtil.isInternetOn(App.instance) &&
                    screen.getStrategyClass().newInstance().isShowAd();
        } catch (Exception e) {
            ErrorLogger.logError(e);
        }
        return false;
	}

	public void preloadInterstitial(Screen screen, IAdListener adListener) {

        try {
            int platformId = screen.getStrategyClass().newInstance().getPlatform();
            Class<? extends InterstitialHandler> handlerClass = Platform.getHandlerClassByPlatformId(platformId);

            // newInstance needs a public no-argument constructor on the handler class.
            InterstitialHandler interstitialHandler = handlerClass.newInstance();

            // The handler is stored before its load starts, so a later show finds it while loading
            // is still pending.
            mInterstitialHandlerMap.put(screen, interstitialHandler);

            interstitialHandler.preloadInterstitial(screen, adListener);
        } catch (Exception e) {
            // A failure before the put leaves this screen's map entry unchanged.
            ErrorLogger.logError(e);
        }
	}

	public void showInterstitial(Screen screen) {
		AnalyticsTracker.track(AnalyticsTracker.CacheKey.SHOW_INTERSTITIAL);

        if (mInterstitialHandlerMap.containsKey(screen)) {
            mInterstitialHandlerMap.get(screen).showInterstitial(screen);
        } else {
            // The load started here has normally not finished yet, so the handler's
            // showInterstitial takes its not-loaded branch and shows the ad when it arrives.
            preloadInterstitial(screen, null);
            if (mInterstitialHandlerMap.containsKey(screen)) // Checking if preloading was successful
                mInterstitialHandlerMap.get(screen).showInterstitial(screen);
        }
	}

	/**
	 * Both lifecycle calls do nothing for a screen with no stored handler.
	 */
	public void resume(Screen screen, Activity activity) {
        if (mInterstitialHandlerMap.containsKey(screen)) {
            mInterstitialHandlerMap.get(screen).onResume(activity);
        }
	}

	public void pause(Screen screen) {
        if (mInterstitialHandlerMap.containsKey(screen)) {
            mInterstitialHandlerMap.get(screen).onPause();
        }
	}
}

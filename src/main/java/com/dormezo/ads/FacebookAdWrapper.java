/*
 * Facebook Audience Network banner for after-call screens, built on AdViewWrapper. prepareAdView
 * creates the view through the overridable createAdView, attaches a listener that feeds load
 * success or error into the base-class callbacks, and starts loading. addViewToContainer then puts
 * that same view into the stored container, and destroy releases it.
 */
package com.dormezo.ads;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.dormezo.caller_id.ICEContact;
import com.dormezo.syncmeapp.App;

public class FacebookAdWrapper extends AdViewWrapper {

	private enum Screen {
		AFTER_CALL(AfterCallAdManager.Screen.AFTER_CALL, "YOUR_FACEBOOK_PLACEMENT_ID_AFTER_CALL_50"),
		MISSED_CALL(AfterCallAdManager.Screen.MISSED_CALL, "YOUR_FACEBOOK_PLACEMENT_ID_MISSED_CALL_50");

		private String mUnitId;
		private AfterCallAdManager.Screen mScreen;

		Screen(AfterCallAdManager.Screen screen, String unitId) {
			mUnitId = unitId;
			mScreen = screen;
		}

		public static String getUnitIdForScreen(AfterCallAdManager.Screen screen) {
			for (Screen enumValue : values()) {
				if (enumValue.mScreen == screen) {
					return enumValue.mUnitId;
				}
			}
			return null;
		}
	}
	
	/**
	 * Null until prepareAdView runs and again after destroy; it is protected so subclasses can
	 * work with it.
	 */
	protected AdView mAdView;

	public FacebookAdWrapper(AfterCallAdManager.Screen screen) {
		super(screen);
	}

	@Override
	public void prepareAdView(ICEContact contact) {
		mAdView = createAdView();
		mAdView.setAdListener(new AdListener() {
			@Override
			public void onError(Ad ad, AdError adError) {
				onAdFailed();
			}

			@Override
			public void onAdLoaded(Ad ad) {
				// Qualified with the outer class because the listener's own onAdLoaded(Ad) would
				// otherwise hide the no-argument base method by name.
				FacebookAdWrapper.this.onAdLoaded();
			}

			@Override
			public void onAdClicked(Ad ad) { }
		});
		mAdView.loadAd();
	}

	/**
	 * Subclasses override this to change the banner size; here it is a banner of height 50.
	 */
	protected AdView createAdView() {
		return new AdView(App.instance, Screen.getUnitIdForScreen(mScreen), AdSize.BANNER_HEIGHT_50);
	}

	@Override
	protected void addViewToContainer() {
		// Adds the view made in prepareAdView, so that call must come first.
		mContainer.addView(mAdView);
	}

	@Override
	public void resume() {

	}

	@Override
	public void pause() {

	}

	@Override
	public void destroy() {
		// The null check makes a second destroy do nothing, and clearing the field drops the
		// reference to the view.
		if (mAdView != null) {
			mAdView.destroy();
			mAdView = null;
		}
	}
}

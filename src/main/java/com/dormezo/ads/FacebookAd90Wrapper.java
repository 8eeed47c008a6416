/*
 * Variant of the Facebook after-call banner that changes only how the view is built. It reuses the
 * parent's loading, listener and lifecycle code, but creates a banner of height 90 with its own
 * per-screen placement ids.
 */
package com.dormezo.ads;

import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.dormezo.syncmeapp.App;

public class FacebookAd90Wrapper extends FacebookAdWrapper {

	/**
	 * Hides the parent's private Screen enum, so these ids apply only to the 90-high banner.
	 */
	private enum Screen {
		AFTER_CALL(AfterCallAdManager.Screen.AFTER_CALL, "YOUR_FACEBOOK_PLACEMENT_ID_AFTER_CALL_90"),
		MISSED_CALL(AfterCallAdManager.Screen.MISSED_CALL, "YOUR_FACEBOOK_PLACEMENT_ID_MISSED_CALL_90");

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


	public FacebookAd90Wrapper(AfterCallAdManager.Screen screen) {
		super(screen);
	}

	@Override
	protected AdView createAdView() {
		// An after-call screen without an entry here yields a null placement id.
		return new AdView(App.instance, FacebookAd90Wrapper.Screen.getUnitIdForScreen(mScreen), AdSize.BANNER_HEIGHT_90);
	}
}

package com.dormezo.ads;

import android.app.Activity;

/**
 * AdsManager holds one instance per screen. Subclasses load and show the interstitial for one
 * platform.
 */
public abstract class InterstitialHandler {

	public abstract void preloadInterstitial(AdsManager.Screen screen, AdsManager.IAdListener adListener);

	public abstract void showInterstitial(AdsManager.Screen screen);

	//called when the hosting screen resumes; does nothing by default
	public void onResume(Activity activity) { }

	//called when the hosting screen pauses; does nothing by default
	public void onPause() { }
}

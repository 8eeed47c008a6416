/*
 * Base for after-call banner wrappers. Subclasses build and load a platform ad view in
 * prepareAdView and report back through onAdLoaded or onAdFailed, which notify the single
 * registered listener. addAdViewToContainer stores the container before delegating, so a
 * subclass's addViewToContainer can rely on mContainer.
 */
package com.dormezo.ads;

import android.view.ViewGroup;

import com.dormezo.caller_id.ICEContact;
import com.dormezo.utils.analytics.AnalyticsService;

public abstract class AdViewWrapper {

	public interface IAdLoadedListener {
		public void onLoaded();
		public void onError();
	}

	protected ViewGroup mContainer;

	protected AfterCallAdManager.Screen mScreen;
	private IAdLoadedListener mAdLoadedListener;
	/**
	 * Set on the first successful load and never cleared in this class.
	 */
	private boolean mIsAdReady;


	public AdViewWrapper(AfterCallAdManager.Screen screen) {
		mScreen = screen;
	}

	public abstract void prepareAdView(ICEContact contact);

	public abstract void resume();

	public abstract void pause();

	public abstract void destroy();

	protected abstract void addViewToContainer();

	public void addAdViewToContainer(ViewGroup container) {
		mContainer = container;
		addViewToContainer();
	}

	protected void onAdLoaded() {
		mIsAdReady = true;
		if (mAdLoadedListener != null) {
			mAdLoadedListener.onLoaded();
		}
		
		// Analytics are recorded even when no listener is registered.
		AnalyticsService.INSTANCE.trackAfterCallAdShown();
	}

	protected void onAdFailed() {
		if (mAdLoadedListener != null) {
			mAdLoadedListener.onError();
		}
	}

	/**
	 * Only one listener is kept; a new registration replaces the previous one.
	 */
	public void registerAdLoadedListener(IAdLoadedListener listener) {
		mAdLoadedListener = listener;
	}

	public void removeListener() {
		mAdLoadedListener = null;
	}

	public boolean isAdReady() {
		return mIsAdReady;
	}
}

/*
 * Wraps Google Analytics and Firebase Analytics behind one lazily created singleton, plus a static
 * enum-based event shortcut. getInstance builds the object once under the class lock, fetching
 * both library instances and a tracker for the configured property; later calls return that same
 * object whatever context they pass. setScreenName and enableDebugMode act on that shared tracker,
 * while track skips the singleton and forwards to AnalyticsService.
 */
package com.dormezo.utils.analytics;

import android.content.Context;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.dormezo.syncmeapp.App;
import com.dormezo.syncmecore.log.ErrorLogger;

import me.sync.callerid.R;

public class AnalyticsTracker {

	public enum CacheKey {
		MISSED_CALL_SHOWN
	}

	/** Logs the key as a Firebase event named by it in lower case. */
	public static void track(CacheKey key) {
		// Locale.US keeps the lower-casing independent of the device locale, so MISSED_CALL_SHOWN
		// is always sent as missed_call_shown, with an empty parameter map.
		AnalyticsService.INSTANCE.trackFirebaseAndFlurryEvent(key.name().toLowerCase(java.util.Locale.US), new java.util.HashMap<String, String>());
	}

	private static AnalyticsTracker sInstance =null;
	
	private FirebaseAnalytics mFirebaseAnalytics;
	private	GoogleAnalytics mGoogleAnalytics;
	private Tracker mGoogleAnalyticsTracker;
	
	private AnalyticsTracker(){

	}
	
	public synchronized static AnalyticsTracker getInstance(Context context) {
		if (sInstance != null) {
			return sInstance;
		}
		
		// The instance is assigned before its fields are filled, but only this synchronized method
		// reads sInstance, so no caller gets it half built.
		sInstance = new AnalyticsTracker();

        sInstance.mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
        sInstance.mGoogleAnalytics = GoogleAnalytics.getInstance(context);
        // The property id comes from App.sInstance, not from the passed context, so
        // the application instance must already be set.
        sInstance.mGoogleAnalyticsTracker = sInstance.mGoogleAnalytics.newTracker(App.sInstance.getString(R.string.ga_property_id));
        sInstance.mGoogleAnalyticsTracker.enableAdvertisingIdCollection(true);
        return sInstance;
	}

	public Tracker getTracker(){
		return mGoogleAnalyticsTracker;
	}
	
	/**
	 * Tracks a screen view.
	 */
	public void setScreenName(String screenTrackName){
		mGoogleAnalyticsTracker.setScreenName(screenTrackName);
		// The screen name stays set on the tracker, so later hits from it carry the same name
		// until changed.
		mGoogleAnalyticsTracker.send(new HitBuilders.ScreenViewBuilder().build());
	}

	public void enableDebugMode() {
		if(mGoogleAnalyticsTracker!=null){
            ErrorLogger.log("Enabling debug mode in analytics");
			// Dry run is set on the shared GoogleAnalytics instance, so it covers every tracker
			// that instance created.
			mGoogleAnalytics.setDryRun(true);
		}		
	}

	public FirebaseAnalytics getFirebaseTracker() {
		return mFirebaseAnalytics;
	}
}

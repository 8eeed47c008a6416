package com.dormezo.ads.interstitials;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import ads.dto.VdoAdError;
import ads.listeners.ExtendedAdListener;
import ads.rewarded.InterstitialAdManager;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.admanager.AdManagerInterstitialAd;
import app.prefs.AppPreferences;
import app.prefs.RemoteConfigManager;
import app.prefs.SharedPrefsProvider;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import host.Connectivity;
import java.util.Map;
import k5.AdsConfig;
import com.dormezo.ads.interstitials.screens.SearchScreenAdsStrategy;
import com.dormezo.activities.main_activity.MainActivity;
import com.dormezo.in_app_billing.InAppBillingManager;
import host.HostStandIns;
import host.TestSteps;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class InterstitialAdsManagerTest {

    @After
    public void tearDown() {
        // The purchase store is a singleton that outlives each test, so the gift purchase saved in
        // adsRemovedUserGetsNoAdRequest is dropped here to keep it from removing ads in later
        // tests.
        InAppBillingManager.INSTANCE.removeAllPurchases();
    }

    /** A user who removed ads opens the main screen: it works and no interstitial is requested. */
    @Test
    public void adsRemovedUserGetsNoAdRequest() throws Exception {
        HostStandIns.register();
        TestSteps.grantAll();
        AppPreferences.INSTANCE.setRegistered(true);
        // A VALID "gift_no_ads" purchase stamped with the current time is saved before the
        // activity is built, so it is already in place when MainActivity starts.
        InAppBillingManager.PurchasesLocalHandler.INSTANCE.save(RuntimeEnvironment.getApplication(), Collections.singletonList(
                new InAppBillingManager.PurchaseInfo("gift_no_ads", null, null, null, System.currentTimeMillis(), 0,
                        InAppBillingManager.PurchaseInfo.Status.VALID, 0)));
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestSteps.settle();
        assertFalse(main.isFinishing());
        // If the last-shown pref is absent, no interstitial or billing ad was recorded for this
        // start.
        assertFalse(SharedPrefsProvider.INSTANCE.getSharedPrefs(main, false).contains("pref_last_time_show_interstitial_ad_or_in_app_billing_ad"));
    }

    /** Remote config turns the main-screen interstitial on; the ad network has no fill: no ad shows and the tabs still work. */
    @Test
    public void noFillLeavesMainScreenWorking() throws Exception {
        HostStandIns.register();
        TestSteps.grantAll();
        Connectivity.online();
        AppPreferences.INSTANCE.setRegistered(true);
        RemoteConfigManager.INSTANCE.getBooleanValue("main_screen_interstitial_enabled"); // the app's defaults first
        TestSteps.settle();
        // setDefaultsAsync returns a Task, so the new values are not readable at once; the wait on
        // the next line covers that gap. A frequency of 1 means every qualifying visit is
        // eligible.
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(Map.of("main_screen_interstitial_enabled", true,
                "main_screen_interstitial_frequency", 1, "main_screen_interstitial_platform", 1));
        TestSteps.until(AdsConfig::isMainAdsEnabled);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestSteps.settle();
        // Here the pref must exist: with the ad turned on, the main screen went through the ad
        // path even though nothing filled.
        assertTrue(SharedPrefsProvider.INSTANCE.getSharedPrefs(main, false).contains("pref_last_time_show_interstitial_ad_or_in_app_billing_ad"));
        // A null next started activity means no full-screen ad activity was launched over the main
        // screen.
        assertNull(shadowOf(main).getNextStartedActivity());
        // Selecting bottom-navigation item 2 must still swap in the fragment tagged "main_tab_2",
        // which shows the screen stayed usable after the failed ad.
        main.getBinding().bottomNavigationView.setSelectedItemId(2);
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("main_tab_2").isVisible());
    }

    /** Search ads on at frequency 3: of three search-screen visits in a row, one asks for an ad. */
    @Test
    public void searchAdsFollowTheirFrequency() throws Exception {
        HostStandIns.register();
        RemoteConfigManager.INSTANCE.getBooleanValue("search_screen_interstitial_enabled"); // the app's defaults first
        TestSteps.settle();
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(Map.of("search_screen_interstitial_enabled", true,
                "search_screen_interstitial_frequency", 3));
        TestSteps.until(AdsConfig::isSearchAdsEnabled);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        int asked = 0;
        // Each visit uses a new strategy, so one yes in three holds only if the visit count lives
        // outside the strategy instance.
        for (int i = 0; i < 3; i++) if (new SearchScreenAdsStrategy().isNeededToShowAd(activity)) asked++;
        assertEquals(1, asked);
    }

    /** The ad SDK's interstitial opens full screen and the user closes it: its listener hears opened, then dismissed. */
    @Test
    public void sdkInterstitialReportsOpenThenDismiss() {
        List<String> heard = new ArrayList<>();
        // Only opened and dismissed are recorded; the other callbacks stay empty so any extra call
        // leaves no trace in the list.
        ExtendedAdListener listener = new ExtendedAdListener() {
            @Override public void onAdLoaded() {}
            @Override public void onAdFailedToLoad(VdoAdError adError) {}
            @Override public void onAdFailedToShow(VdoAdError adError) {}
            @Override public void onAdOpened() { heard.add("opened"); }
            @Override public void onAdDismissed() { heard.add("dismissed"); }
            @Override public void onAdImpression() {}
        };
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        InterstitialAdManager manager = new InterstitialAdManager.Builder().withActivity(activity)
                .withEnvironment("release").withTagName("main").withListener(listener).build();
        manager.onAdLoaded(new AdManagerInterstitialAd() {
            private FullScreenContentCallback callback;
            @Override public FullScreenContentCallback getFullScreenContentCallback() { return callback; }
            @Override public void setFullScreenContentCallback(FullScreenContentCallback c) { callback = c; }
            @Override public void show(Activity a) {
                callback.onAdShowedFullScreenContent();
                callback.onAdDismissedFullScreenContent();
            }
        });
        // Order matters: the list must be exactly opened then dismissed, with nothing else and no
        // repeats.
        assertEquals(Arrays.asList("opened", "dismissed"), heard);
    }
}

/*
 * Decides whether the search screen shows an ad: it must be enabled, and the saved search counter
 * must be a multiple of the search frequency, with no install-age check.
 */
package com.dormezo.ads.screens;

import k5.AdsConfig;
import com.dormezo.syncmeapp.config.prefs.app.AppConfig;

public class SearchScreenAdsStrategy implements IScreenStrategy {
    @Override
    public boolean isShowAd() {
        return AdsConfig.Screens.isSearchScreenEnabled() && AppConfig.LastSyncPreferences.getSearchScreenCounter() % AdsConfig.Screens.getSearchFrequency() == 0;
    }

    @Override
    public int getPlatform() {
        return AdsConfig.Screens.getSearchPlatform();
    }
}

/*
 * Decides whether the main screen shows an ad and on which platform. The enabled flag, frequency,
 * interval and platform come from AdsConfig, and the view counter comes from the saved sync
 * preferences.
 */
package com.dormezo.ads.screens;

import com.dormezo.syncmeapp.App;
import k5.AdsConfig;
import com.dormezo.syncmeapp.config.prefs.app.AppConfig;
import com.dormezo.syncmecore.utils.AppInstallInfo;
import app.util.DateUtils;

public class MainScreenAdsStrategy implements IScreenStrategy {
    @Override
    public boolean isShowAd() {
        // All three checks must pass. With a frequency of 3, counters 0, 3 and 6 pass, and the
        // time since install must be strictly greater than the interval.
        return AdsConfig.Screens.isMainScreenEnabled()
                && AppConfig.LastSyncPreferences.getMainScreenCounter() % AdsConfig.Screens.getMainFrequency() == 0
                && DateUtils.diffInUnit(AppInstallInfo.getInstallTime(App.context), System.currentTimeMillis(), DateUtils.TimeUnitCompat.MILLISECONDS) > AdsConfig.Screens.getMainIntervalMillis();
    }

    @Override
    public int getPlatform() {
        return AdsConfig.Screens.getMainPlatform();
    }
}

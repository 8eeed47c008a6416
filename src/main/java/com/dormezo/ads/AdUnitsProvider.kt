/*
 * Maps each ad type to the ad unit id that remote config gives for its key, else to the type's
 * default.
 */
package com.dormezo.ads

import app.prefs.RemoteConfig

object AdUnitsProvider {
    private val adUnits = RemoteConfig.instance.admobAdUnits?.let { it.filterNotNull().map { it.jsonKey to it.adUnitId }.toMap() }

    fun provideAdUnit(ad: RemoteConfigAdmobAd.RemoteConfigAdmobAdType): String = adUnits?.get(ad.jsonKeyInRemoteConfig) ?: ad.defaultAdUnit
}

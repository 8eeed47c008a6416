/*
 * Describes one ad entry parsed from remote config, together with the fixed set of ad slots the
 * app requests. Gson fills RemoteConfigAdmobAd from the JSON fields type, id and is_native.
 * AdUnitsProvider matches an entry's jsonKey against a slot's jsonKeyInRemoteConfig and falls back
 * to defaultAdUnit when nothing matches. Each default is read from ConfigKeys on every access
 * rather than stored.
 */
package com.dormezo.ads

import com.google.gson.annotations.SerializedName
import app.config.constants.ConfigKeys

/**
 * The SerializedName strings, not the Kotlin property names, must match the remote JSON. Renaming
 * a property keeps parsing intact, but editing an annotation string stops that field from being
 * read.
 */
data class RemoteConfigAdmobAd(@SerializedName("type")
                               val jsonKey: String,
                               @SerializedName("id")
                               val adUnitId: String,
                               @SerializedName("is_native")
                               val isNative: Boolean) {
    /**
     * Each jsonKeyInRemoteConfig must equal a remote entry's type exactly. A mismatch is not
     * reported; the lookup quietly falls back to the default unit.
     */
    enum class RemoteConfigAdmobAdType(val jsonKeyInRemoteConfig: String) {
        /**
         * The call keys do not follow the enum names; for example, CallEndedBanner1 uses
         * call_ended_2. Copy keys from here rather than deriving them from the names.
         */
        CallStartedPreloadNative1("call_started_1"),
        CallStartedPreloadNative2("call_started_2"),
        CallStartedPreloadBanner1("after_call__call_started__preload_banner_1"),
        CallEndedPreloadNative1("call_ended_1"),
        CallEndedBanner1("call_ended_2"),

        LockScreenBraveTiaPreloadNative1("missed_call_reminder__lock_screen__preload_native_1"),
        LockScreenBraveTiaPreloadNative2("missed_call_reminder__lock_screen__preload_native_2"),
        LockScreenBraveTiaPreloadNative3("missed_call_reminder__lock_screen__preload_native_3"),
        LockScreenBraveTiaPreloadNative4("missed_call_reminder__lock_screen__preload_native_4"),
        LockScreenBraveTiaPreloadBanner1("missed_call_reminder__lock_screen__preload_banner_1"),
        LockScreenBraveTiaBanner1("missed_call_reminder__lock_screen__banner_1"),

        ExactBraveTiaPreloadNative1("missed_call_reminder__exact_reminder__preload_native_1"),
        ExactBraveTiaPreloadNative2("missed_call_reminder__exact_reminder__preload_native_2"),
        ExactBraveTiaPreloadBanner1("missed_call_reminder__exact_reminder__preload_banner_1"),
        ExactBraveTiaBanner1("missed_call_reminder__exact_reminder__banner_1");

        val defaultAdUnit: String
            get() = when (this) {
                CallStartedPreloadNative1 -> ConfigKeys.instance.callStartedPreloadNative1AdUnit
                CallStartedPreloadNative2 -> ConfigKeys.instance.callStartedPreloadNative2AdUnit
                CallEndedPreloadNative1 -> ConfigKeys.instance.callEndedPreloadNative1AdUnit
                CallEndedBanner1 -> ConfigKeys.instance.callEndedBanner1AdUnit
                CallStartedPreloadBanner1 -> ConfigKeys.instance.callStartedPreloadBanner1AdUnit
                LockScreenBraveTiaPreloadNative1 -> ConfigKeys.instance.lockScreenBraveTiaPreloadNative1AdUnit
                LockScreenBraveTiaPreloadNative2 -> ConfigKeys.instance.lockScreenBraveTiaPreloadNative2AdUnit
                LockScreenBraveTiaPreloadNative3 -> ConfigKeys.instance.lockScreenBraveTiaPreloadNative3AdUnit
                LockScreenBraveTiaPreloadNative4 -> ConfigKeys.instance.lockScreenBraveTiaPreloadNative4AdUnit
                LockScreenBraveTiaPreloadBanner1 -> ConfigKeys.instance.lockScreenBraveTiaPreloadBanner1AdUnit
                LockScreenBraveTiaBanner1 -> ConfigKeys.instance.lockScreenBraveTiaBanner1AdUnit
                ExactBraveTiaPreloadNative1 -> ConfigKeys.instance.exactBraveTiaPreloadNative1AdUnit
                ExactBraveTiaPreloadNative2 -> ConfigKeys.instance.exactBraveTiaPreloadNative2AdUnit
                ExactBraveTiaPreloadBanner1 -> ConfigKeys.instance.exactBraveTiaPreloadBanner1AdUnit
                ExactBraveTiaBanner1 -> ConfigKeys.instance.exactBraveTiaBanner1AdUnit
            }
    }
}

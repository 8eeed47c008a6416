package com.dormezo.ads.ad_consent

import android.content.Context
import android.content.SharedPreferences
import android.util.Base64
import androidx.preference.PreferenceManager
import java.util.concurrent.TimeUnit

/**
 * Reads the IAB TCF v2 consent values that the consent SDK stores in the default shared
 * preferences. Google is vendor 755 there.
 */
object AdConsentUtil {
    private const val GOOGLE_VENDOR_ID = 755

    enum class AdConfiguration {
        ALL, NON_PERSONALIZED, NONE
    }

    private fun prefs(context: Context): SharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)

    /** Null while no consent data was stored. */
    fun isGDPR(context: Context): Boolean? {
        val prefs = prefs(context)
        if (!prefs.contains("IABTCF_gdprApplies")) return null
        return prefs.getInt("IABTCF_gdprApplies", 0) == 1
    }

    /** Consent to store info (purpose 1), and consent or legitimate interest for basic ads. */
    fun canShowAds(context: Context): Boolean {
        val consent = Consent(prefs(context))
        return consent.hasConsentFor(1) && consent.hasConsentOrLegitimateInterestFor(2, 7, 9, 10)
    }

    /** As [canShowAds], plus consent to build and use an ads profile (purposes 3 and 4). */
    fun canShowPersonalizedAds(context: Context): Boolean {
        val consent = Consent(prefs(context))
        return consent.hasConsentFor(1, 3, 4) && consent.hasConsentOrLegitimateInterestFor(2, 7, 9, 10)
    }

    fun detectAdConfiguration(context: Context): AdConfiguration = when {
        canShowPersonalizedAds(context) -> AdConfiguration.ALL
        canShowAds(context) -> AdConfiguration.NON_PERSONALIZED
        else -> AdConfiguration.NONE
    }

    /**
     * Removes the stored IAB TCF values once the TC string was last updated more than 365 days
     * ago (or cannot be read), so the consent form asks again.
     */
    fun deleteTCStringIfOutdated(context: Context) {
        val prefs = prefs(context)
        val tcString = prefs.getString("IABTCF_TCString", null) ?: return
        val lastUpdated = readLastUpdatedMillis(tcString)
        if (lastUpdated != null && System.currentTimeMillis() - lastUpdated <= TimeUnit.DAYS.toMillis(365)) return
        val editor = prefs.edit()
        prefs.all.keys.filter { it.startsWith("IABTCF_") }.forEach { editor.remove(it) }
        editor.apply()
    }

    /** The core segment holds Version (6 bits), Created (36) and LastUpdated (36), in deciseconds. */
    private fun readLastUpdatedMillis(tcString: String): Long? {
        val core = tcString.substringBefore('.')
        val bytes = try {
            Base64.decode(core, Base64.URL_SAFE or Base64.NO_PADDING or Base64.NO_WRAP)
        } catch (e: IllegalArgumentException) {
            return null
        }
        if (bytes.size < 10) return null
        var deciseconds = 0L
        for (bit in 42 until 78) {
            val set = (bytes[bit / 8].toInt() shr (7 - bit % 8)) and 1
            deciseconds = (deciseconds shl 1) or set.toLong()
        }
        return deciseconds * 100
    }

    private class Consent(prefs: SharedPreferences) {
        private val purposeConsents = prefs.getString("IABTCF_PurposeConsents", "").orEmpty()
        private val purposeInterests = prefs.getString("IABTCF_PurposeLegitimateInterests", "").orEmpty()
        private val vendorConsent = hasBit(prefs.getString("IABTCF_VendorConsents", "").orEmpty(), GOOGLE_VENDOR_ID)
        private val vendorInterest = hasBit(prefs.getString("IABTCF_VendorLegitimateInterests", "").orEmpty(), GOOGLE_VENDOR_ID)

        /** Position n (1-based) of a "0101..." string. */
        private fun hasBit(bits: String, index: Int) = bits.length >= index && bits[index - 1] == '1'

        fun hasConsentFor(vararg purposes: Int) = vendorConsent && purposes.all { hasBit(purposeConsents, it) }

        fun hasConsentOrLegitimateInterestFor(vararg purposes: Int) = purposes.all {
            (vendorConsent && hasBit(purposeConsents, it)) || (vendorInterest && hasBit(purposeInterests, it))
        }
    }
}

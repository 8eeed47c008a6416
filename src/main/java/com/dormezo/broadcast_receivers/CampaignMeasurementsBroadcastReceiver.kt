/*
 * Handles the Play Store install-referrer broadcast by reading the "referrer" extra, parsing it as
 * a URL query string and storing its utm_campaign and utm_channel values in AppPreferences.
 * Analytics events record when a broadcast arrives, when a utm_source is present and when parsing
 * fails. onReceive drives the flow and calls parseQuery for the splitting and decoding.
 */
package com.dormezo.broadcast_receivers

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.dormezo.utils.analytics.AnalyticsService
import app.prefs.AppPreferences
import report.AnalyticsAsserter
import java.io.UnsupportedEncodingException
import java.net.URLDecoder

class CampaignMeasurementsBroadcastReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        if (intent.action == "com.android.vending.INSTALL_REFERRER") {
            val queryString = intent.getStringExtra("referrer")
            // An absent or empty referrer returns before any analytics event is tracked.
            if (queryString.isNullOrEmpty()) {
                return
            }

            AnalyticsService.trackInvitationEvent(AnalyticsService.InvitationEvent.CAMPAIGN_MEASUREMENTS_BROADCAST_RECEIVER__INTENT_RECEIVED)
            try {
                val referrerQuery = parseQuery(queryString)

                val utmSource = referrerQuery["utm_source"]
                // A missing key gives null from the map, and that null is assigned to the
                // preference as is.
                AppPreferences.referralCodeFromMarket = referrerQuery["utm_campaign"]
                AppPreferences.referralSource = referrerQuery["utm_channel"]
                if (!utmSource.isNullOrEmpty()) {
                    AnalyticsService.trackInvitationEvent(AnalyticsService.InvitationEvent.CAMPAIGN_MEASUREMENTS_BROADCAST_RECEIVER__INTENT_RECEIVED_WITH_SOURCE, utmSource, 0L)
                }
            } catch (e: Exception) {
                // Parsing happens before the preference writes, so when parseQuery throws, nothing
                // is stored and the raw query string is tracked instead.
                val event = AnalyticsService.InvitationEvent.CAMPAIGN_MEASUREMENTS_BROADCAST_RECEIVER__PARSING_ERROR
                AnalyticsService.trackInvitationEvent(event, queryString, 0L)
                AnalyticsAsserter.logAndTrackWithoutAssert("CampaignMeasurementsBroadcastReceiver $event", e)
            }
        }
    }

    companion object {
        // Splits "key=value&key=value" into URL-decoded pairs
        @Throws(UnsupportedEncodingException::class)
        private fun parseQuery(query: String): HashMap<String, String> {
            val parsedParams = HashMap<String, String>()
            // Example: "utm_source=a&utm_campaign=b%20c" gives {utm_source=a, utm_campaign=b c},
            // and if a key repeats, its last value wins.
            val pairs = query.split("&".toRegex()).toTypedArray()
            for (pair in pairs) {
                // Only the first "=" splits, so "a=b=c" gives key "a" and value "b=c". A pair
                // without "=" gives -1, and substring(0, -1) then throws, which onReceive catches.
                val idx = pair.indexOf("=")
                val key = URLDecoder.decode(pair.substring(0, idx), "UTF-8")
                val value = URLDecoder.decode(pair.substring(idx + 1), "UTF-8")
                parsedParams[key] = value
            }

            return parsedParams
        }
    }
}

/*
 * Turns a country and optional region into latitude and longitude, first through the Android
 * Geocoder and then through a web geocoding service. Queries go from most to least specific, the
 * first one that resolves wins, and the result is normalized into Coordinates.
 */
package com.dormezo.activities.search

import android.location.Geocoder
import androidx.annotation.WorkerThread
import com.dormezo.web_services.third_party.ThirdPartyServicesFacade
import java.io.IOException

object LocationCoordinateFinder {

    class Coordinates(latitude: Double, longitude: Double) {

        /**
         * Longitude is wrapped into [-180, 180). For 190, x = 10 and 10 - 180 = -170; for -190 the
         * result is 170; exactly 180 becomes -180.
         */
        val longitude: Double = if (-180.0 <= longitude && longitude < 180.0) longitude else {
            val x = longitude - 180
            ((x % 360 + 360) % 360) - 180
        }

        /**
         * Latitude is clamped rather than wrapped, so 95 becomes 90 and -95 becomes -90.
         */
        val latitude = (-90.0).coerceAtLeast(90.0.coerceAtMost(latitude))
    }

    /**
     * If it can't be found with geocoder, it will use the Google Maps web service
     */
    @WorkerThread
    fun findCoordinates(
            geoCoder: Geocoder,
            country: String,
            region: String,
            searchCountryAloneIfNotFoundWithRegion: Boolean
    ): Coordinates? {
        // An empty country yields null without any query.
        if (country.isEmpty()) return null

        // With fallback on, country C and region R, the order is "C country , R", "C , R", "C".
        // With an empty region it becomes "C country", "C", "C".
        val countryFirstQuery = StringBuilder().run {
            if (region.isEmpty()) append("$country country")
            else append("$country country , $region")
            toString()
        }

        val bothCountryAndRegionRealQuery =
                if (region.isEmpty()) country
                else "$country , $region"

        //try pick more specific locations first and try less specific locations later
        val findQueries =
                if (searchCountryAloneIfNotFoundWithRegion) arrayOf(countryFirstQuery, bothCountryAndRegionRealQuery, country)
                else arrayOf(bothCountryAndRegionRealQuery)

        //Geocoder
        findQueries.forEach { query ->
            try {
                // Asks for at most one result. A null or empty list moves on to the next query,
                // and an IOException is ignored in the same way.
                val address =
                        geoCoder.getFromLocationName(query, 1)
                                ?.takeIf { it.isNotEmpty() }
                                ?.get(0)
                                ?: return@forEach

                return Coordinates(address.latitude, address.longitude)
            } catch (e: IOException) {
            }
        }

        //Google Maps web service
        findQueries.forEach { query ->
            try {
                // Any failure here is swallowed and the next query is tried, including an empty
                // result list or a missing geometry or location.
                val result = ThirdPartyServicesFacade.INSTANCE.googleMapsWebService.getCoordinates(query).result[0]
                val location = result.geometry!!.location
                return Coordinates(location!!.latitude, location.longitude)
            } catch (e: Exception) {
            }
        }

        // Reached only when every query failed on both services.
        return null
    }
}

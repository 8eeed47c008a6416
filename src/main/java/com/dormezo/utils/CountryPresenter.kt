package com.dormezo.utils

import android.content.Context
import androidx.annotation.AnyThread
import androidx.annotation.WorkerThread
import app.contacts.util.NonDigitPattern
import app.prefs.AppPreferences

/**
 * Presenter that resolves country metadata (by phone prefix) from the country mapping
 */
class CountryPresenter {

    /**
     * Volatile so a map set by loadCountriesMetaData on a worker thread is seen by readers on any
     * thread.
     */
    @Volatile
    private var countriesMap: HashMap<String, CountryResolvingHelper.CountryMetaData>? = null

    @AnyThread
    fun getCountryMetadataByPhone(phoneNumber: String?): CountryResolvingHelper.CountryMetaData? {
        // Returns null until the mapping has been loaded.
        if (!phoneNumber.isNullOrEmpty() && countriesMap != null) {
            // Numbers without '+' are treated as local and resolved by the stored country code.
            if (!phoneNumber.startsWith("+")) return countriesMap!![AppPreferences.instance.countryCode]
            //look for the longest prefix of the digits that matches a country

            val numberToFind = NonDigitPattern.nonDigitRegex.replace(phoneNumber, "")
            val localMap = countriesMap!!

            // Longest prefix first, e.g. digits "4420" try "4420", "442", "44", then "4".
            for (i in numberToFind.length downTo 1) {
                val sub = numberToFind.substring(0, i)
                val data = localMap[sub]
                if (data != null) return data
            }
        }
        return null
    }

    /**
     * loads the country mapping once, should be called explicitly
     */
    @WorkerThread
    fun loadCountriesMetaData(context: Context) {
        if (countriesMap != null) return

        // Checked again under the lock so concurrent callers load the mapping only once.
        synchronized(this) {
            if (countriesMap == null)
                countriesMap = CountryResolvingHelper.getCountryMapping(context)
        }
    }
}

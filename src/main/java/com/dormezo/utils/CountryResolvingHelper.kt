package com.dormezo.utils

import android.content.Context
import android.telephony.TelephonyManager
import androidx.annotation.WorkerThread
import app.prefs.AppPreferences
import com.dormezo.syncmeapp.App
import com.dormezo.syncmecore.log.ErrorLogger
import com.dormezo.web_services.smartcloud.SMServicesFacade
import com.google.i18n.phonenumbers.PhoneNumberUtil
import java.util.Locale

/**
 * Resolves the user's country (ISO name and calling code) and region, and maps calling codes to
 * country data from libphonenumber's metadata.
 */
object CountryResolvingHelper {

    /**
     * @param prefix calling code digits, e.g. "44"
     * @param isoCode the main region of that calling code, e.g. "GB"
     * @param trunk the national (trunk) prefix dialled before local numbers, e.g. "0"; null if none
     */
    class CountryMetaData(val prefix: String, val isoCode: String, val trunk: String?)

    /**
     * Calling code digits to the data of the code's main country.
     */
    @WorkerThread
    fun getCountryMapping(context: Context): HashMap<String, CountryMetaData> {
        val phoneNumberUtil = PhoneNumberUtil.getInstance()
        val result = HashMap<String, CountryMetaData>()
        for (callingCode in phoneNumberUtil.supportedCallingCodes) {
            val region = phoneNumberUtil.getRegionCodeForCountryCode(callingCode)
            if (region == PhoneNumberUtil.REGION_CODE_FOR_NON_GEO_ENTITY) continue
            val trunk = phoneNumberUtil.getNddPrefixForRegion(region, true)?.takeIf { it.isNotEmpty() }
            result[callingCode.toString()] = CountryMetaData(callingCode.toString(), region, trunk)
        }
        return result
    }

    /**
     * Stores the country of the SIM or network, else of the device's IP, else of the locale, as
     * the user's country name and calling code.
     */
    fun doGetCountry(context: Context?) {
        val appContext = context?.applicationContext ?: App.getAppContext()
        val telephonyManager = appContext.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager
        var iso = telephonyManager?.simCountryIso?.takeIf { it.isNotBlank() }
            ?: telephonyManager?.networkCountryIso?.takeIf { it.isNotBlank() }
        if (iso == null) {
            iso = try {
                SMServicesFacade.INSTANCE.geoLocationWebService.getGeoLocation("").countryCode
            } catch (e: Exception) {
                ErrorLogger.logException(e)
                null
            }
        }
        if (iso.isNullOrBlank()) iso = Locale.getDefault().country
        if (iso.isNullOrBlank()) return

        val region = iso.uppercase(Locale.US)
        val callingCode = PhoneNumberUtil.getInstance().getCountryCodeForRegion(region)
        AppPreferences.countryName = region
        if (callingCode != 0) {
            AppPreferences.countryCode = callingCode.toString()
        }
    }

    /**
     * Asks the geolocation service for the region (state) of the device's IP and stores it.
     */
    @WorkerThread
    fun fetchRegion() {
        try {
            val response = SMServicesFacade.INSTANCE.geoLocationWebService.getGeoLocation("")
            response.regionCode?.takeIf { it.isNotBlank() }?.let { AppPreferences.regionCode = it }
        } catch (e: Exception) {
            ErrorLogger.logException(e)
        }
    }
}

/*
 * Location reply for one IP address, with country, region and coordinates.
 */
package com.dormezo.web_services.smartcloud.geolocation.response

import com.google.gson.annotations.SerializedName
import com.dormezo.web_services.responses.BaseDCResponse

/**
 * Every field is nullable, so each one may be absent, and callers must check each one before use,
 * including the coordinates.
 */
data class DCGetGeoLocationResponse constructor(
        @SerializedName("ip")           val ip: String?,
        @SerializedName("country_code") val countryCode: String?,
        @SerializedName("country_name") val countryName: String?,
        @SerializedName("region_code")  val regionCode: String?,
        @SerializedName("region_name")  val regionName: String?,
        @SerializedName("latitude")     val latitude: Double?,
        @SerializedName("longitude")    val longitude: Double?
) : BaseDCResponse()

/*
 * Holds the location block of a caller-ID lookup response. Gson fills each field from the JSON key
 * in its SerializedName annotation, and a key missing from the JSON leaves its field null.
 */
package com.dormezo.web_services.caller_id.data_contract.response.get_caller_id_response

import com.google.gson.annotations.SerializedName
import java.io.Serializable
import kotlin.jvm.JvmField

class GeoLocation : Serializable {

    @SerializedName("country")
    @JvmField
    var country: String? = null

    @SerializedName("country_code")
    @JvmField
    var countryCode: String? = null

    /**
     * Latitude and longitude are boxed Double, so a missing coordinate stays null instead of
     * reading as 0.0.
     */
    @SerializedName("latitude")
    @JvmField
    var latitude: Double? = null

    @SerializedName("longitude")
    @JvmField
    var longitude: Double? = null

    @SerializedName("region")
    @JvmField
    var region: String? = null

    companion object {
        private const val serialVersionUID: Long = -718040294565478349L
    }
}

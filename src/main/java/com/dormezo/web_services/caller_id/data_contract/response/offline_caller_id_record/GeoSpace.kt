/*
 * Holds the location of an offline caller-ID record. Gson sets the fields through their private
 * setters by reflection, and both coordinates arrive in one JSON array.
 */
package com.dormezo.web_services.caller_id.data_contract.response.offline_caller_id_record

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class GeoSpace : Serializable {

    @SerializedName("coords")
    var coordinates: Array<Double?>? = null
        private set

    /**
     * Index 0 is longitude and index 1 is latitude, so coords [34.8, 32.1] give longitude 34.8;
     * getOrNull yields null when the array is absent or too short.
     */
    val longitude: Double?
        get() = coordinates?.getOrNull(0)

    val latitude: Double?
        get() = coordinates?.getOrNull(1)

    @SerializedName("country")
    var country: String? = null
        private set

    @SerializedName("country_code")
    var countryCode: String? = null
        private set

    @SerializedName("region")
    var region: String? = null
        private set

    companion object {
        private const val serialVersionUID: Long = 662559607257513043L
    }
}
